package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's update SDK, which no registry serves: it logs what it is told, and its
 * update check finds no update.
 */
public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
	}

	public static void update(Context context) {
		Log.d(TAG, "update " + context.getPackageName() + ": no update");
	}
}
