/*
 * Configures a request through constructor flags and setters, then execute runs connect on a new
 * thread. connect first tries the shared HttpDataCache by URL, then builds a GET or POST, reads
 * and maybe unzips the body, and makes it a String for the string types. It saves the result when
 * writeCache is on and reports through three listeners: status, body, and connect and read steps.
 * cancel may come from any thread; the volatile request, cancelled and silent fields let it abort
 * the request and mute the callbacks.
 */
package com.android.util.http.net;

import android.content.Context;

import com.android.util.L;
import com.android.util.TimeUtil;
import com.android.util.http.cache.HttpDataCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * One HTTP request, run on a thread of its own with Apache HttpClient. The listeners are called
 * from that thread: the state listener with the HTTP status (Net_Http_ConnectFailed when no status
 * came), then, on 200, the connection listener with the body, a String for NET_HTTP_GETSTRING and
 * NET_HTTPS_GETSTRING and a byte[] otherwise. With useCache and a cache style other than the
 * default, a body kept within the style's span answers without connecting.
 */
public class HttpHandler implements HttpConnection {
	private static final long ONE_HOUR_IN_MILLIS = 60 * 60 * 1000;

	/**
	 * The caller's request id, handed back with the handler to its listeners.
	 */
	public int rId;
	/**
	 * Names the worker thread and prefixes error logs.
	 */
	private final String tag;
	private final Context context;
	private int requestType;
	private int requestMethod;
	private boolean writeCache;
	private boolean useCache;
	private short cacheStyle;
	private boolean useGzip;
	private String url;
	private byte[] postData;
	private final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
	private HttpHandlerStateListener handlerListener;
	private HttpConnectionListener httpListener;
	private HttpStateListener stateListener;
	private int stateId;
	/**
	 * Written on the worker thread and read by cancel on another, hence volatile.
	 */
	private volatile HttpUriRequest request;
	private volatile boolean cancelled;
	private volatile boolean silent;

	/**
	 * A body and the time it was kept, as the cache holds it.
	 */
	private static class CachedBody implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Stamped when the body is saved and kept through serialization, so isFresh measures from
		 * the save.
		 */
		final long time = System.currentTimeMillis();
		final Object data;

