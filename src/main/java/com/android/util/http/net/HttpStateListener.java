package com.android.util.http.net;

/**
 * http url connection state change callback interface
 * 
 */
public interface HttpStateListener {
	/**
	 * state http url Connection state change
	 */
	public void httpStateChanged(int state, int httpMethod, byte[] data,
			int stateId);

}
