/*
 * Wraps a text or a bitmap in a WeChat media message and sends it to a chat or the timeline. Both
 * public methods build the message and hand it to send, which registers the app id from Globals
 * and submits the request.
 */
package com.android.jokeeveryday.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.jokeeveryday.Globals;
import com.android.util.L;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a text or a picture to a WeChat chat, or to the timeline, through the WeChat SDK.
 */
public class WeiXinUtils {
	private static final int THUMB_SIZE = 100;
	private static WeiXinUtils instance;

	/**
	 * Lazy and synchronized, so all threads share one instance; it holds no state of its own.
	 */
	public static synchronized WeiXinUtils getInstance() {
		if (instance == null) {
			instance = new WeiXinUtils();
		}
		return instance;
	}

	public void sendTextMsg(Context context, String text, boolean isTimeline) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = text;
		send(context, msg, "text", isTimeline);
	}

	/**
	 * The picture goes whole, with a thumbnail THUMB_SIZE wide.
	 */
	public void sendImgMsg(Context context, Bitmap bmp, boolean isTimeline) {
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
		// Multiplied before dividing to keep the aspect: 400x300 gives 100x75; a strip of 1000x5
		// would give 0 and is raised to 1, the least valid bitmap height.
		int height = Math.max(1, THUMB_SIZE * bmp.getHeight() / bmp.getWidth());
		msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, height, true));
		send(context, msg, "img", isTimeline);
	}

	private void send(Context context, WXMediaMessage msg, String type, boolean isTimeline) {
		String appId = Globals.getWeiXinAppId();
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
		// Registered on every send, with a new API object each time.
		api.registerApp(appId);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The type prefix and the time in ms tell requests apart.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// The result is only logged; callers are not told whether sending failed.
		boolean sent = api.sendReq(req);
		L.d("WeiXinUtils.send " + type + " sent=" + sent);
	}
}
