/*
 * Caches a row's child views by id in a SparseArray kept as the row's tag, so findViewById runs
 * once per id per row.
 */
package com.android.jokeeveryday.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a row's child views once and keeps them with the row, in the row's tag.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static View get(View row, int id) {
		// The row's tag must hold nothing else, or this cast fails.
		SparseArray<View> views = (SparseArray<View>) row.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			row.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = row.findViewById(id);
			views.put(id, child);
		}
		return child;
	}
}
