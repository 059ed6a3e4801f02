/*
 * Stores small values in the private preferences file "system_info" and decodes cached ad entries
 * from it. Each save method writes one key and commits synchronously. The read methods return
 * fixed defaults when a key is absent: "" for strings, -1 for longs, 0 for ints and the caller's
 * value for booleans. getQuishiMsgItem builds on readSPStr: it maps an ad mode to one of the
 * *_INFO keys, reads the stored JSON string and parses it with Gson into a QuishiMsgItem. The key
 * constants are public so that the code writing an entry and the code reading it use the same key.
 */
package com.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.jokeeveryday.bean.QuishiMsgItem;
import com.google.gson.Gson;

public class DataUtil {
	/**
	 * Separate from AndroidUtil's "spt" file, so keys here never collide with config_put keys.
	 */
	private static final String PREFERENCES_FILE_NAME = "system_info";
	public static final String KEY_LAUNCH_INFO = "launch_info";
	public static final String KEY_PAGE_INFO = "page_info";
	public static final String KEY_PAGE_TIME = "page_time";
	public static final String KEY_BANNER_INFO = "banner_info";
	public static final String KEY_BANNER_TIME = "banner_time";
	public static final String KEY_DELTA_PAGE_TIME = "delta_page_time";
	public static final String KEY_PAY_DIALOG_SHOW = "pay_dialog_show";
	public static final String KEY_YUNVALIVE_UID = "yunvaLive_uid";
	public static final String KEY_YUNVALIVE_NICKNAME = "nickname";

	public static void saveSPStr(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String readSPStr(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void saveSPLong(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void saveSPInt(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void saveSPBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public static long readSPLong(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// -1 marks a missing key, distinct from a stored 0.
		return sp.getLong(key, -1L);
	}

	public static int readSPInt(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}
	
	public static boolean readBoolean(Context context, String key, boolean def) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, def);
	}
	
	/**
	 * Mode 2 reads the launch entry, 3 the page entry and 4 the banner entry; any other mode
	 * returns null at once. An empty stored string also yields null, and malformed JSON is logged
	 * through L.e and yields null.
	 */
	public static QuishiMsgItem getQuishiMsgItem(Context context, int adMode) {
		String key;
		QuishiMsgItem item = null;
		try {
			switch (adMode) {
			case 2:
				key = KEY_LAUNCH_INFO;
				break;
			case 3:
				key = KEY_PAGE_INFO;
				break;
			case 4:
				key = KEY_BANNER_INFO;
				break;
			default:
				return null;
			}
			String adInfo = DataUtil.readSPStr(context, key);
			if (!TextUtils.isEmpty(adInfo)) {
				Gson gson = new Gson();
				item = gson.fromJson(adInfo, QuishiMsgItem.class);
			}
		} catch (Exception e) {
			L.e(e.toString());
		}
		return item;
	}

}
