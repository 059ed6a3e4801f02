package com.android.util.http.net;

/**
 * http url connection state change callback interface
 * 
 */
public interface HttpStateListener {
	/**
	 * state http url Connection state change
	 */
	public void httpStateChanged(int state, int m_http_method, byte[] data,
			int m_http_flag);

}
