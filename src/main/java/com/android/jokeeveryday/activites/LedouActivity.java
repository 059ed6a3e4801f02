/*
 * Base for pull-to-refresh list screens that page a feed from the server. onCreate, pull-down and
 * the empty-view click request the first page, while pull-up asks for older items starting from
 * indexOld. The connection listener parses the JSON reply into quiShiListData and the paging
 * cursors, then sends a message. In the handler, that message's what decides whether the page
 * replaces, is appended to, or is prepended to quiShiMsgList, the list shown on screen. Subclasses
 * supply getRequestType, which selects the feed URL, and the broadcast tag.
 */
package com.android.jokeeveryday.activites;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.common.view.MyListView;
import com.android.common.view.MyListViewHeader;
import com.android.jokeeveryday.Globals;
import com.android.jokeeveryday.R;
import com.android.jokeeveryday.adapter.LedouMsgAdapter;
import com.android.jokeeveryday.bean.QuishiMsgItem;
import com.android.util.DataUtil;
import com.android.util.DialogUtil;
import com.android.util.L;
import com.android.util.NetUtil;
import com.android.util.TimeUtil;
import com.android.util.Utils;
import com.android.util.http.net.HttpConnectionListener;
import com.android.util.http.net.HttpHandler;
import com.android.util.http.net.HttpHandlerStateListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LedouActivity extends BaseActivity {

	// UI
	protected MyListView mListView;
	/**
	 * Created by the first updateUI call from quiShiMsgList and afterwards only notified of
	 * changes.
	 */
	protected LedouMsgAdapter quiShiMsgAdapter;
	protected MyListViewHeader mListViewHeader;
	protected List<QuishiMsgItem> quiShiMsgList;
	protected View mEmptyView;

	/**
	 * Latest page parsed from a reply; the handler copies it into quiShiMsgList.
	 */
	protected List<QuishiMsgItem> quiShiListData;

	protected Context context;
	protected Activity activity;
	private String tag = "LedouActivity";
	
	/**
	 * Message codes for handle; each parsed reply sends one of them, and GET_DATA_EMPTY also
	 * serves as the request id of a first-page load.
	 */
	protected final int DATA_SUCCESS = 1;
	protected final int DATA_SUCCESS_OLD = 2;
	protected final int DATA_SUCCESS_NEW = 3;
	protected final int GET_DATA_FAIL = 4;
	protected final int GET_DATA_EMPTY = 5;
	protected final int GET_DATA_INIT_EMPTY = 6;
	
	/**
	 * Filled from the reply's "info" object; -1 means not yet received, which keeps updateUI from
	 * toggling load-more.
	 */
	protected int totalCount = -1;
	protected int indexOld = -1;
	protected int indexNew = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		context = this;
		activity = this;
		tag = this.getClass().getSimpleName();
		mListView = (MyListView) findViewById(R.id.MyListView);
		mEmptyView = findViewById(R.id.include_empty_layout);
		mEmptyView.setOnClickListener(this);
		mListViewHeader = new MyListViewHeader(context);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.addHeaderView(mListViewHeader);
		mListView.setMyListViewListener(mListViewListener);
		mListView.setOnItemClickListener(mItemClickListener);
		DialogUtil.progressDialogShow(this, getString(R.string.is_loading));
		getData(GET_DATA_EMPTY, "", -1);
	}

	private void updateUI(boolean isNew) {
		if (quiShiMsgAdapter == null) {
			quiShiMsgAdapter = new LedouMsgAdapter(context, quiShiMsgList);
			mListView.setAdapter(quiShiMsgAdapter);
		} else {
			quiShiMsgAdapter.notifyDataSetChanged();
		}
		if(quiShiMsgList != null && totalCount != -1) {
			// Load-more stops once every item is shown or none came back: with totalCount 50, a
			// 50-item list disables it and a 30-item list keeps it on.
			if(quiShiMsgList.size() == totalCount || quiShiMsgList.size() == 0) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		}
		mListView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		
		if(isNew && quiShiListData != null) {
			// After new items are prepended, this jumps past them so the row that was first stays
			// in view; 10 new items give position 11, the extra one offsetting for the header
			// position.
			mListView.setSelection(quiShiListData.size() + 1);
		}
	}

	protected void showReloadView() {
		// The reload view replaces the list only when nothing is on screen, so a failed refresh
		// keeps items already shown.
		if (quiShiMsgAdapter == null || quiShiMsgList == null || quiShiMsgList.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	private void listViewReset() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		String time = Utils.getDate();
		mListView.setRefreshTime("".equalsIgnoreCase(time) ? "0000-00-00 00:00" : time);
	}

	/**
	 * Built when the activity is constructed on the main thread, so messages sent from network
	 * callbacks are handled on the UI thread.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			L.d("--" + tag + "--handleMessage--msg.what=" + msg.what);
			switch (msg.what) {
			case DATA_SUCCESS:
				DialogUtil.progressDialogDismiss();
				listViewReset();
				if (quiShiListData != null) {
					if (quiShiMsgList == null) {
						quiShiMsgList = new ArrayList<QuishiMsgItem>();
					}
					// Clears and refills the existing list object rather than creating a new one,
					// so it stays the same object that was passed to the adapter.
					quiShiMsgList.clear();
					quiShiMsgList.addAll(quiShiListData);
					updateUI(false);
				}
				break;
			case DATA_SUCCESS_OLD:
				DialogUtil.progressDialogDismiss();
				listViewReset();
				if (quiShiListData != null) {
					if (quiShiMsgList == null) {
						quiShiMsgList = new ArrayList<QuishiMsgItem>();
					}
					quiShiMsgList.addAll(quiShiListData);
					updateUI(false);
				}
				break;
			case DATA_SUCCESS_NEW:
				DialogUtil.progressDialogDismiss();
				if (quiShiListData != null) {
					if (quiShiMsgList == null) {
						quiShiMsgList = new ArrayList<QuishiMsgItem>();
					}
					// New items go to the front; the refresh controls are reset only after
					// updateUI has moved the selection.
					quiShiMsgList.addAll(0, quiShiListData);
					updateUI(true);
				}
				listViewReset();
				break;
			case GET_DATA_FAIL:
			case GET_DATA_INIT_EMPTY:
				DialogUtil.progressDialogDismiss();
				// Only an offline device gets the toast; other failures show just the reload view,
				// and only when the list is empty.
				boolean isNet = NetUtil.isNetworkAvailable(LedouActivity.this);
				if (!isNet) {
					Toast.makeText(LedouActivity.this, "网络未连接，请检查设置", Toast.LENGTH_LONG).show();
				}
				listViewReset();
				showReloadView();
				break;
			case GET_DATA_EMPTY:
				DialogUtil.progressDialogDismiss();
				listViewReset();
				break;
			default:
				break;
			}
		}
	};

	protected AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter adapter = parent.getAdapter();
			if (adapter != null) {
				QuishiMsgItem item = (QuishiMsgItem) adapter.getItem(position);
				final Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
			}
		}
	};

	protected MyListView.IMyListViewListener mListViewListener = new MyListView.IMyListViewListener() {
		@Override
		public void onRefresh() {
			getData(GET_DATA_EMPTY, "", -1);
		}

		@Override
		public void onLoadMore() {
			// Request id 7 matches none of the message codes, so an older-page reply without a
			// recognized cmd is handled as GET_DATA_EMPTY and only stops the spinner.
			getData(7, "o", indexOld);
		}
	};

	private void getData(int rId, String cmd, int index) {
		// This class sends either cmd "" with index -1 or cmd "o" with indexOld; the reply's own
		// info.cmd then picks how the page is merged.
		String url = Globals.getListUrl(getRequestType(), cmd, index);
		L.e("--" + tag + "--getData--url = " + url);
		Utils.sendGetRequest(rId, LedouActivity.this, url, stateListener, connectionListener, true);
	}

	HttpHandlerStateListener stateListener = new HttpHandlerStateListener() {
		@Override
		public void setHttpResponseState(HttpHandler http, int state) {
			L.e("--" + tag + "--getData--state = " + state);
			// Any HTTP status other than 200 is reported to the handler as GET_DATA_FAIL.
			if (state != 200) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handle.sendEmptyMessage(GET_DATA_FAIL);
					}
				});
			}
		}
	};

	HttpConnectionListener connectionListener = new HttpConnectionListener() {
		@Override
		public void downloadEnd(HttpHandler http, Object data) {
			L.d("--" + tag + "--getData-rId=" + http.rId + "-downloadEnd() data=" + data);
			try {
				if (data != null) {
					JSONObject jsonObj = new JSONObject(data.toString());
					// Null data or a missing "redata" sends no message at all; a parse error sends
					// GET_DATA_FAIL.
					if (jsonObj.has("redata")) {
						jsonObj = jsonObj.getJSONObject("redata");
						// an initial request without a known cmd is shown as a reload view
						int message = GET_DATA_EMPTY;
						if (http.rId == GET_DATA_EMPTY){
							message = GET_DATA_INIT_EMPTY;
						}
						if (jsonObj.has("info")) {
							JSONObject infoObj = jsonObj.getJSONObject("info");
							if (infoObj.has("totalCount")) {
								// Missing fields keep their earlier values, so a reply without
								// totalCount leaves the last count in force.
								totalCount = infoObj.getInt("totalCount");
							}
							if (infoObj.has("cmd")) {
								String cmd = infoObj.getString("cmd");
								// Example: cmd "" sets both cursors and replaces the list, "f"
								// moves only indexNew and prepends, and "o" moves only indexOld
								// and appends; any other cmd keeps the default message chosen
								// above.
								if ("".equals(cmd)) {
									indexNew = infoObj.getInt("newIndex");
									indexOld = infoObj.getInt("oldIndex");
									message = DATA_SUCCESS;
								} else if ("f".equals(cmd)) {
									indexNew = infoObj.getInt("newIndex");
									message = DATA_SUCCESS_NEW;
								} else if ("o".equals(cmd)) {
									indexOld = infoObj.getInt("oldIndex");
									message = DATA_SUCCESS_OLD;
								}
							}
						}
						if (jsonObj.has("list")) {
							JSONArray listObj = jsonObj.getJSONArray("list");
							Gson gson = new Gson();
							Type type = new TypeToken<List<QuishiMsgItem>>() {
							}.getType();
							List<QuishiMsgItem> results = gson.fromJson(listObj.toString(), type);
							// Only PicsActivity screens get a banner inserted, and only into
							// non-empty pages.
							if(results != null && !results.isEmpty() && activity instanceof PicsActivity) {
								quiShiListData = addBannerAd(results, message);
							} else {
								quiShiListData = results;
							}
						}
						handle.sendEmptyMessage(message);
					}
				}
			} catch (Exception e) {
				L.e("--" + tag + "--downloadEnd--e:" + e.toString());
				// Any JSON or Gson error, including a missing cursor field, becomes GET_DATA_FAIL.
				handle.sendEmptyMessage(GET_DATA_FAIL);
			}
		}
	};
	
	@Override
	public void listGoHome() {
		if (mListView != null) {
			mListView.setSelection(0);
		}
	}
	
	protected abstract String getRequestType();
	
	@Override
	public abstract String getTag();
	
	protected List<QuishiMsgItem> addBannerAd(List<QuishiMsgItem> results, int message) {
		// Only a full-refresh page gets the banner, and not again on the same day as the stored
		// banner time; -1 means no time is stored. Example: a time saved earlier today returns the
		// page unchanged.
		if(results != null && !results.isEmpty() && message == DATA_SUCCESS) {
			long time = DataUtil.readSPLong(this, DataUtil.KEY_BANNER_TIME);
			if (time != -1 && TimeUtil.isSameDayOfMillis(time, System.currentTimeMillis())) {
				return results;
			}
			QuishiMsgItem bannerItem = DataUtil.getQuishiMsgItem(this, 4);
			if(bannerItem != null && !TextUtils.isEmpty(bannerItem.getUrl_img())) {
				bannerItem.setAdMode(4);
				bannerItem.setType("ad");
				// Goes to the top of the page marked as ad mode 4 with type "ad"; a banner without
				// an image URL is not added.
				results.add(0, bannerItem);
			}
		}
		return results;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the empty view repeats the first-page request with the loading dialog shown.
		case R.id.include_empty_layout:
			DialogUtil.progressDialogShow(this, getString(R.string.is_loading));
			getData(GET_DATA_EMPTY, "", -1);
			break;
		default:
			break;
		}
	}
}
