/*
 * Builds request URLs by appending query values to the server address, which is read again from
 * the system properties on each call.
 */
package com.android.jokeeveryday;

/**
 * The server's address and the URLs built on it. The address is the system property
 * "jokeeveryday.server", by default the app's own host.
 */
public class Globals {

	public static String getServer() {
		return System.getProperty("jokeeveryday.server", "http://ads.example");
	}

	/**
	 * The app's WeChat id, the system property "jokeeveryday.wx_appid".
	 */
	public static String getWeiXinAppId() {
		return System.getProperty("jokeeveryday.wx_appid", "");
	}

	/**
	 * cmd "" asks for the first page, "o" for the page older than index, "f" for the items newer
	 * than index.
	 */
	public static String getListUrl(String type, String cmd, int index) {
		// type, cmd and index go in as given, with no URL encoding.
		return getServer() + "/android/list/list.jsp?type=" + type + "&cmd=" + cmd + "&index=" + index;
	}

	public static String getCommentUrl(String aid, int page) {
		return getServer() + "/android/comment/comment.jsp?aid=" + aid + "&page=" + page;
	}
}