		CachedBody(Object data) {
			this.data = data;
		}
	}

	public HttpHandler(String tag, Context context) {
		this(tag, context, NET_HTTP_GETSTRING, NET_HTTP_GET);
	}

	public HttpHandler(String tag, Context context, int requestType, int requestMethod) {
		this(tag, context, requestType, requestMethod, false, false);
	}

	public HttpHandler(String tag, Context context, int requestType, int requestMethod, boolean writeCache, boolean useCache) {
		this(tag, context, requestType, requestMethod, writeCache, useCache, NET_CACHE_STYLE_DEFAULT, false);
	}

	public HttpHandler(String tag, Context context, int requestType, int requestMethod, boolean writeCache, boolean useCache,
			short cacheStyle) {
		this(tag, context, requestType, requestMethod, writeCache, useCache, cacheStyle, false);
	}

	public HttpHandler(String tag, Context context, int requestType, int requestMethod, boolean writeCache, boolean useCache,
			boolean useGzip) {
		this(tag, context, requestType, requestMethod, writeCache, useCache, NET_CACHE_STYLE_DEFAULT, useGzip);
	}

	public HttpHandler(String tag, Context context, int requestType, int requestMethod, boolean writeCache, boolean useCache,
			short cacheStyle, boolean useGzip) {
		this.tag = tag;
		this.context = context;
		this.requestType = requestType;
		this.requestMethod = requestMethod;
		this.writeCache = writeCache;
		this.useCache = useCache;
		this.cacheStyle = cacheStyle;
		this.useGzip = useGzip;
	}

	/**
	 * A form parameter of a POST request.
	 */
	public void addPostParameter(String key, String value) {
		// Once any parameter is added, the body is the form and postData is ignored.
		postParams.add(new BasicNameValuePair(key, value));
	}

	@Override
	public void execute() {
		// Each call starts a new thread, and listeners are called on it, not on the main thread,
		// so they must not touch views directly.
		new Thread(tag) {
			@Override
			public void run() {
				connect();
			}
		}.start();
	}

	/**
	 * Aborts the request. Without isCallBack the listeners hear nothing more.
	 */
	@Override
	public boolean cancel(boolean isCallBack) {
		// silent is written before cancelled, so a worker that sees the cancel also sees whether
		// to stay quiet.
		silent = !isCallBack;
		cancelled = true;
		HttpUriRequest r = request;
		if (r != null) {
			// Aborting makes the running execute throw, which ends in the catch.
			r.abort();
		}
		return true;
	}

	private void connect() {
		// The cache is fetched only when it is read or written, under a static lock.
		HttpDataCache cache = (writeCache || useCache) ? cache(context) : null;
		if (useCache) {
			Object cached = cache.loadData(url);
			// With the default style isFresh is false, so useCache alone never skips the network.
			// A hit reports 200 and the body without calling the state listener.
			if (cached instanceof CachedBody && isFresh(((CachedBody) cached).time)) {
				notifyState(200);
				notifyData(((CachedBody) cached).data);
				return;
			}
		}
		try {
			if (cancelled) {
				// Sent to the catch so that a cancel before connecting reports ConnectFailed like
				// any other failure.
				throw new IOException("cancelled");
			}
			request = buildRequest();
			HttpResponse response = new DefaultHttpClient().execute(request);
			changeState(Net_Http_ConnectSucc, null);
			int status = response.getStatusLine().getStatusCode();
			notifyState(status);
			// Other statuses report only the status; no body is read or passed on.
			if (status == 200) {
				byte[] body = readBody(response.getEntity());
				changeState(Net_Http_ReadFinish, body);
				Object data = body;
				if (requestType == NET_HTTP_GETSTRING || requestType == NET_HTTPS_GETSTRING) {
					// Decoded as UTF-8 whatever charset the response names.
					data = new String(body, "UTF-8");
				}
				if (writeCache) {
					// The decoded data is kept, so a later hit hands back the same type as was
					// saved.
					cache.saveData(url, new CachedBody(data));
				}
				notifyData(data);
			}
		} catch (Exception e) {
			// Any failure, cancels and decode errors included, reports Net_Http_ConnectFailed to
			// both the state and handler listeners.
			L.e(tag + "--" + url + "--" + e);
			changeState(Net_Http_ConnectFailed, null);
			notifyState(Net_Http_ConnectFailed);
		}
	}

	private static synchronized HttpDataCache cache(Context context) {
		// One cache folder under the app's cache dir serves every handler.
		return HttpDataCache.getInstance(new File(context.getCacheDir(), "http"));
	}

	private boolean isFresh(long time) {
		long now = System.currentTimeMillis();
		if (cacheStyle == NET_CACHE_STYLE_TODAY) {
			// A body saved late today stays fresh until local midnight.
			return TimeUtil.isSameDayOfMillis(time, now);
		} else if (cacheStyle == NET_CACHE_STYLE_ANHOUR) {
			// A body saved 59 minutes ago is fresh; one saved 60 minutes ago is not.
			return now - time < ONE_HOUR_IN_MILLIS;
		}
		return false;
	}

	private HttpUriRequest buildRequest() throws IOException {
		HttpUriRequest r;
		if (requestMethod == NET_HTTP_POST) {
			HttpPost post = new HttpPost(url);
			// A POST with neither params nor postData goes out with no body.
			if (!postParams.isEmpty()) {
				post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
			} else if (postData != null) {
				post.setEntity(new ByteArrayEntity(postData));
			}
			r = post;
		} else {
			// Every method other than NET_HTTP_POST is sent as a GET.
			r = new HttpGet(url);
		}
		if (useGzip) {
			// Only asks for gzip; readBody unzips whenever the response says gzip, asked for or
			// not.
			r.addHeader("Accept-Encoding", "gzip");
		}
		return r;
	}

	private byte[] readBody(HttpEntity entity) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (entity == null) {
			// A response without an entity gives an empty body.
			return out.toByteArray();
		}
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		if (encoding != null && encoding.getValue().contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			// Closing the gzip wrapper also closes the stream under it.
			in.close();
		}
		return out.toByteArray();
	}

	private void notifyState(int state) {
		if (handlerListener != null && !silent) {
			handlerListener.setHttpResponseState(this, state);
		}
	}

	private void notifyData(Object data) {
		if (httpListener != null && !silent) {
			httpListener.downloadEnd(this, data);
		}
	}

	private void changeState(int state, byte[] data) {
		if (stateListener != null && !silent) {
			stateListener.httpStateChanged(state, requestMethod, data, stateId);
		}
	}

	@Override
	public void setPostData(byte[] postData) {
		// Used only when no form parameters were added.
		this.postData = postData;
	}

	@Override
	public void setCacheStyle(short cacheStyle) {
		this.cacheStyle = cacheStyle;
	}

	@Override
	public void setHttpHandlerListener(HttpHandlerStateListener handlerListener) {
		this.handlerListener = handlerListener;
	}

	@Override
	public void setStateChangeListener(HttpStateListener stateListener) {
		this.stateListener = stateListener;
	}

	@Override
	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	@Override
	public void setRequestUrl(String url) {
		// The URL is both the request target and the cache key.
		this.url = url;
	}

	@Override
	public void setHttpListener(HttpConnectionListener listener) {
		this.httpListener = listener;
	}

	@Override
	public void setWriteCache(boolean isWriteCache) {
		this.writeCache = isWriteCache;
	}

	@Override
	public void setUseGzip(boolean flag) {
		this.useGzip = flag;
	}

	@Override
	public void setRequestMethod(int method) {
		this.requestMethod = method;
	}

	@Override
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
}
