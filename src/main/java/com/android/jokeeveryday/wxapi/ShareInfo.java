/*
 * A mutable holder that a row fills and the share popup reads: type picks between content and
 * thumbBmp.
 */
package com.android.jokeeveryday.wxapi;

import android.graphics.Bitmap;

/**
 * What a row hands to the share popup: type 0 is text (content), 1 a picture (thumbBmp).
 */
public class ShareInfo {
	/**
	 * A new ShareInfo has type 0, so it is text.
	 */
	private int type;
	private String content;
	private String title;
	private String imgUrl;
	/**
	 * Held as a Bitmap, so the picture stays in memory while this object lives.
	 */
	private Bitmap thumbBmp;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public Bitmap getThumbBmp() {
		return thumbBmp;
	}

	public void setThumbBmp(Bitmap thumbBmp) {
		this.thumbBmp = thumbBmp;
	}
}
