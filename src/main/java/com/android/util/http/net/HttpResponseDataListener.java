package com.android.util.http.net;

import org.apache.http.HttpResponse;

/**
 * receives http response header and data
 */
public interface HttpResponseDataListener {
	/**
	 * set http handler Response header
	 */
	public void setHttpResponseHeader(HttpResponse resp);

	/**
	 * set http response data
	 */
	public void setHttpResponseByte(byte[] data);

}
