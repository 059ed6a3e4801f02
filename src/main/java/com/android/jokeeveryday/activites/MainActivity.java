/*
 * Home screen with a text tab and a picture tab, plus ad, share and comment handling. onCreate
 * builds the tabs, requests three kinds of ad data and starts a countdown for whatever is left of
 * five minutes of daily use; when it ends, an interstitial ad is shown at most once per calendar
 * day. onResume and onPause keep today's foreground time in preferences as "savedMillis,total".
 * Public methods open a share popup, which needs setShareInfo called first, and a paged comment
 * popup that flows through getData, connectionListener and updateUI, with UI changes posted to the
 * main thread through handle.
 */
package com.android.jokeeveryday.activites;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.common.view.MyListView;
import com.android.common.view.dialog.PagerAdDialog;
import com.android.jokeeveryday.Globals;
import com.android.jokeeveryday.R;
import com.android.jokeeveryday.adapter.LedouCommentAdapter;
import com.android.jokeeveryday.bean.LedouCommentItem;
import com.android.jokeeveryday.bean.QuishiMsgItem;
import com.android.jokeeveryday.wxapi.ShareInfo;
import com.android.jokeeveryday.wxapi.WeiXinUtils;
import com.android.util.DataUtil;
import com.android.util.DialogUtil;
import com.android.util.ImageUtil;
import com.android.util.JSONUtil;
import com.android.util.L;
import com.android.util.StringUtil;
import com.android.util.TimeUtil;
import com.android.util.Utils;
import com.android.util.http.net.HttpConnectionListener;
import com.android.util.http.net.HttpHandler;
import com.android.util.http.net.HttpHandlerStateListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements View.OnClickListener{
	/**
	 * Set in onCreate to the most recently created instance, so other classes can reach
	 * showShareLayout, showComments and setShareInfo.
	 */
	public static MainActivity instance;
	/**
	 * Tab tags. The top button also appends the current tag to "list_gohome_" to form a broadcast
	 * action, e.g. list_gohome_textTag.
	 */
	public static final String textTag = "textTag";
	public static final String picTag = "picTag";
	public static final String videoTag = "videoTag";
	public TabHost tabHost;
	private PopupWindow mShareListWin;
	private View shareListLayout;
	public MainActivity context;
	/**
	 * startTime marks the start of the current foreground stretch; sumTime is today's earlier
	 * foreground total in milliseconds, loaded from preferences.
	 */
	private long startTime;
	private long sumTime;
	private TimeCount pageAdTimer;
	/**
	 * 5 * 60 * 1000 = 300000 ms of daily use before the page ad countdown finishes.
	 */
	private static long PAGE_AD_TIME = 5 * 60 * 1000;
	public String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);
		mengban = findViewById(R.id.mengban);
		context = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		setupTabs();
		// 检查更新
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		getLaunchInfo();

		// The timer only starts if today's total is under the limit, e.g. 120000 ms already used
		// gives a 180000 ms countdown. It is not paused in onPause, so from here it counts
		// wall-clock time.
		sumTime = getSumTime();
		if(sumTime < PAGE_AD_TIME){
			long time = PAGE_AD_TIME - sumTime;
			pageAdTimer = new TimeCount(time, 1000);
			pageAdTimer.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled so onFinish cannot try to show a dialog on a destroyed activity.
		if (pageAdTimer != null)
			pageAdTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Parses the "savedMillis,total" string written by onPause and returns total only if it was
	 * saved on the same calendar day as now, e.g. "t,90000" saved today gives 90000. A missing
	 * value, an empty value or one from another day gives 0.
	 */
	private long getSumTime(){
		long sumT = 0;
		String deltaStr = DataUtil.readSPStr(MainActivity.this, DataUtil.KEY_DELTA_PAGE_TIME);
		if(deltaStr != null && deltaStr.length() > 0){
			String[] deltaStrs = deltaStr.split(",");
			long saveTime = Long.parseLong(deltaStrs[0]);
			if(TimeUtil.isSameDayOfMillis(saveTime, System.currentTimeMillis())){
				sumT = Long.parseLong(deltaStrs[1]);
			}
		}
		return sumT;
	}
	
	/**
	 * 获取广告信息
	 */
	private void getLaunchInfo(){
		// One request each for ad types 2, 3 and 4; the request id equals the type, and
		// adConnectionListener uses it to choose the preference key.
		String url = Globals.getServer() + "/android/ad/ad.jsp?t=";
		Utils.sendGetRequest(2, this, url + 2, adStateListener, adConnectionListener, false);
		Utils.sendGetRequest(3, this, url + 3, adStateListener, adConnectionListener, false);
		Utils.sendGetRequest(4, this, url + 4, adStateListener, adConnectionListener, false);
	}

	/**
	 * Only logs the state; nothing is retried here.
	 */
	HttpHandlerStateListener adStateListener = new HttpHandlerStateListener() {

		@Override
		public void setHttpResponseState(HttpHandler http, int state) {
			L.e("launchStateListener state = " + state);
		}
	};

	HttpConnectionListener adConnectionListener = new HttpConnectionListener() {

		@Override
		public void downloadEnd(HttpHandler http, Object data) {
			L.e("launchConnectionListener data = " + data);
			if (data != null) {
				try {
					JSONObject json = new JSONObject(data.toString());
					// Stores the reply only if it has "url_img" or is exactly "{}", so an empty
					// object replaces the stored value for that type. A reply that is not JSON
					// throws here and is only logged.
					if(json.has("url_img") || "{}".equals(data.toString())){
						if(http.rId == 2)
							DataUtil.saveSPStr(context, DataUtil.KEY_LAUNCH_INFO, data.toString());
						else if(http.rId == 3)
							DataUtil.saveSPStr(context, DataUtil.KEY_PAGE_INFO, data.toString());
						else if(http.rId == 4)
							DataUtil.saveSPStr(context, DataUtil.KEY_BANNER_INFO, data.toString());
					}
				} catch (Exception e) {
					L.e(e.toString());
				}finally{
					// In finally, so launch (2) and page (3) ads still attempt their image
					// download even when parsing failed, using whatever is stored for that mode.
					// Banner (4) has no download here.
					if(http.rId == 2 || http.rId == 3)
						downloadAdImg(http.rId);
				}
			}
		}
	};

	/**
	 * 
	 * @param mode
	 *            广告类型 2:启动页 3:插页
	 */
	private void downloadAdImg(final int mode) {
		// Runs on its own thread because it may download and write the image. With no stored item,
		// img stays null and nothing is fetched; an item with no url is passed on as "".
		new Thread() {
			@Override
			public void run() {
				QuishiMsgItem item = DataUtil.getQuishiMsgItem(context, mode);
				String img = null;
				if (item != null) {
					img = item.getUrl_img();
					if (img == null)
						img = "";
				}
				// 如果未缓存则下载
				if (img != null) {
					ImageUtil.downloadImgIfNotExists(img, ImageUtil.getAdImageDir(mode));
				}
			}
		}.start();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// -1 means the page ad has never been shown. The show time is saved only after a
			// dialog is actually shown, so a missing image does not use up the day's single
			// showing.
			long pageShowTime = DataUtil.readSPLong(MainActivity.this, DataUtil.KEY_PAGE_TIME);
			if(pageShowTime == -1 || (!TimeUtil.isSameDayOfMillis(pageShowTime, System.currentTimeMillis()))){
				String imgUri = ImageUtil.getLaunchImgUri(MainActivity.this, 3);
				if (!TextUtils.isEmpty(imgUri)) {
					PagerAdDialog dialog = new PagerAdDialog(MainActivity.this, R.style.page_dialog, imgUri);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					DataUtil.saveSPLong(MainActivity.this, DataUtil.KEY_PAGE_TIME, System.currentTimeMillis());
				}
			}
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// sumTime is reloaded because onPause has just written a new total; the next pause adds
		// only the time since this startTime.
		startTime = System.currentTimeMillis();
		sumTime = getSumTime();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Measured from the last resume's startTime plus the sumTime loaded then, so time spent in
		// the background does not count. Repeated pauses never add the same time twice.
		long delta = System.currentTimeMillis() - startTime + sumTime;
		// Written in the "savedMillis,total" form that getSumTime parses, e.g. resumed with
		// sumTime 60000 and paused 30000 ms later stores "now,90000".
		DataUtil.saveSPStr(this, DataUtil.KEY_DELTA_PAGE_TIME, System.currentTimeMillis() + "," + delta);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Adds the text tab and the picture tab.
	 */
	private void setupTabs() {
		findViewById(R.id.btn_top).setOnClickListener(this);
		findViewById(R.id.btn_title_good).setOnClickListener(this);
		findViewById(R.id.btn_title_new).setOnClickListener(this);
		// The text tab is added first, so it is the tab shown on start.
		tabHost = getTabHost();
		Intent textIntent = new Intent(this, TextsActivity.class);
		TabHost.TabSpec textSpec = tabHost.newTabSpec(textTag)
				.setContent(textIntent).setIndicator("文字");
		tabHost.addTab(textSpec);
		tabHost.addTab(tabHost.newTabSpec(picTag)
				.setContent(new Intent(this, PicsActivity.class)).setIndicator("图片"));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both down and up, so the activity never finishes through the default
		// path. The exit dialog opens only on the first down event, so holding the key does not
		// stack dialogs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 捕获返回键按下的事件
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				DialogUtil.appExitDialog(this);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_top) {// 滑到顶部
			// The action depends on the selected tab, so only the matching list is sent back to
			// the top.
			sendBroadcast(new Intent("list_gohome_" + tabHost.getCurrentTabTag()));
		}else if (v.getId() == R.id.btn_title_good) {
			tabHost.setCurrentTabByTag(textTag);
			updateTitleBg(v);
			MobclickAgent.onEvent(this, "title_txt");
		} else if (v.getId() == R.id.btn_title_new) {
			tabHost.setCurrentTabByTag(picTag);
			updateTitleBg(v);
			MobclickAgent.onEvent(this, "title_pic");
		}
	}

	/**
	 * 更新头部按钮背景
	 * @param v
	 */
	private void updateTitleBg(View v){
		// Both title buttons are reset to transparent with red text before the clicked one is
		// highlighted. v must be a TextView because of the cast below.
		TextView tv_good = (TextView) findViewById(R.id.btn_title_good);
		tv_good.setBackgroundColor(0);
		tv_good.setTextColor(0xffe53736);
		TextView tv_new = (TextView) findViewById(R.id.btn_title_new);
		tv_new.setBackgroundColor(0);
		tv_new.setTextColor(0xffe53736);
		// The padding reset follows because setting a background resource can apply the drawable's
		// own padding.
		v.setBackgroundResource(R.drawable.title_bg);
		v.setPadding(0,0,0,0);
		((TextView)v).setTextColor(0xffffffff);
	}
	
	/**
	 * Dim overlay shown while either popup is open; each popup's dismiss listener hides it again.
	 */
	View mengban;

	private View.OnClickListener onShareSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed before sharing. The two share methods have identical bodies, so
			// the result depends only on the flag: false for the WeChat chat button, true for the
			// timeline button.
			hideShareList();
			switch (v.getId()) {
			case R.id.share_weixin:
				shareToWeiXin(false);
				break;
			case R.id.share_weixin_timeline:
				shareToWeiXinTimeLine(true);
				break;
			default:
				break;
			}
		}
	};
	
	public void showShareLayout() {
		// Built once and reused. The empty background drawable lets the focusable window be
		// dismissed with the back key.
		if (mShareListWin == null) {
			shareListLayout = LayoutInflater.from(this).inflate(R.layout.pop_share_list_layout, null);
			shareListLayout.findViewById(R.id.share_weixin).setOnClickListener(onShareSelectListener);
			shareListLayout.findViewById(R.id.share_weixin_timeline).setOnClickListener(onShareSelectListener);
			shareListLayout.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideShareList();
				}
			});
			//高度WRAP_CONTENT是根据内容决定高度
			mShareListWin = new PopupWindow(shareListLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mShareListWin.setBackgroundDrawable(new BitmapDrawable());
			mShareListWin.setFocusable(true); 
			mShareListWin.setOutsideTouchable(false);
		}
		mengban.setVisibility(View.VISIBLE);
		mShareListWin.setAnimationStyle(R.style.PopupAnimation);
		// The listener is set on every show, so any dismissal, by button or back key, hides the
		// overlay.
		mShareListWin.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mengban.setVisibility(View.GONE);
			}
		});
		mShareListWin.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}
	private ShareInfo shareInfo;

	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}

	protected void hideShareList() {
		if (mShareListWin != null && mShareListWin.isShowing()) {
			mShareListWin.dismiss();
		}
	}

	protected void shareToWeiXin(boolean isTimeline) {
		// shareInfo must have been set through setShareInfo before a share button is tapped. Type
		// 0 sends text and type 1 sends an image; any other type sends nothing.
		if (shareInfo.getType() == 0) {// TEXT
			WeiXinUtils.getInstance().sendTextMsg(this, shareInfo.getContent(), isTimeline);
		} else if (1 == shareInfo.getType()) {// IMAGE
			WeiXinUtils.getInstance().sendImgMsg(this, shareInfo.getThumbBmp(), isTimeline);
		}
	}

	protected void shareToWeiXinTimeLine(boolean isTimeline) {
		if (shareInfo.getType() == 0) {// TEXT
			WeiXinUtils.getInstance().sendTextMsg(this, shareInfo.getContent(), isTimeline);
		} else if (1 == shareInfo.getType()) {// IMAGE
			WeiXinUtils.getInstance().sendImgMsg(this, shareInfo.getThumbBmp(), isTimeline);
		}
	}
	
	PopupWindow mCommentListWin;
	private LedouCommentAdapter adapter;
	View commentListLayout;
	public void showComments(QuishiMsgItem item) {
		// The popup, list view and listeners are created on first use only and kept for later
		// items.
		if (mCommentListWin == null) {
			commentListLayout = LayoutInflater.from(this).inflate(R.layout.pop_comment_list_layout, null);
			commentListLayout.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCommentListWin.dismiss();
				}
			});
			mListView = (MyListView) commentListLayout.findViewById(R.id.list_view_comment);
			loading_layout = commentListLayout.findViewById(R.id.loading_layout);
			initListView();
			mCommentListWin = new PopupWindow(commentListLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mCommentListWin.setFocusable(true); 
			mCommentListWin.setOutsideTouchable(false);
		}
		loading_layout.setVisibility(View.VISIBLE);
		mengban.setVisibility(View.VISIBLE);
		// Paging state is reset for the new item before page 1 is requested. The clear below still
		// runs before any result is added, because results are appended in a runnable posted to
		// the main thread, which cannot run until this method returns.
		aid = item.getId();
		page = 1;
		totalCount = 0;
		getData(aid, page);
		list_comment.clear();
		// Widened to full height after being created with wrap-content height.
		mCommentListWin.setHeight(LayoutParams.FILL_PARENT);
		mCommentListWin.setAnimationStyle(R.style.PopupAnimation);
		mCommentListWin.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mengban.setVisibility(View.GONE);
			}
		});
		mCommentListWin.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}

	private MyListView.IMyListViewListener mListViewListener = new MyListView.IMyListViewListener() {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			getData(aid, page + 1);
		}
	};
	
	private void initListView() {
		mListView.setPullRefreshEnable(false);
		// Load-more starts off; updateUI turns it on once the server total exceeds the loaded
		// count.
		mListView.setPullLoadEnable(false);
		mListView.setHeaderDividersEnabled(false);// 去除ListView顶部边线
		mListView.setMyListViewListener(mListViewListener);
	}
	
	/**
	 * Stops both list indicators. An empty date string is replaced by a fixed placeholder time.
	 */
	private void listViewReset() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		String time = Utils.getDate();
		mListView.setRefreshTime("".equalsIgnoreCase(time) ? "0000-00-00 00:00" : time);
	}
	
	int page;
	String aid = "";
	int totalCount = 0;
	private List<LedouCommentItem> list_comment = new ArrayList<LedouCommentItem>();
	MyListView mListView;
	View loading_layout;
	/**
	 * Created on the main thread with the activity, so the listeners' posted runnables run on the
	 * UI thread.
	 */
	Handler handle = new Handler();
	
	private void getData(String aid, int p) {
		String url = Globals.getCommentUrl(aid, p);
		Utils.sendGetRequest(this, url, stateListener, connectionListener, true);
	}

	HttpHandlerStateListener stateListener = new HttpHandlerStateListener() {
		@Override
		public void setHttpResponseState(HttpHandler http, int state) {
			L.e("state = " + state);
			// A non-200 state only stops the list indicators; loaded comments stay as they are.
			if (state != 200){
				handle.post(new Runnable() {
					@Override
					public void run() {
						listViewReset();
					}
				});
			}
		}
	};

	HttpConnectionListener connectionListener = new HttpConnectionListener() {
		@Override
		public void downloadEnd(HttpHandler http, Object data) {
			if (data != null) {
				try {
					JSONObject json = new JSONObject(data.toString());
					// total and cp default to 0 and 1 when absent. A total of 0 skips parsing, so
					// an item with no comments adds nothing.
					totalCount = JSONUtil.getInt(json, "total", 0);
					page = JSONUtil.getInt(json, "cp", 1);
					if (totalCount > 0) {
						String datasStr = JSONUtil.getJSONStr(json, "datas", "");
						Gson gson = new Gson();
						List<LedouCommentItem> list = gson.fromJson(
								datasStr, new TypeToken<List<LedouCommentItem>>() {
								}.getType());
						// A null or empty list posts nothing, but the reset below still runs.
						if (!StringUtil.isEmpty(list)) {
							handle.post(new Runnable() {
								@Override
								public void run() {
									list_comment.addAll(list);
									updateUI();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after every reply, including empty and unreadable ones, so the list never
				// stays in its loading state.
				handle.post(new Runnable() {
					@Override
					public void run() {
						listViewReset();
					}
				});
			}
		}
	};

	private void updateUI() {
		// The adapter wraps list_comment itself, so later pages only need a notify after addAll.
		if (adapter == null) {
			adapter = new LedouCommentAdapter(context, list_comment);
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// The loading view is hidden only once at least one comment has arrived.
		if (!StringUtil.isEmpty(list_comment)) {
			loading_layout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		if (list_comment != null && totalCount != -1) {
			// For example, with total 25 and pages of 10, 20 loaded keeps load-more on, and 25
			// loaded turns it off. A total of -1 leaves the setting unchanged.
			if (list_comment.size() == totalCount) {
				mListView.setPullLoadEnable(false);
				mListView.setFooterDividersEnabled(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		}
	}
}
