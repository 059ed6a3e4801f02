/*
 * Shows app dialogs on the right window: a loading dialog held in one static field for the whole
 * app, and an exit confirmation.
 */
package com.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.jokeeveryday.R;

public class DialogUtil {
	/**
	 * Shared by all callers, so any progressDialogDismiss closes whichever loading dialog is up.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * A dialog opened from a tab's activity is shown on its parent, as Android wants.
	 */
	private static Context dialogContext(Context context) {
		// Only an activity with a parent is swapped; other contexts pass through.
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			return ((Activity) context).getParent();
		}
		return context;
	}

	/**
	 * One loading dialog at a time: a new one replaces the one showing.
	 */
	public static void progressDialogShow(Context context, String message) {
		progressDialogDismiss();
		progressDialog = new ProgressDialog(dialogContext(context));
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public static void progressDialogDismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when not showing, so the dialog and its context are not kept.
		progressDialog = null;
	}

	/**
	 * Asks before leaving: confirm finishes the activity, cancel only closes the dialog.
	 */
	public static void appExitDialog(final Activity activity) {
		new AlertDialog.Builder(dialogContext(activity))
				.setMessage(R.string.app_exit)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish ends this activity only, though the dialog was shown on its
						// parent when it has one.
						activity.finish();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
