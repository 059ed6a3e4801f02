/*
 * Turns finger moves at the top of the list into header height, and scroll stops and footer taps
 * into load requests. onTouchEvent tracks the last raw Y in mLastY and grows the header through
 * updateHeaderHeight while the first row shows. On release it either starts a refresh or folds the
 * header with resetHeaderHeight. Loading runs through the list's own scroll listener and the
 * footer's click, both via startLoadMore. mPullRefreshing and mPullLoading hold each request open
 * until the caller's stopRefresh or stopLoadMore clears them.
 */
package com.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.jokeeveryday.R;

/**
 * A ListView with pull to refresh and load more. It adds no header of its own: the caller adds a
 * MyListViewHeader with addHeaderView, and the list drives it. Pulled down at the top, the header
 * grows; let go past its full height, it shows loading and onRefresh is called until stopRefresh.
 * The footer shows while pull-load is enabled; a tap on it, or a scroll that stops at the end,
 * calls onLoadMore once until stopLoadMore.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * The header grows by the finger's move divided by this.
	 */
	private final static float OFFSET_RATIO = 1.8f;

	public interface IMyListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IMyListViewListener mListViewListener;
	/**
	 * -1 means no move is being tracked; any event then takes its Y as the start, since a move can
	 * arrive without a down first.
	 */
	private float mLastY = -1;
	private MyListViewHeader mHeaderView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private View mFooterContent;
	private View mFooterProgressBar;
	private View mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.my_listview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added as not selectable, so it takes no selection; it still counts in getCount, which
		// onScrollStateChanged relies on.
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
		// The list listens to its own scrolls; a later setOnScrollListener call replaces this and
		// stops loading at the end of the list.
		super.setOnScrollListener(this);
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		super.addHeaderView(v, data, isSelectable);
		if (v instanceof MyListViewHeader) {
			mHeaderView = (MyListViewHeader) v;
		}
	}

	public void setMyListViewListener(IMyListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// mPullRefreshing is set only in onTouchEvent after mHeaderView was found, so the header
		// is there here.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
			mHeaderView.setState(MyListViewHeader.STATE_NORMAL);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		if (mHeaderView != null) {
			mHeaderView.setTime(time);
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHint.setVisibility(View.GONE);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	private void updateHeaderHeight(float delta) {
		// The cast truncates: a 1 px move gives 0.55 and so 0, so very slow drags barely grow the
		// header.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		// While refreshing, the header keeps its refreshing state however far it is pulled.
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
					? MyListViewHeader.STATE_READY : MyListViewHeader.STATE_NORMAL);
		}
		// Keeps the first row, the header, at the top while its height changes.
		setSelection(0);
	}

	/**
	 * Folds the header, or, while refreshing, leaves it at its full height.
	 */
	private void resetHeaderHeight() {
		mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderView.getContentHeight() : 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderView == null || !mEnablePullRefresh) {
			return super.onTouchEvent(ev);
		}
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, a downward move starts the pull, and an upward move only shrinks a
			// header already showing; e.g. 90 px down adds 50 px of header.
			if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			}
			break;
		// Every other action, release and cancel among them, ends the pull.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Past the full height, a release starts one refresh; while one runs, a new
				// release does not call onRefresh again.
				if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(MyListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes header and footer, so the last position is the footer: loading starts
		// when a scroll stops with it in view.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
