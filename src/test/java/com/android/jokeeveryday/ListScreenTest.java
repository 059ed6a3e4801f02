package com.android.jokeeveryday;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	@Test
	public void textTabShowsTheFirstPage() {
		host.launch();
		host.waitForRows(10);
		View row = host.list().getChildAt(1);
		assertEquals("小郑", ((TextView) row.findViewById(R.id.author_name)).getText().toString());
	}
}
