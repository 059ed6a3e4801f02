/*
 * Singleton that forwards system connectivity-change broadcasts to a single ConnectionListener,
 * and requests or releases the mobile "wap" network feature through ConnectivityManager.
 * startUsingNetworkFeature registers the broadcast receiver on its first call, releases any
 * earlier feature request and requests it again. destroy unregisters the receiver and releases the
 * feature. Two flags track registration and feature state, so repeated calls neither register
 * twice nor release twice.
 */
package com.android.util.http.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Broadcast Receiver for connected
 */
public class ConnectedReceiver {
	private static ConnectedReceiver mConnectedReceiver;
	
	private IntentFilter mNetworkStateChangedFilter;
	private Context mContext;
	private ConnectivityManager mConnMgr;
	private boolean isStartFeature = false;
	private boolean isReceiverRun = false;
	private BroadcastReceiver mNetworkStateIntentReceiver;
	private ConnectionListener mConnectionListener;
	
	private ConnectedReceiver(Context context) {
		mContext = context;
		mConnMgr = (ConnectivityManager)mContext.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * The Context from the first call is kept for the instance's lifetime; contexts passed later
	 * are ignored.
	 */
	public static ConnectedReceiver getInstance(Context context) {
		if (mConnectedReceiver == null) {
			mConnectedReceiver = new ConnectedReceiver(context);
		}
		return mConnectedReceiver;
	}
	
	/**
	 * The listener is read when each broadcast arrives, so it can be replaced or cleared after
	 * registration; with null, broadcasts are dropped.
	 */
	public void setConnectionListener(ConnectionListener listener) {
		mConnectionListener = listener;
	}
	
	public boolean isStartFeature() {
		return isStartFeature;
	}
	
	public ConnectivityManager getConnectivityManager() {
		return mConnMgr;
	}
	
	public void startUsingNetworkFeature() {
		if (!isReceiverRun) {
			isReceiverRun = true;
			registerReceiver();
		}
		// Releases the previous request before making a new one; on the first call the flag is
		// false, so this does nothing.
		stopUsingNetworkFeature();
		isStartFeature = true;
		mConnMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
				"wap");
	}
	
	public void stopUsingNetworkFeature() {
		if (isStartFeature) {
			isStartFeature = false;
			mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
					"wap");
		}
	}
	
	
	/**
	 * With a null context no receiver is created, even though isReceiverRun has already been set
	 * to true.
	 */
	private void registerReceiver() {
		if (mContext != null) {
			mNetworkStateChangedFilter = new IntentFilter();
			
			mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			
			mNetworkStateIntentReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (mConnectionListener != null) {
						mConnectionListener.onReceive(context ,intent);
					}
				}
			};
			
			mContext.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
		}
	}
	
	/**
	 * isReceiverRun is reset only if unregistering succeeds; the network feature is released
	 * either way.
	 */
	public void destroy() {
		if (isReceiverRun) {
			try {
				if (mContext != null) {
					mContext.unregisterReceiver(mNetworkStateIntentReceiver);
				}
				isReceiverRun = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		stopUsingNetworkFeature();
	}
}
