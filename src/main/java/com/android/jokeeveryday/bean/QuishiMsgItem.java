/*
 * Carries one list entry from the server's JSON to the rows, and can be serialized. Most fields
 * have only getters and are set only when the JSON is read; type, path_icon and adMode also have
 * setters for the app's own changes.
 */
package com.android.jokeeveryday.bean;

import java.io.Serializable;

/**
 * One list item as the server sends it (gson fills it): a joke, a picture, or an ad (url_img,
 * url_click, ad_type, url_download, app_name, url_icon). time is in seconds since the epoch;
 * path_icon and adMode are set by the app: the downloaded ad icon, and 4 for a banner.
 */
public class QuishiMsgItem implements Serializable {
	/**
	 * A fixed version id keeps serialized items readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String author;
	private String avatar_url;
	private String time;
	private String title;
	private String content;
	private String thumbnail_url;
	private String large_url;
	/**
	 * Like every int field here, this is 0 when the JSON leaves it out.
	 */
	private int gif;
	/**
	 * yes is a string while comment is an int, so the two counts are read differently.
	 */
	private String yes;
	private int comment;
	private String url_img;
	private String url_click;
	private int ad_type;
	private String url_download;
	private String app_name;
	private String url_icon;
	private String path_icon;
	/**
	 * Not in the JSON; it stays 0 until setAdMode.
	 */
	private int adMode;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAuthor() {
		return author;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public String getLarge_url() {
		return large_url;
	}

	public int getGif() {
		return gif;
	}

	public String getYes() {
		return yes;
	}

	public int getComment() {
		return comment;
	}

	public String getUrl_img() {
		return url_img;
	}

	public String getUrl_click() {
		return url_click;
	}

	public int getAd_type() {
		return ad_type;
	}

	public String getUrl_download() {
		return url_download;
	}

	public String getApp_name() {
		return app_name;
	}

	public String getUrl_icon() {
		return url_icon;
	}

	public String getPath_icon() {
		return path_icon;
	}

	public void setPath_icon(String path_icon) {
		this.path_icon = path_icon;
	}

	public int getAdMode() {
		return adMode;
	}

	public void setAdMode(int adMode) {
		this.adMode = adMode;
	}
}
