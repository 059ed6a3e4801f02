/*
 * Wraps Apache HttpClient for GET requests, form POST requests and downloading a URL into a file,
 * with each call building its own DefaultHttpClient so no connection state is shared. For a
 * download, request(String) sends the GET, getEntity keeps the body of a 200 response, and
 * downloadFile streams that body to disk while reporting progress through DownloadListener.
 * Failures are mostly turned into null or false results instead of being thrown.
 */
package com.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {

	
	/**
	 * Created when the class loads, so getInstance needs no null check; every other member is
	 * static and does not use it.
	 */
	private static HttpUtil INSTANCE = new HttpUtil();
	
	private HttpUtil() {}
	
	public static synchronized HttpUtil getInstance() {
		return INSTANCE;
	}
	
	
	
	public static JSONObject getJSONObject(String url) {
		getEntity(url);
		return null;
	}
	
	/**
	 * Returns the entity of a 200 response with its content still unread, for the caller to
	 * consume. Any other status, or an I/O or protocol error, yields null after the stack trace is
	 * printed.
	 */
	public static HttpEntity getEntity(String url) {
		try {
			HttpResponse httpResponse = request(url);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return httpResponse.getEntity();
			}
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Turns each map entry into one form field, so the map must not be null. The request is only
	 * built here, not sent.
	 */
	public static HttpUriRequest genHttpPost(String postUrl, Map<String, String> params) throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(postUrl);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> en : params.entrySet()) {
			nvps.add(new BasicNameValuePair(en.getKey(), en.getValue()));
		}
		// Encodes the fields as a URL-encoded form body in UTF-8, so a value of "a b" is sent as
		// "a+b".
		UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nvps, "UTF-8");
		httpPost.setEntity(uefe);
		return httpPost;
	}
	
	/**
	 * Sends a prepared request, such as one from genHttpPost, and returns the body as UTF-8 text
	 * for a 200 status. Any other status, and any exception, gives null, because the catch covers
	 * every Exception.
	 */
	public static String request(HttpUriRequest request) 
			throws ClientProtocolException, IOException {
		try {
			HttpClient httpClient = new DefaultHttpClient();
		    HttpResponse httpResponse = httpClient.execute(request);
				
		    if (httpResponse.getStatusLine().getStatusCode() == 200) {
		    	HttpEntity httpEntity = httpResponse.getEntity();
		    	return EntityUtils.toString(httpEntity, "UTF-8");
		    }
		} catch (Exception e) {
			L.d("connect failure");
		}
		return  null;
	}

	/**
	 * Returns the response whatever its status; errors propagate to the caller.
	 */
	public static HttpResponse request(String url) throws ClientProtocolException, IOException {
		L.d(HttpUtil.class.getCanonicalName() + "-request(): request url: " + url);
		HttpClient httpClient = new DefaultHttpClient();
	    HttpGet httpGet = new HttpGet(url);
	    return httpClient.execute(httpGet);
	}
	
	
	/**
	 * @param url
	 * @param path
	 * @return true if load successfully, false otherwise
	 */
	public static boolean downloadFile(String url, String path, DownloadListener dl) {
		InputStream ins = null;
		OutputStream os = null;
		try {
			if (StringUtil.isEmpty(url) || StringUtil.isEmpty(path)) {
				return false;
			}
			HttpEntity httpEntity = getEntity(url);
			if (httpEntity == null) {
				return false;
			}
			// getContentLength is negative when the server sends no length, and that turns off the
			// progress reports below.
			long contentLength = httpEntity.getContentLength();
			long loaded = 0;
			File targetFile = new File(path);
	    	// Parent directories are made only when the file is absent; an existing file is
	    	// overwritten by the FileOutputStream.
	    	if (!targetFile.exists()) {
	    		targetFile.getParentFile().mkdirs();
	    	}
			ins = httpEntity.getContent();
			os = new FileOutputStream(targetFile);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = ins.read(buf)) != -1) {
				os.write(buf, 0, len);
				if (dl != null && contentLength > 0) {
					loaded += len;
					// Multiplying before dividing keeps integer division from giving 0 until the
					// end; 512 of 2048 bytes reports 25. An unknown or zero length reports none.
					dl.load(100 * loaded / contentLength);
				}
			}
			// onOk fires once, after the last chunk is written and before the streams close.
			if (dl != null) {
				dl.onOk();
			}
			ins.close();
			os.close();
			return true;
		} catch (Exception e) {
			L.d(e.getMessage(), e);
			try {
				if (os != null) os.close();
				if (ins != null) ins.close();
			} catch (IOException e1) {
			}
			// Deletes whatever was written, so a failed download leaves no partial file at path.
			try {
				File targetFile = new File(path);
		    	if (targetFile.exists()) {
		    		targetFile.delete();
		    	}
			} catch (Exception e1) {
				L.d(e.getMessage(), e1);
			}
		}
		return false;
	}
	
	public static interface DownloadListener {
		public void onOk();
		public void load(long percentage);
	}
}
