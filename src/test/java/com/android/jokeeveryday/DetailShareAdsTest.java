/*
 * Robolectric tests for the picture detail screen, the comment and share popups, the timed page
 * ad, the banner ad's download and the launcher shortcut, each run against a fresh AppHost and
 * stub server. Robolectric records started activities instead of starting them, so the tests read
 * the intents back from the shadow application and build the activities by hand. Popups and
 * dialogs are found through the latest ones Robolectric saw, so each check only sees what its own
 * taps produced.
 */
package com.android.jokeeveryday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.common.view.MyListView;
import com.android.common.view.dialog.PagerAdDialog;
import com.android.jokeeveryday.activites.ImageDetailActivity;
import com.android.jokeeveryday.activites.MainActivity;
import com.android.util.AndroidUtil;
import com.android.util.DataUtil;
import com.android.util.ImageUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class DetailShareAdsTest {
	/**
	 * Built fresh for each test; tearDown closes it so the server and the static caches do not
	 * carry over into the next test.
	 */
	private AppHost host;
	private Application app;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		host.close();
	}

	private PopupWindow popup() {
		// Latest popup shown anywhere in the app; null until one has been shown.
		return shadowOf(app).getLatestPopupWindow();
	}

	private ImageDetailActivity openDetail(View tapped) {
		tapped.performClick();
		// The click only records the start; getNextStartedActivity also removes it from the queue,
		// so a second openDetail reads the next intent.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the recorded intent, so the detail gets the same extras the row sent.
		return Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
	}

	@Test
	public void pictureOpensInTheDetailAndATapClosesIt() {
		host.launch();
		host.openPictureTab();
		// Row 1 is the first picture; row 0 on the picture tab is the banner.
		ImageDetailActivity detail = openDetail(host.row(1).findViewById(R.id.msg_img));
		ImageView image = (ImageView) detail.findViewById(R.id.image_gif);
		AppHost.waitFor("the picture", () -> image.getVisibility() == View.VISIBLE);
		// The full picture must have replaced any placeholder, checked by its decoded width of
		// 480.
		assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, detail.findViewById(R.id.loading_layout).getVisibility());
		long t = SystemClock.uptimeMillis();
		float x = image.getWidth() / 2f;
		float y = image.getHeight() / 2f;
		// A down and an up at the centre, 50 ms apart, form a tap; the test expects the tap to
		// finish the detail.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.waitFor("the detail to close", detail::isFinishing);
	}

	@Test
	public void gifIsFetchedOnceAndShown() {
		host.launch();
		host.openPictureTab();
		View play = host.row(2).findViewById(R.id.btn_play);
		// The play button is not shown when the row first appears, so the test waits for it before
		// tapping.
		AppHost.waitFor("the play button", () -> AppHost.shown(play));
		ImageDetailActivity detail = openDetail(play);
		ImageView image = (ImageView) detail.findViewById(R.id.image_gif);
		AppHost.waitFor("the gif", () -> image.getDrawable() instanceof GifDrawable);
		assertTrue(image.isShown());
		// Request count before the second open; it must not grow, because the second open has to
		// be answered without fetching the gif again.
		int fetches = host.server.getLog().size();
		ImageDetailActivity again = openDetail(play);
		assertTrue(((ImageView) again.findViewById(R.id.image_gif)).getDrawable() instanceof GifDrawable);
		assertEquals(fetches, host.server.getLog().size());
	}

	@Test
	public void detailWithoutUriClosesAtOnce() {
		// Built with no intent and so with no picture address, the detail finishes during setup.
		assertTrue(Robolectric.buildActivity(ImageDetailActivity.class).setup().get().isFinishing());
	}

	@Test
	public void commentsOpenFromARowAndLoadTheirNextPage() throws Exception {
		host.launch();
		host.waitForRows(10);
		host.row(2).findViewById(R.id.comment_btn).performClick();
		// A tap on row 2's comment button must open no popup, while the tap on row 0 below does.
		assertNull(popup());
		host.row(0).findViewById(R.id.comment_btn).performClick();
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		assertTrue(host.main.findViewById(R.id.mengban).isShown());
		MyListView comments = (MyListView) popup.getContentView().findViewById(R.id.list_view_comment);
		// getCount includes the list's header and footer views along with the comments.
		AppHost.waitFor("the first page", () -> comments.getCount() == 11);
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.loading_layout).getVisibility());
		// Position 10 is the last of the 11 adapter entries, the footer; clicking it asks for the
		// next page.
		View footer = comments.getAdapter().getView(10, null, comments);
		footer.performClick();
		AppHost.waitFor("the second page", () -> comments.getCount() == 14);
		// After the second page, the footer content is hidden, which the test takes as no further
		// pages.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		popup.getContentView().findViewById(R.id.share_cancel).performClick();
		assertFalse(popup.isShowing());
		assertFalse(host.main.findViewById(R.id.mengban).isShown());
		// Opening comments for row 1 brings back the same popup and the same comments list.
		host.row(1).findViewById(R.id.comment_btn).performClick();
		assertTrue(popup.isShowing());
		// Without running the main looper, the reply reaches the listener; the list the tap
		// cleared may change only on the main thread.
		String asked = "GET /android/comment/comment.jsp?aid=" + host.item(1).getId() + "&page=1";
		// Polls the stub's log for up to 20 seconds (2000 × 10 ms) of real time until row 1's
		// first-page request has arrived, without running the looper.
		for (int i = 0; i < 2000 && !host.server.getLog().contains(asked); i++) {
			Thread.sleep(10);
		}
		// Extra real time for the reply to reach the listener off the main thread.
		Thread.sleep(500);
		// Still one entry after the reply arrived, because nothing queued on the main looper has
		// run yet.
		assertEquals(1, comments.getAdapter().getCount());
		// Once the looper runs, row 1's comments fill the list.
		AppHost.waitFor("the other item's comments", () -> comments.getCount() == 3);
	}

	private Intent shareTo(View shareButton, int target) {
		// Registers the target package so the app finds it installed and sends its share intent
		// there.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weChat);
		shareButton.performClick();
		AppHost.waitFor("the share popup", () -> popup() != null && popup().isShowing());
		popup().getContentView().findViewById(target).performClick();
		// Choosing a target closes the popup before the intent is inspected.
		assertFalse(popup().isShowing());
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		return sent;
	}

	@Test
	public void jokeIsSharedToAWeChatChat() {
		host.launch();
		host.waitForRows(10);
		Intent sent = shareTo(host.row(0).findViewById(R.id.share_btn), R.id.share_weixin);
		// A text share carries the joke's content, the same text that row 0 shows.
		assertEquals("朋友让我讲个笑话，我说我的工资，他笑了半天。", sent.getStringExtra("_wxtextobject_text"));
		// Scene 0 here and scene 1 in the picture test tell the two share targets apart.
		assertEquals(0, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
	}

	@Test
	public void pictureIsSharedToTheTimeline() {
		host.launch();
		host.openPictureTab();
		Intent sent = shareTo(host.row(1).findViewById(R.id.share_btn), R.id.share_weixin_timeline);
		assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		// A picture share carries the image bytes and a thumbnail instead of text.
		assertNotNull(sent.getByteArrayExtra("_wximageobject_imageData"));
		assertNotNull(sent.getByteArrayExtra("_wxobject_thumbdata"));
	}

	@Test
	public void pageAdShowsAfterFiveMinutesOnceADay() {
		host.launch();
		// Waits until ImageUtil returns a picture for index 3, before the clock is moved.
		AppHost.waitFor("the page ad's picture", () -> ImageUtil.getLaunchImgUri(host.main, 3) != null);
		// Five minutes of looper time in one step, enough for the delayed ad to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PagerAdDialog && dialog.isShowing());
		assertNotNull(((ImageView) dialog.findViewById(R.id.page_img)).getDrawable());
		dialog.findViewById(R.id.page_close).performClick();
		assertFalse(dialog.isShowing());
		// Closing stores a positive page_time, which the second launch below is measured against.
		assertTrue(DataUtil.readSPLong(host.main, "page_time") > 0);
		assertNotNull(ImageUtil.getLaunchImgUri(host.main, 2));
		// A second MainActivity on the same day plus six more minutes shows no new dialog: the
		// latest dialog is still the one closed above.
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void pageAdIsNotShownOnceTheAppIsClosed() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.waitFor("the page ad's picture", () -> ImageUtil.getLaunchImgUri(main.get(), 3) != null);
		// The activity is destroyed before the five minutes pass, so no dialog may appear and
		// page_time keeps the -1 that the read returns.
		main.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(-1, DataUtil.readSPLong(app, "page_time"));
	}

	@Test
	public void bannerTapDownloadsTheAppWithNotificationsAndAnInstallPrompt() throws Exception {
		host.launch();
		host.openPictureTab();
		// The banner the stub sends is of the download kind, unlike the ad_type 2 banner stored in
		// the next test.
		host.row(0).findViewById(R.id.banner_img).performClick();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// peek leaves the intent in the queue, so getNextStartedActivity below can still take it.
		AppHost.waitFor("the install prompt", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The saved file must match the stub's apk byte for byte and sit directly in the external
		// storage root.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/apk/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(Environment.getExternalStorageDirectory(), apk.getParentFile());
		// 904 is both the notification id here and the ad in the click report below; the wait
		// checks the done text, not just that the notification exists.
		AppHost.waitFor("the done notification", () -> shadowOf(nm).getNotification(904) != null
				&& "下载完成,点击安装".equals(shadowOf(nm).getNotification(904).extras.getString(Notification.EXTRA_TEXT)));
		assertNotNull(shadowOf(nm).getNotification(904).contentIntent);
		AppHost.waitFor("the click report", () -> host.server.getLog().contains("GET /click?ad=904"));
		// After the download, the banner row is gone: five rows become four.
		host.waitForRows(4);
	}

	@Test
	public void bannerOfTheBrowserKindOpensTheBrowser() {
		host.launch();
		AppHost.waitFor("the banner ad", () -> !DataUtil.readSPStr(host.main, "banner_info").isEmpty());
		// Overwrites the stored banner with an ad_type 2 one before the picture tab is first built
		// and reads it.
		DataUtil.saveSPStr(host.main, "banner_info", "{\"url_img\":\"" + host.server.getUrl()
				+ "/pics/banner.png\",\"ad_type\":2,\"url_download\":\"http://ads.example/app\"}");
		host.main.findViewById(R.id.btn_title_new).performClick();
		host.waitForRows(5);
		host.row(0).findViewById(R.id.banner_img).performClick();
		// The browser kind starts a VIEW intent on url_download instead of downloading anything.
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ads.example/app", browser.getDataString());
	}

	@Test
	public void shortcutIsAskedForOncePerTitle() {
		// Called on the application with no activity; the wait below covers the icon being fetched
		// from the stub before the broadcast goes out.
		AndroidUtil.addShortCut(app, "每日笑话", host.server.getUrl() + "/pics/icon.png", "http://ads.example/");
		AppHost.waitFor("the shortcut", () -> shadowOf(app).getBroadcastIntents().size() == 1);
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("每日笑话", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://ads.example/", open.getDataString());
		// The same title a second time sends nothing: after a second of looper time the broadcast
		// list still holds one intent.
		AndroidUtil.addShortCut(app, "每日笑话", host.server.getUrl() + "/pics/icon.png", "http://ads.example/");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		assertEquals(1, all.size());
	}
}
