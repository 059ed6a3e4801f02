/*
 * Binds a list of comment items to recycled rows. Each row is inflated once, its child views are
 * found through ViewHolder's per-row cache, and the avatar is loaded by the shared ImageLoader
 * with one set of options built in the constructor.
 */
package com.android.jokeeveryday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jokeeveryday.R;
import com.android.jokeeveryday.bean.LedouCommentItem;
import com.android.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The comment popup's rows: avatar, author, time and text.
 */
public class LedouCommentAdapter extends BaseAdapter {
	private Context context;
	private List<LedouCommentItem> listData;
	private DisplayImageOptions faceOptions;

	public LedouCommentAdapter(Context context, List<LedouCommentItem> listData) {
		this.context = context;
		this.listData = listData;
		// The same face icon stands in while loading, for an empty URL and on failure; loaded
		// avatars are kept in memory and on disk.
		faceOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_face)
				.showImageForEmptyUri(R.drawable.icon_face)
				.showImageOnFail(R.drawable.icon_face).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated with no parent and then reused, which keeps ViewHolder's cached
			// children valid for the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
		}
		LedouCommentItem item = listData.get(position);
		ImageView face = (ImageView) ViewHolder.get(convertView, R.id.face_img);
		ImageLoader.getInstance().displayImage(item.getAvatar_url(), face, faceOptions);
		((TextView) ViewHolder.get(convertView, R.id.author_name)).setText(item.getAuthor());
		((TextView) ViewHolder.get(convertView, R.id.release_time)).setText(Utils.getDate(item.getTime()));
		((TextView) ViewHolder.get(convertView, R.id.msg_content_text)).setText(item.getContent());
		return convertView;
	}
}
