/*
 * Picture tab: a LedouActivity reporting picTag and requesting content type "2".
 */
package com.android.jokeeveryday.activites;

public class PicsActivity extends LedouActivity {

	@Override
	public String getTag() {
		return MainActivity.picTag;
	}

	@Override
	protected String getRequestType() {
		return "2";
	}

}
