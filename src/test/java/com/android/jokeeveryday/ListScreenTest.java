/*
 * Robolectric tests of the joke list tabs through AppHost. They cover the first page's rendering,
 * pull-to-refresh, paging through the footer, the reload view on failed or unreadable answers, row
 * reuse with late pictures, the picture tab's banner, the top button and the exit dialog. The
 * stub's list holds 25 items served ten per page, which the row counts 10, 20 and 25 follow.
 */
package com.android.jokeeveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.view.MyListView;
import com.android.jokeeveryday.adapter.LedouMsgAdapter;
import com.android.jokeeveryday.bean.QuishiMsgItem;
import com.android.util.DataUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	private static String text(View row, int id) {
		// Fails with NullPointerException if the row has no view with that id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void textTabShowsTheFirstPage() {
		host.launch();
		host.waitForRows(10);
		View first = host.row(0);
		assertEquals("小郑", text(first, R.id.author_name));
		assertEquals("笑话", text(first, R.id.msg_title_text));
		assertEquals("朋友让我讲个笑话，我说我的工资，他笑了半天。", text(first, R.id.msg_content_text));
		assertEquals("26", text(first, R.id.mark_count));
		assertEquals("13", text(first, R.id.comment_count));
		// The release time is checked only by its shape, not its value.
		assertTrue(text(first, R.id.release_time).matches("\\d+-\\d+ \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("匿名用户", text(host.row(2), R.id.author_name));
		// With rows shown, the empty or reload layout stays hidden.
		assertFalse(AppHost.shown(host.tab.findViewById(R.id.include_empty_layout)));
	}

	@Test
	public void pullingDownAndLettingGoRefreshes() {
		host.launch();
		host.waitForRows(10);
		MyListView list = host.list();
		int listRequests = host.server.getLog().size();
		long t = SystemClock.uptimeMillis();
		// Down at y 50, then moves to 150 and 350: a 300-pixel drag, enough to switch the header
		// hint to its release text.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 350, 0));
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		assertEquals("松开刷新数据", hint.getText().toString());
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 350, 0));
		// Letting go switches to the loading hint and keeps the header open while the refresh
		// runs.
		assertEquals("正在加载...", hint.getText().toString());
		View header = list.findViewById(R.id.xlistview_header_content);
		assertTrue(header.getLayoutParams().height > 0);
		// The fold is checked on the header content's parent, whose height returns to 0; the hint
		// then goes back to its pull text.
		AppHost.waitFor("the header to fold", () -> ((View) header.getParent()).getLayoutParams().height == 0);
		assertEquals("下拉刷新", hint.getText().toString());
		// A refresh replaces the page rather than adding to it, so there are still 10 rows.
		assertEquals(10, host.rowCount());
	}

	@Test
	public void footerLoadsOlderPagesUntilAllAreShown() {
		host.launch();
		host.waitForRows(10);
		assertEquals(View.VISIBLE, host.footer().getVisibility());
		((View) host.footer().getParent()).performClick();
		host.waitForRows(20);
		assertEquals("老陈", host.item(10).getAuthor());
		((View) host.footer().getParent()).performClick();
		// The third page holds only the 5 remaining items, 25 in all, after which the footer is
		// hidden.
		host.waitForRows(25);
		assertEquals(View.GONE, host.footer().getVisibility());
	}

	@Test
	public void reloadViewShowsWithoutServerAndReloadsOnTap() throws Exception {
		// The port is kept so that a server restarted on it matches the address the app already
		// holds.
		int port = host.server.getPort();
		host.server.stop();
		host.launch();
		View reload = host.tab.findViewById(R.id.include_empty_layout);
		AppHost.waitFor("the reload view", () -> AppHost.shown(reload));
		assertFalse(AppHost.shown(host.list()));
		// Restarted before the tap, so the reload reaches a live server.
		StubServer restarted = new StubServer(port, new File("stubs/data"));
		try {
			reload.performClick();
			host.waitForRows(10);
			assertTrue(AppHost.shown(host.list()));
			assertFalse(AppHost.shown(reload));
		} finally {
			restarted.stop();
		}
	}

	@Test
	public void unreadableAnswerShowsTheReloadView() {
		// Set after the constructor and before launch; the trailing ? turns whatever the app
		// appends into a query on a path whose answer is not the list data.
		System.setProperty("jokeeveryday.server", host.server.getUrl() + "/items.tsv?");
		host.launch();
		AppHost.waitFor("the reload view", () -> AppHost.shown(host.tab.findViewById(R.id.include_empty_layout)));
		// The failure must also close the loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void reusedRowKeepsItsOwnItemWhenAnEarlierPictureArrives() throws Exception {
		host.launch();
		host.waitForRows(10);
		String url = host.server.getUrl() + "/pics/p1.png";
		// A picture item with id 9 whose thumbnail comes from the stub.
		QuishiMsgItem picture = new Gson().fromJson("{\"id\":\"9\",\"thumbnail_url\":\"" + url + "\"}", QuishiMsgItem.class);
		LedouMsgAdapter adapter = new LedouMsgAdapter(host.tab, Arrays.asList(picture, host.item(0)));
		View row = adapter.getView(0, null, host.list());
		// The row built for the picture is reused for the text item before the picture arrives;
		// the late picture must not show in it.
		adapter.getView(1, row, host.list());
		AppHost.waitFor("the picture", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty());
		// Gives the loader time to post its display step, then runs the looper so that step takes
		// effect.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, row.findViewById(R.id.msg_img).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.progress_layout).getVisibility());
	}

	@Test
	public void pictureTabShowsThumbnailsAndTheDailyBanner() {
		host.launch();
		host.openPictureTab();
		// After switching to the picture tab, its title button is white and the other title button
		// is 0xffe53736.
		assertEquals(0xffffffff, ((TextView) host.main.findViewById(R.id.btn_title_new)).getCurrentTextColor());
		assertEquals(0xffe53736, ((TextView) host.main.findViewById(R.id.btn_title_good)).getCurrentTextColor());
		assertTrue(AppHost.shown(host.row(0).findViewById(R.id.banner_layout)));
		ImageView thumb = (ImageView) host.row(1).findViewById(R.id.msg_img);
		AppHost.waitFor("a thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable);
		AppHost.waitFor("the gif's play button", () -> AppHost.shown(host.row(2).findViewById(R.id.btn_play)));
		host.row(0).findViewById(R.id.banner_close).performClick();
		// Closing the banner removes its row, so five rows become four, and stores a positive
		// banner_time.
		host.waitForRows(4);
		assertFalse(AppHost.shown(host.row(0).findViewById(R.id.banner_layout)));
		assertTrue(DataUtil.readSPLong(host.main, "banner_time") > 0);
	}

	@Test
	public void topButtonBringsTheListBackToItsTop() {
		host.launch();
		host.waitForRows(10);
		host.list().setSelection(8);
		// setSelection takes effect on layout, which the looper runs during the wait.
		AppHost.waitFor("the list to scroll", () -> host.list().getFirstVisiblePosition() > 0);
		host.main.findViewById(R.id.btn_top).performClick();
		AppHost.waitFor("the top", () -> host.list().getFirstVisiblePosition() == 0);
	}

	@Test
	public void backKeyAsksAndConfirmCloses() {
		host.launch();
		// Only a down event is sent; the dialog is expected to appear on it.
		host.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("the app to close", () -> host.main.isFinishing());
	}
}
