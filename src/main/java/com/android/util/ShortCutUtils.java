/*
 * Builds a launcher broadcast that asks for a shortcut opening a URL in a viewer.
 */
package com.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class ShortCutUtils {

	/**
	 * Asks the launcher for a home-screen shortcut named title, with the bitmap as its icon, that
	 * opens url.
	 */
	public static void addShortcut(Context context, Bitmap icon, String title, String url) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// Sent as a broadcast, so nothing reports whether a launcher made the shortcut.
		context.sendBroadcast(shortcut);
	}
}
