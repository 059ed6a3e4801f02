package com.android.util.http.net;

/**
 * http url connection state change callback interface
 * 
 */
public interface HttpHandlerStateListener {
	/**
	 * state http url Connection state change
	 */
	public void setHttpResponseState(HttpHandler urlHandler, int stateCode);

}
