/*
 * Tests the app's HTTP helpers and caches against the stub server. Each request reports through
 * one queue: the state listener adds the status code first, then the body listener adds the data,
 * so next() is read in that order. The cache test checks the status numbers of memory and disk
 * entries and the disk cache's age-based cleanup when it is created.
 */
package com.android.jokeeveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.android.util.Utils;
import com.android.util.http.cache.CacheBase;
import com.android.util.http.cache.HttpDataCache;
import com.android.util.http.net.HttpConnectionListener;
import com.android.util.http.net.HttpHandler;
import com.android.util.http.net.HttpHandlerStateListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
	private AppHost host;
	private Context context;
	/**
	 * Filled from the listener threads and drained by the test thread in next().
	 */
	private final BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
	/**
	 * Thread that delivered the last body, compared with the main looper's thread.
	 */
	private Thread replyThread;

	private final HttpHandlerStateListener states = new HttpHandlerStateListener() {
		@Override
		public void setHttpResponseState(HttpHandler handler, int state) {
			replies.add(state);
		}
	};

	private final HttpConnectionListener bodies = new HttpConnectionListener() {
		@Override
		public void downloadEnd(HttpHandler handler, Object data) {
			replyThread = Thread.currentThread();
			replies.add(data);
		}
	};

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		host.close();
	}

	private Object next() throws InterruptedException {
		// Waits up to 10 seconds of real time; replies come from background threads, so the main
		// looper is not run.
		Object reply = replies.poll(10, TimeUnit.SECONDS);
		assertNotNull("no reply", reply);
		return reply;
	}

	@Test
	public void listRequestAnswersItsBodyOnABackgroundThread() throws Exception {
		Utils.sendGetRequest(5, context, Globals.getListUrl("1", "", -1), states, bodies, true);
		assertEquals(200, next());
		String body = (String) next();
		assertTrue(body.startsWith("{\"redata\":{\"info\":{\"totalCount\":25,\"cmd\":\"\",\"newIndex\":25,\"oldIndex\":16}"));
		assertNotEquals(Looper.getMainLooper().getThread(), replyThread);
	}

	@Test
	public void sameUrlOnTheSameDayIsAnsweredFromTheCache() throws Exception {
		String url = Globals.getListUrl("1", "o", 16);
		Utils.sendGetRequest(7, context, url, states, bodies, true);
		assertEquals(200, next());
		Object first = next();
		// With the server stopped, only the cache can answer the repeat.
		host.server.stop();
		// The last argument true lets a cached answer be used: the same body comes back with a
		// 200.
		Utils.sendGetRequest(7, context, url, states, bodies, true);
		assertEquals(200, next());
		assertEquals(first, next());
		Utils.sendGetRequest(7, context, url, states, bodies, false);
		// With false, the stopped server gives Net_Http_ConnectFailed.
		assertEquals(HttpHandler.Net_Http_ConnectFailed, next());
	}

	@Test
	public void noServerReportsAFailedState() throws Exception {
		host.server.stop();
		Utils.sendGetRequest(5, context, Globals.getListUrl("1", "", -1), states, bodies, true);
		assertNotEquals(200, next());
		// No body follows a failed state: nothing arrives within 300 ms.
		assertNull(replies.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void postSendsItsParametersAsAForm() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", "好笑");
		Utils.sendPostRequest(context, host.server.getUrl() + "/android/post", states, bodies, false, params);
		assertEquals(200, next());
		// The stub answers this post with an empty body.
		assertEquals("", next());
		// The value reaches the server as a form field with its UTF-8 bytes percent-encoded.
		assertTrue(host.server.getLog().contains("POST /android/post content=%E5%A5%BD%E7%AC%91"));
	}

	@Test
	public void memoryKeepsTheMostRecentlyUsedAndDiskEjectsWhatThePolicySays() throws Exception {
		File root = new File(context.getCacheDir(), "rules");
		CacheBase<String, Object> cache = new CacheBase<String, Object>(root, null, 2);
		// With room for 2 in memory, reading a before putting c leaves b as the least recently
		// used, so b is the one pushed out: a reports status 1 and b reports 3.
		cache.put("a", 1);
		cache.put("b", 2);
		cache.get("a");
		cache.put("c", 3);
		assertEquals(1, cache.getStatus("a"));
		assertEquals(3, cache.getStatus("b"));

		File old = new File(root, "old");
		File fresh = new File(root, "fresh");
		assertTrue(old.createNewFile() && fresh.createNewFile());
		// Eight and six days old: creating HttpDataCache on this folder deletes the first and
		// keeps the second, so the age limit lies between them.
		old.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
		fresh.setLastModified(System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000);
		HttpDataCache data = HttpDataCache.getInstance(root);
		assertTrue(!old.exists() && fresh.exists());
		data.saveData("key", "value");
		// After removeAll the key still loads with status 2, and loading it brings it back to
		// status 1.
		data.removeAll();
		assertEquals(2, data.getStatus("key"));
		assertEquals("value", data.loadData("key"));
		assertEquals(1, data.getStatus("key"));
	}
}
