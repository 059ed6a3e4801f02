/*
 * Starts the stub server and the app, then waits for the text tab's first page. It prints each
 * visible joke row and saves the rendered main window as a PNG. Nothing is asserted beyond the
 * wait.
 */
package com.android.jokeeveryday;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (mvn test -Dtest=StartApp): the stub server, then MainActivity, until the
 * text tab shows its first page; prints the rows shown and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		System.out.println("StartApp: server " + host.server.getUrl());
		host.launch();
		// Any row ends the wait; 20 seconds without one fail the run.
		AppHost.waitFor("the first page", () -> host.rowCount() > 0);
		for (int i = 0; i < host.list().getChildCount(); i++) {
			View row = host.list().getChildAt(i);
			// Only children that contain item_layout are joke rows; the list's other children are
			// skipped.
			if (row.findViewById(R.id.item_layout) != null) {
				System.out.println("StartApp row: " + text(row, R.id.author_name) + " | " + text(row, R.id.release_time)
						+ " | " + text(row, R.id.msg_title_text) + " | " + text(row, R.id.msg_content_text)
						+ " | 赞 " + text(row, R.id.mark_count) + " | 评论 " + text(row, R.id.comment_count));
			}
		}
		View screen = host.main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a width or height of 0 would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, as it does in a Maven build.
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("StartApp: " + host.rowCount() + " rows, screen in target/screen.png");
		host.close();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
