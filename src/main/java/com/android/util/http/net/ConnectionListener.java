/*
 * Callback that ConnectedReceiver invokes with each connectivity-change broadcast's context and
 * intent.
 */
package com.android.util.http.net;

import android.content.Context;
import android.content.Intent;

public interface ConnectionListener {
	public void onReceive(Context context, Intent intent);
}
