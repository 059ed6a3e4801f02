/*
 * Holds the header's inner container at a settable height and switches its hint and progress bar
 * by state. MyListView reads getVisibleHeight and getContentHeight and calls setVisibleHeight and
 * setState; the visible height is the container's layout height, starting at 0.
 */
package com.android.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jokeeveryday.R;

/**
 * MyListView's pull-to-refresh header: folded to no height until the list is pulled down, then
 * showing its hint for the state, the last refresh time and, while refreshing, a progress bar.
 */
public class MyListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private View mContent;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private View mProgressBar;
	private int mState = STATE_NORMAL;

	public MyListViewHeader(Context context) {
		super(context);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.my_listview_header, null);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		// Found through this layout, which reaches into the added container.
		mContent = findViewById(R.id.xlistview_header_content);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
		mProgressBar = findViewById(R.id.xlistview_header_progressbar);
	}

	public void setState(int state) {
		// MyListView calls this on every move; the early return keeps the hint from being set
		// again each time.
		if (state == mState) {
			return;
		}
		// INVISIBLE rather than GONE keeps the bar's space in the layout.
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHintTextView.setText(R.string.my_listview_header_hint_ready);
		} else if (state == STATE_REFRESHING) {
			mHintTextView.setText(R.string.my_listview_header_hint_loading);
		} else {
			mHintTextView.setText(R.string.my_listview_header_hint_normal);
		}
		mState = state;
	}

	/**
	 * The height at which the whole header shows: pulled past it, a release refreshes.
	 */
	public int getContentHeight() {
		// Reads the content's layout height, not its measured size, so it can be read before the
		// header is laid out.
		return mContent.getLayoutParams().height;
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights clamp to 0: a 30 px header pushed up by 50 px is folded, not negative.
		lp.height = Math.max(0, height);
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		return mContainer.getLayoutParams().height;
	}

	public void setTime(String time) {
		mTimeTextView.setText(time);
	}
}
