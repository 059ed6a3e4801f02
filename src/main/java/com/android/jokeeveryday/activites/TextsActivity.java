/*
 * Text tab: a LedouActivity reporting textTag and requesting content type "1".
 */
package com.android.jokeeveryday.activites;

public class TextsActivity extends LedouActivity {

	@Override
	public String getTag() {
		return MainActivity.textTag;
	}

	@Override
	protected String getRequestType() {
		return "1";
	}

}
