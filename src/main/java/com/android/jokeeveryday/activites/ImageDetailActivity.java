/*
 * Shows one image full-screen with pinch zoom and closes on a tap. The "uri" extra is required.
 * When the "gif" extra is 1, the image is decoded as a GIF from a cache file named after "id", and
 * that file is first downloaded on a worker thread if absent. Any other image is loaded as a
 * bitmap through the shared ImageLoader. Both paths keep the loading layout showing a percentage
 * until the image is set, then hide it and refresh the zoom attacher.
 */
package com.android.jokeeveryday.activites;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jokeeveryday.R;
import com.android.util.L;
import com.android.util.StringUtil;
import com.android.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailActivity extends Activity {
	private ImageView mImageView;
	private View loading_layout;
	private TextView loading_txt;
	private PhotoViewAttacher mAttacher;
	String uri;
	String thumbnail_url;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		mImageView = (ImageView) findViewById(R.id.image_gif);
		loading_layout = findViewById(R.id.loading_layout);
		loading_txt = (TextView) findViewById(R.id.loading_txt);
		uri = getIntent().getStringExtra("uri");
		thumbnail_url = getIntent().getStringExtra("thumbnail_url");
		id = getIntent().getStringExtra("id");
		// Without an id, the current time in milliseconds names the cache file, so such a launch
		// never matches an earlier cached GIF.
		if(StringUtil.isEmpty(id)) {
			id = System.currentTimeMillis() + "";
		}
		// A blank or missing uri closes the screen before any loader is set up.
		if (uri == null || uri.trim().length() == 0) {
			finish();
			return;
		}
		L.e("--ImageDetailActivity--uri=" + uri);
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
		// Created on the main thread, so runnables posted from the download thread update the
		// views there.
		final Handler handler = new Handler();
		int isgif = getIntent().getIntExtra("gif", 0);
		if (isgif == 1) {
			File cacheDir = StorageUtils.getCacheDirectory(ImageDetailActivity.this);
			// Example: id "42" gives "<cache dir>/.gif_42", the one path used by both the cache
			// check and the download.
			final String path = cacheDir.getPath() + File.separator + ".gif_" + id;
			File file = new File(path);

			if (file.exists()) {
				try {
					GifDrawable gifFromFile = new GifDrawable(path);
					mImageView.setImageDrawable(gifFromFile);
					loading_layout.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					// The attacher must be told that the drawable changed so it recomputes its
					// zoom bounds for the new image.
					mAttacher.update();
					return;
				} catch (IOException e) {
					// A cached file that fails to decode falls through to a fresh download into
					// the same path.
					e.printStackTrace();
				}
			}
			new Thread() {
				public void run() {
					HttpUtil.DownloadListener<File> downloadListener = new HttpUtil.DownloadListener<File>() {
						@Override
						public void onOk(String url, String path, File data) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										// Decodes from the path the listener reports, which
										// shadows the outer path variable.
										GifDrawable gifFromFile = new GifDrawable(path);
										mImageView.setImageDrawable(gifFromFile);
										loading_layout.setVisibility(View.GONE);
										mImageView.setVisibility(View.VISIBLE);
										mAttacher.update();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							});
						}

						@Override
						public void load(long progress, File data) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The progress value is appended as given, followed by a
									// percent sign.
									loading_txt.setText("正在载入,请稍候..." + progress + "%");
								}
							});
						}
					};
					HttpUtil.downloadFile(null, uri, path, downloadListener);
				}
			}.start();

		} else {
			ImageLoader.getInstance().loadImage(uri, null, null, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mImageView.setImageBitmap(loadedImage);
					loading_layout.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mAttacher.update();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// The 100.0F makes the division floating-point, so 512 of 2048 gives 25, and a
					// total of 0 does not throw.
					int percent = Math.round(100.0F * current / total);
					loading_txt.setText("正在载入,请稍候..." + percent + "%");
				}
			});
		}

	}

}
