/*
 * Sends GET and POST requests through a DataHttpHandler built with the caller's listeners and
 * cache flag. Also formats the current time or a seconds timestamp as text, and broadcasts a
 * launcher shortcut request. Each request helper sets up a new handler in the same order: URL, any
 * extras such as rId or post parameters, both listeners, and execute last.
 */
package com.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.util.http.net.HttpConnection;
import com.android.util.http.net.HttpConnectionListener;
import com.android.util.http.net.HttpHandler;
import com.android.util.http.net.HttpHandlerStateListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** 
 * 通用方法，一般是没有特定规则的方法,它们涉及面比较广 
 */  
public class Utils {
	
	public static void sendGetRequest(Context ctx, String requestUrl, HttpHandlerStateListener mHandlerListener,
			HttpConnectionListener mHttpConnectionListener,	boolean isNeedCache) {
		// An empty URL is logged, and no handler is created.
		if (TextUtils.isEmpty(requestUrl)) {
			L.e("sendGetRequest() url=" + requestUrl);
			return;
		}
		// The single isNeedCache flag is passed for both cache arguments, together with
		// NET_CACHE_STYLE_TODAY.
		HttpHandler mHttpHandler = new DataHttpHandler(ctx, 
				HttpConnection.NET_HTTP_GETSTRING, HttpConnection.NET_HTTP_GET,
				isNeedCache, isNeedCache, HttpConnection.NET_CACHE_STYLE_TODAY);
		mHttpHandler.setRequestUrl(requestUrl);
		mHttpHandler.setHttpHandlerListener(mHandlerListener);
		mHttpHandler.setHttpListener(mHttpConnectionListener);
		mHttpHandler.execute();
	}
	
	/**
	 * Same setup as the overload above, plus rId stored on the handler; here the URL is passed on
	 * without an emptiness check.
	 */
	public static void sendGetRequest(int rId, Context ctx, String requestUrl, HttpHandlerStateListener mHandlerListener,
			HttpConnectionListener mHttpConnectionListener,	boolean isNeedCache) {
		HttpHandler mHttpHandler = new DataHttpHandler(ctx, 
				HttpConnection.NET_HTTP_GETSTRING, HttpConnection.NET_HTTP_GET,
				isNeedCache, isNeedCache, HttpConnection.NET_CACHE_STYLE_TODAY);
		mHttpHandler.setRequestUrl(requestUrl);
		mHttpHandler.rId = rId;
		mHttpHandler.setHttpHandlerListener(mHandlerListener);
		mHttpHandler.setHttpListener(mHttpConnectionListener);
		mHttpHandler.execute();
	}
	
	/**
	 * Differs from the GET setup only by NET_HTTP_POST in place of NET_HTTP_GET. A null map sends
	 * no post parameters.
	 */
	public static void sendPostRequest(Context ctx, String requestUrl, HttpHandlerStateListener mHandlerListener,
			HttpConnectionListener mHttpConnectionListener,	boolean isNeedCache, Map<String, String> params) {
		HttpHandler mHttpHandler = new DataHttpHandler(ctx, 
				HttpConnection.NET_HTTP_GETSTRING, HttpConnection.NET_HTTP_POST, 
				isNeedCache, isNeedCache, HttpConnection.NET_CACHE_STYLE_TODAY);
		mHttpHandler.setRequestUrl(requestUrl);
		if(params != null){
			Set<Map.Entry<String, String>> set = params.entrySet();
			Iterator<Map.Entry<String, String>> entries = set.iterator();
			while(entries.hasNext()){
				Map.Entry<String, String> entry = entries.next();
				mHttpHandler.addPostParameter(entry.getKey(), entry.getValue());
			}
		}
        mHttpHandler.setHttpHandlerListener(mHandlerListener);
        mHttpHandler.setHttpListener(mHttpConnectionListener);
        mHttpHandler.execute();
	}
	

	/** 取得时间，返回值格式为"yyyy-MM-dd HH:mm:ss"; */ 
	@SuppressLint("SimpleDateFormat") 
	public static String getDate(){ 
		// A new formatter is made on each call, since SimpleDateFormat instances are not safe to
		// share across threads; the result uses the default time zone.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String dateStr = sf.format(new Date(System.currentTimeMillis()));
		if (dateStr == null || "".equalsIgnoreCase(dateStr)) {
			dateStr = "0000-00-00 00:00";
		}
		return dateStr;
	}
	
	
	/**
	 * Reads timeStr as whole seconds since the epoch, so "90" becomes 90000 ms, and formats it
	 * without leading zeros on month and day. Empty or null input returns "", and non-numeric text
	 * throws NumberFormatException from parseLong.
	 */
	public static String getDate(String timeStr){
		String dateStr = "";
		if (!TextUtils.isEmpty(timeStr)) {
			long msgTime = Long.parseLong(timeStr);
			SimpleDateFormat sf = new SimpleDateFormat("M-d HH:mm:ss"); 
			dateStr = sf.format(new Date(msgTime * 1000));
			if (dateStr == null || "".equalsIgnoreCase(dateStr)) {
				dateStr = "";
			}
		}
		return dateStr;
	}
	
	/**添加快捷方式*/
	public static void addShortcut(Context ctx,Parcelable icon,String name,Uri uri){
		// Builds the launcher install-shortcut broadcast, with the name and icon resource as
		// extras. The launch intent carries only the given URI, with no action or component set.
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
        // 需要现实的名称  
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,name);  
        // 快捷图片  
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);  
        // 点击快捷图片，运行的程序主入口  
		Intent intent=new Intent();
		intent.setData(uri);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent);  
        // 发送广播。OK  
		ctx.sendBroadcast(shortcutintent);
	}
}
