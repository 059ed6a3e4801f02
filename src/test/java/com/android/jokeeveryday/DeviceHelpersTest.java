/*
 * Robolectric tests of small device helpers: typed settings, the channel read from manifest
 * metadata, the dated debug log file, and the connectivity receiver's register cycle. They run on
 * the shared Robolectric application and need no server.
 */
package com.android.jokeeveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.android.util.AndroidUtil;
import com.android.util.DebugManager;
import com.android.util.http.net.ConnectedReceiver;
import com.android.util.http.net.ConnectionListener;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void savedIntReadsBackAsAnInt() {
		AndroidUtil.config_put(app, "count", 3);
		// The default 0 would come back if the key were missing, so reading 3 shows the int was
		// stored and read as an int.
		assertEquals(3, AndroidUtil.config_get(app, "count", 0));
	}

	@Test
	public void channelIsEmptyWhenTheManifestNamesNone() {
		Bundle metaData = new Bundle();
		metaData.putString("OTHER", "x");
		// The bundle is installed by reference, so the put on the next lines is seen by the second
		// getTag without installing it again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		// Metadata without UMENG_CHANNEL gives the empty string, not null.
		assertEquals("", AndroidUtil.getTag(app));
		metaData.putString("UMENG_CHANNEL", "market");
		assertEquals("market", AndroidUtil.getTag(app));
	}

	@Test
	public void debugLogIsWrittenUnderTheStorageRoot() throws Exception {
		DebugManager.println("tag", "word");
		// The file name is today's date in yyyyMMdd form under log/ in the storage root.
		File log = new File(Environment.getExternalStorageDirectory(), "log/" + new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()) + ".txt");
		// Decoded as GBK; the line holds the tag, a space, the text and a newline.
		assertTrue(new String(Files.readAllBytes(log.toPath()), Charset.forName("GBK")).contains("tag word\n"));
	}

	@Test
	public void networkFeatureStartedAgainAfterDestroyStillHearsBroadcasts() {
		List<Intent> heard = new ArrayList<Intent>();
		ConnectedReceiver receiver = ConnectedReceiver.getInstance(app);
		receiver.setConnectionListener(new ConnectionListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		});
		receiver.startUsingNetworkFeature();
		receiver.destroy();
		// Starting again after destroy must register anew: exactly one broadcast is heard, not
		// zero and not two.
		receiver.startUsingNetworkFeature();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper, so it is run before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, heard.size());
		receiver.destroy();
	}
}
