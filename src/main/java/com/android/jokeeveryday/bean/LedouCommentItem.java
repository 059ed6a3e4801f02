/*
 * Read-only holder of a comment's author, avatar URL, time and text; with no setters, the fields
 * are set only when the JSON is read into it.
 */
package com.android.jokeeveryday.bean;

/**
 * One comment as the server sends it in "datas" (gson fills it); time is in seconds since the
 * epoch.
 */
public class LedouCommentItem {
	private String author;
	private String avatar_url;
	private String time;
	private String content;

	public String getAuthor() {
		return author;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
