package com.android.jokeeveryday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.android.common.view.MyListView;
import com.android.jokeeveryday.activites.MainActivity;
import com.android.util.http.cache.HttpDataCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import stubserver.StubServer;

/**
 * The host of the app under Robolectric: the stub server on a free loopback port with stubs/data,
 * the server setting pointed at it, MainActivity, and the part of the host that Robolectric leaves
 * out: each tab's activity is started as MainActivity's child when its tab is current, and its
 * window is shown in the tab content, as TabHost does on a device.
 */
public class AppHost {
	public final StubServer server;
	public MainActivity main;
	public Activity tab;
	private final Map<String, Activity> tabs = new HashMap<String, Activity>();

	public AppHost() throws IOException {
		server = new StubServer(0, new File("stubs/data"));
		System.setProperty("jokeeveryday.server", server.getUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public MainActivity launch() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				showCurrentTab();
			}
		});
		showCurrentTab();
		return main;
	}

	private void showCurrentTab() {
		String tag = main.tabHost.getCurrentTabTag();
		tab = tabs.get(tag);
		if (tab == null) {
			TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(main.tabHost)).getCurrentTabSpec();
			Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
			try {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
				shadowOf(controller.get()).setParent(main);
				tab = controller.create().start().postCreate(null).resume().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			tabs.put(tag, tab);
		}
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		content.addView(tab.getWindow().getDecorView());
		shadowOf(main).setCurrentActivity(tab);
	}

	public MyListView list() {
		return (MyListView) tab.findViewById(R.id.MyListView);
	}

	/**
	 * The rows that the list's adapter holds, without the header and the footer.
	 */
	public int rowCount() {
		ListAdapter adapter = list().getAdapter();
		return adapter == null ? 0 : adapter.getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount();
	}

	/**
	 * Runs the main looper, moving the clock a little each time, until the condition holds.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public void waitForRows(int rows) {
		waitFor(rows + " rows", () -> rowCount() == rows);
	}

	public static boolean shown(View v) {
		return v != null && v.isShown();
	}

	public void close() {
		server.stop();
		ImageLoader.getInstance().destroy();
		HttpDataCache.destory();
	}
}
