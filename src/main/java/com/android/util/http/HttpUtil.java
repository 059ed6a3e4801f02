/*
 * Sends HTTP GET and UTF-8 form POST requests through the Apache HttpClient, and streams a
 * response body to a file while reporting progress. Every request builds a new DefaultHttpClient.
 * GET calls go through request(String), and getEntity keeps the entity only for status 200.
 * downloadFile builds on getEntity, and a shared synchronized set of in-progress URLs makes a
 * second download of the same URL return false until the first one finishes and its finally block
 * removes the entry.
 */
package com.android.util.http;

import com.android.util.L;
import com.android.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

	private static HttpUtil INSTANCE = new HttpUtil();

	/**
	 * URLs whose download is currently running; the synchronized wrapper lets downloads on
	 * different threads add and remove entries.
	 */
	private static Set<String> SET_URL = Collections.synchronizedSet(new HashSet<String>());

	private HttpUtil() {

	}

	public static synchronized HttpUtil getInstance() {
		return INSTANCE;
	}

	public static JSONObject getJSONObject(String url) {

		getEntity(url);
		return null;
	}

	/**
	 * Returns the entity only for a 200 response; any other status, or a protocol or I/O error
	 * (printed, not thrown), gives null.
	 */
	public static HttpEntity getEntity(String url) {

		try {

			HttpResponse response = request(url);

			if (response.getStatusLine().getStatusCode() == 200) {

				return response.getEntity();

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/********
	 * builds a POST request with the given parameters as a UTF-8 form body
	 * 
	 * @param url
	 * @param ps
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static HttpUriRequest genHttpPost(String url, Map<String, String> ps)
			throws UnsupportedEncodingException {

		HttpPost post = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Each map entry becomes one form field in the map's iteration order, and an empty map
		// gives an empty body.
		for (Map.Entry<String, String> entry : ps.entrySet()) {

			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

		}

		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

		return post;

	}

	/**
	 * Runs the request on a new client and returns the body decoded as UTF-8 only for status 200;
	 * other statuses and any exception, including the declared ones, give null.
	 */
	public static String request(HttpUriRequest request) throws ClientProtocolException, IOException {

		try {
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}

		} catch (Exception e) {
			// do nothing
		}

		return null;

	}

	/**
	 * The response is returned whatever its status code, so callers such as getEntity check it
	 * themselves.
	 */
	public static HttpResponse request(String url) throws ClientProtocolException, IOException {

		L.d(HttpUtil.class.getCanonicalName() + "-request(): request url: " + url);

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		return client.execute(get);
	}

	/**
	 * Returns true only after the whole body is written; an empty url or path returns false
	 * without any request.
	 */
	public static <T> boolean downloadFile(T t, String url, String saveDestFile, DownloadListener<T> dl) {
		boolean result = false;
		if (!StringUtil.isEmpty(url) && !StringUtil.isEmpty(saveDestFile)) {

			// add checks and adds in one step. This return comes before the try, so the finally
			// does not remove the entry that the running download owns.
			if (!SET_URL.add(url)) {
				return false;
			}

			InputStream inStream = null;
			OutputStream outStream = null;
			try {

				HttpEntity entity = getEntity(url);

				if (entity == null) {
					return false;
				}

				long size = entity.getContentLength();
				File file = new File(saveDestFile);
				if (!file.exists()) {
					// 创建目录
					file.getParentFile().mkdirs();
				}
				inStream = entity.getContent();
				outStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len = 0;

				long percent = 0;
				long total = 0;

				// The percentage uses integer division, e.g. size 2048: after one 1024-byte chunk
				// total is 1024 and 1024*100/2048 gives 50. load fires only when that value
				// changes, and never when the content length is unknown (0 or negative).
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
					if (dl != null) {
						if (size > 0) {
							total += len;
							long current = total * 100 / size;
							if (current != percent) {
								percent = current;
								dl.load(percent, t);
							}
						}
					}
				}

				// onOk runs before the streams are closed and before result is set to true.
				if (dl != null) {
					dl.onOk(url, saveDestFile, t);
				}
				inStream.close();
				outStream.close();
				result = true;

			} catch (Exception e) {
				L.d(e.getMessage(), e);
				try {
					if (outStream != null) outStream.close();
					if (inStream != null) inStream.close();
				} catch (IOException e1) {
				}

				// 如果失败了，我们就删除文件

				try {

					File file = new File(saveDestFile);

					if (file.exists()) {
						file.delete();
					}

				} catch (Exception e2) {
					L.d(e.getMessage(), e2);
				}
			} finally {
				// Runs on every path after the add succeeded, including the early return for a
				// null entity, so the URL can be downloaded again.
				SET_URL.remove(url);
			}

		}
		return result;
	}

	/**
	 * t is passed back unchanged in both callbacks, so one listener can tell several downloads
	 * apart.
	 */
	public interface DownloadListener<T> {
		void load(long percent, T t);

		void onOk(String url, String saveDestFile, T t);
	}
}
