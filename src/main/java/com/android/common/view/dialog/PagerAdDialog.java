/*
 * Shows one image from a URI string in a dialog with the given theme; the close button dismisses
 * it.
 */
package com.android.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.jokeeveryday.R;

/**
 * The page ad: the cached picture at imgUri, closed by its close button.
 */
public class PagerAdDialog extends Dialog {
	private String imgUri;

	public PagerAdDialog(Context context, int theme, String imgUri) {
		super(context, theme);
		this.imgUri = imgUri;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_ad_dialog);
		((ImageView) findViewById(R.id.page_img)).setImageURI(Uri.parse(imgUri));
		findViewById(R.id.page_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
