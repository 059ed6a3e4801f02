/*
 * Runs the app inside Robolectric against a local stub server, and stands in for the tab hosting
 * that Robolectric's TabHost shadow skips. The constructor starts the server and points the app at
 * it through a system property, so it must run before launch builds MainActivity. launch then
 * installs a tab-change listener that, like launch's own first call, routes through
 * showCurrentTab. showCurrentTab creates each tab's activity once, caches it by tag and swaps its
 * window into the tab content. The list helpers all read the current tab's MyListView, and waitFor
 * drives the main looper until a condition holds.
 */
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
import com.android.jokeeveryday.bean.QuishiMsgItem;
import com.android.util.DataUtil;
import com.android.util.DialogUtil;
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
	/**
	 * Bound to port 0, so the server picks a free port; its URL and its request log are what the
	 * tests compare against.
	 */
	public final StubServer server;
	public MainActivity main;
	/**
	 * Activity of the current tab; every list helper reads through it, so it is null until launch
	 * has run.
	 */
	public Activity tab;
	/**
	 * Tab activities by tag, so returning to a tab reuses the activity built the first time, with
	 * its list, instead of building a second one.
	 */
	private final Map<String, Activity> tabs = new HashMap<String, Activity>();

	public AppHost() throws IOException {
		server = new StubServer(0, new File("stubs/data"));
		// Set before any activity is built; a test that overrides the property, as ListScreenTest
		// does, must do so after this constructor and before launch.
		System.setProperty("jokeeveryday.server", server.getUrl());
		// Makes the storage state read as mounted, so code that checks it before writing under the
		// external storage root goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public MainActivity launch() {
		// setup runs create, start, postCreate, resume and visible, so the tab host exists when
		// the listener is attached below.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab switches, such as the title button clicked in openPictureTab, pass through this
		// listener to put the new tab's activity on screen.
		main.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				showCurrentTab();
			}
		});
		// The listener fires only on a change, so the first tab has to be shown here by hand.
		showCurrentTab();
		return main;
	}

	/**
	 * Once the banner ad is cached, switches to the picture tab and waits for its banner and four
	 * pictures.
	 */
	public void openPictureTab() {
		// The picture tab's expected rows include the banner, so the banner info must be stored
		// before the tab is first built.
		waitFor("the banner ad", () -> !DataUtil.readSPStr(main, "banner_info").isEmpty());
		main.findViewById(R.id.btn_title_new).performClick();
		// Five rows: the banner row plus four pictures.
		waitForRows(5);
	}

	private void showCurrentTab() {
		String tag = main.tabHost.getCurrentTabTag();
		tab = tabs.get(tag);
		if (tab == null) {
			// ShadowTabHost keeps the spec's intent without starting its activity, so the intent
			// is read back from the current spec.
			TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(main.tabHost)).getCurrentTabSpec();
			Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
			try {
				// A class that is not an Activity makes asSubclass throw ClassCastException, which
				// this catch does not handle.
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
				// The parent is set before create, so the child already sees MainActivity as its
				// parent during onCreate.
				shadowOf(controller.get()).setParent(main);
				// The lifecycle stops at resume; the child's window is not made visible on its own
				// but attached below as a view inside the tab content.
				tab = controller.create().start().postCreate(null).resume().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			tabs.put(tag, tab);
		}
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.tabcontent);
		// Only one tab's window sits in the content at a time; clearing first keeps a decor view
		// from being added while it still has a parent when tabs switch back and forth.
		content.removeAllViews();
		content.addView(tab.getWindow().getDecorView());
		// Makes Robolectric treat the tab's activity as the current one.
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
		// The adapter count includes header and footer views: with one header and one footer, a
		// count of 12 gives 10 rows. No adapter yet counts as zero rows.
		return adapter == null ? 0 : adapter.getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount();
	}

	/**
	 * Runs the main looper, moving the clock a little each time, until the condition holds after
	 * a run.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		// A 20-second deadline in real time, separate from the looper clock that idleFor advances.
		long end = System.nanoTime() + 20_000_000_000L;
		do {
			// Each pass moves the looper clock 20 ms and runs what has come due, so delayed posts
			// fire after enough passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// The real sleep gives background threads, such as network replies, time to post
				// their results before the next looper run.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (true);
	}

	public void waitForRows(int rows) {
		waitFor(rows + " rows", () -> rowCount() == rows);
	}

	/**
	 * The row view of a list position, when it is scrolled into view.
	 */
	public View row(int position) {
		MyListView list = list();
		// Children start at the first visible position, headers included: with one header and the
		// first visible position at 0, position 2 is child 3. The result is null when the row is
		// off screen.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	public QuishiMsgItem item(int position) {
		// Skips the header views, so position 0 is the first data item.
		return (QuishiMsgItem) list().getAdapter().getItem(position + list().getHeaderViewsCount());
	}

	/**
	 * The list's footer, which the list only holds as a child while it is scrolled into view.
	 */
	public View footer() {
		ListAdapter adapter = list().getAdapter();
		// The footer is the last adapter position and is fetched through getView, so it is found
		// even when it is not a child of the list.
		return adapter.getView(adapter.getCount() - 1, null, list()).findViewById(R.id.xlistview_footer_content);
	}

	public static boolean shown(View v) {
		return v != null && v.isShown();
	}

	public void close() {
		// Clears state that outlives an activity: the shared progress dialog, the image loader
		// singleton and the HTTP cache, so the next test starts fresh.
		DialogUtil.progressDialogDismiss();
		server.stop();
		// destroy is called only when the loader was initialised.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		HttpDataCache.destroy();
	}
}
