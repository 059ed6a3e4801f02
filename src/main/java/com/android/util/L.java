/*
 * Sends debug and error messages to android.util.Log under one tag only while ENABLE is true; with
 * it false, as here, every call does nothing.
 */
package com.android.util;

import android.util.Log;

public class L {
	public final static boolean ENABLE = false;
	private final static String TAG = "LEDOU";
	
	public static void d(String string) {
		if (ENABLE) {
			Log.d(TAG, string);
		}
	}
	
	public static void d(String string, Throwable e) {
		if (ENABLE) {
			Log.d(TAG, string, e);
		}
	}
	
	public static void e(String string) {
		if (ENABLE) {
			Log.e(TAG, string);
		}
	}
}
