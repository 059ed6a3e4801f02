package com.android.util.http.net;

/**
 * http connection response ok, will callback
 * 
 * 
 */
public interface HttpConnectionListener {
	/**
	 * originData is declared as Object, so implementers cast it to the type their request
	 * produces.
	 */
	public void downloadEnd(HttpHandler h, Object originData);
}
