package com.android.util.http.net;

/**
 * Http Connection interface
 */
public interface HttpConnection {
	// url connect default
	public final static short NET_CACHE_STYLE_DEFAULT = 0;

	// url connect by today
	public final static short NET_CACHE_STYLE_TODAY = 1;

	// url connect by in a hour
	public final static short NET_CACHE_STYLE_ANHOUR = 2;

	// Http Connection State
	public final static int Net_Http_ConnectFailed = 0;
	public final static int Net_Http_ConnectSucc = 1;
	public final static int Net_Http_SendRequestFailed = 2;
	public final static int Net_Http_Read = 3;
	public final static int Net_Http_ReadFinish = 4;
	public final static int Net_Http_ReadFail = 5;

	// Http Method
	public final static int NET_HTTP_POST = 0;
	/**
	 * POST and GET share the values 0 and 1 with NET_HTTP_GETBYTES and NET_HTTP_GETINPUTSTREAM
	 * below. A value alone doesn't tell which group it came from.
	 */
	public final static int NET_HTTP_GET = 1;

	// send data
	public final static int NET_HTTP_SENDDATA = 2;

	// get string
	public final static int NET_HTTP_GETSTRING = 3;

	// get bytes by get
	public final static int NET_HTTP_GETBYTESBYGET = 4;

	public final static int NET_HTTP_ALIPAY = 5;

	//https get string
	public final static int NET_HTTPS_GETSTRING = 6;

	// get bytes
	public final static int NET_HTTP_GETBYTES = 0;

	// get Inputstream
	public final static int NET_HTTP_GETINPUTSTREAM = 1;

	/**
	 * cancel the connection
	 */
	public boolean cancel(boolean isCallBack);

	/**
	 * execute the connection
	 */
	public abstract void execute();

	public void setPostData(byte[] postData);

	/**
	 * one of the NET_CACHE_STYLE_* values
	 */
	public void setCacheStyle(short cacheStyle);

	/**
	 * setHttpHandlerListener
	 */
	public void setHttpHandlerListener(HttpHandlerStateListener handlerListener);

	/**
	 * set handler state Listener
	 */
	public void setStateChangeListener(HttpStateListener stateListener);

	public void setStateId(int stateId);

	public void setRequestUrl(String url);

	public void setHttpListener(HttpConnectionListener listener);

	/**
	 * whether response data is written to the cache
	 */
	public void setWriteCache(boolean isWriteCache);

	public void setUseGzip(boolean flag);

	public void setRequestMethod(int method);

	public void setRequestType(int requestType);
}
