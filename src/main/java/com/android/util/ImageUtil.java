/*
 * Downloads images into separate external-storage directories for message images and for each ad
 * mode, saving each one under the MD5 of its URL. downloadImgIfNotExists is the entry point: it
 * checks isImgDownloaded, clears older files with deleteCache, then fetches with downloadImg.
 * downloadImg writes to a temporary name and renames the file once the copy ends. getAdImageDir
 * maps an ad mode to its directory, and getLaunchImgUri applies the same MD5 naming to a stored
 * item's image URL to find its file URI.
 */
package com.android.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.jokeeveryday.bean.QuishiMsgItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageUtil {
	private static String DIR_MSG_IMAGE = "/ledou/image/msg";
	private static String DIR_LAUNCH_IMAGE = "/ledou/image/launch";
	private static String DIR_PAGE_IMAGE = "/ledou/image/page";

	/**
	 * Returns true when the directory ends up matching the URL. An empty URL clears the directory,
	 * and an existing file skips the download; otherwise old files are removed first and
	 * downloadImg's result is returned. A null directory gives false.
	 */
	public static boolean downloadImgIfNotExists(String url, File targetDir) {
		boolean result = false;
		if (null == targetDir) {
			L.e("targetDir is null, return");
		} else if (TextUtils.isEmpty(url)) {
			deleteCache(targetDir);
			result = true;
		} else {
			boolean isDownloaded = isImgDownloaded(url, targetDir);
			if (isDownloaded) {
				L.d("ad image already exists, return");
				result = true;
			} else {
				deleteCache(targetDir);
				result = downloadImg(url, targetDir);
			}
		}
		return result;
	}

	private static boolean downloadImg(String url, File targetDir) {
		boolean result = false;
		final String methodTag = "downloadImg()";
		// Nothing is fetched unless external storage is mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			L.e(methodTag + "--no sdcard, return");
		} else if (null == url || null == targetDir) {
			L.e(methodTag + "--null url or null targetDir, return");
		} else {
			L.d(methodTag + "--url=" + url);
			HttpGet get = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse resp = client.execute(get);
				int code = resp.getStatusLine().getStatusCode();
				L.d(methodTag + "--url=" + url + ", response code=" + code);
				if (code == 200) {
					HttpEntity entity = resp.getEntity();
					if (null != entity) {
						InputStream ins = null;
						BufferedInputStream bis = null;
						BufferedOutputStream bos = null;

						try {
							ins = entity.getContent();
							String fileName = Md5Util.getMD5(url);
							// Data goes to "<md5>_tmp" and is renamed to "<md5>" only after the
							// copy finishes, so isImgDownloaded, which looks for the final name,
							// never sees a partial image.
							File file = new File(targetDir, fileName + "_tmp");
							File finalFile = new File(targetDir, fileName);
							// Also true when the temp file already exists; it is then overwritten.
							boolean b = ImageUtil
									.createNewFileAndParentDir(file);
							if (!b) {
								L.e(methodTag + "--create file failed--url="
										+ url + ", fileName=" + fileName);
							} else {
								bis = new BufferedInputStream(ins);
								bos = new BufferedOutputStream(
										new FileOutputStream(file));
								int len = 0;
								byte[] buf = new byte[2048];
								int size = 0;
								while (true) {
									len = bis.read(buf);
									if (len == -1) {
										break;
									}
									size += len;
									bos.write(buf, 0, len);
								}
								L.d(methodTag + "--size=" + size + "--url="
										+ url + ", fileName=" + fileName);
								bos.flush();
								if (null != bis) {
									bis.close();
								}
								bos.flush();
								if (file.exists()) {
									file.renameTo(finalFile);
								}
								result = true;
							}
						} catch (Exception e) {
							L.e(methodTag + "===url=" + url + ", exception="
									+ e.toString());
						} finally {
							if (null != ins) {
								ins.close();
							}
							if (null != bis) {
								bis.close();
							}
							if (null != bos) {

								bos.close();
							}
							// Reads off any remaining content so the connection can be released.
							entity.consumeContent();
						}
					}
				}
			} catch (Exception e) {
				L.e(methodTag + "========url=" + url + ", exception="
						+ e.toString());
				result = false;
			} finally {
				// Aborting in finally releases the connection on every branch, including non-200
				// responses whose body was never read.
				get.abort();
			}
		}
		return result;
	}

	/**
	 * Removes only plain files directly inside the directory; subdirectories and their contents
	 * stay, and a missing directory is ignored.
	 */
	private static void deleteCache(File targetDir) {
		if (null != targetDir && targetDir.exists()) {
			File[] files = targetDir.listFiles();
			if (null != files) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						files[i].delete();
					}
				}
			}
		}
	}

	public static File getImgCacheDir() {
		return Environment.getExternalStoragePublicDirectory(DIR_MSG_IMAGE);
	}

	/**
	 * Mode 2 is the launch-image directory and mode 3 the page-image directory; any other mode
	 * gives null.
	 */
	public static File getAdImageDir(int adMode) {
		File file = null;
		if (adMode == 2) {
			file = Environment.getExternalStoragePublicDirectory(DIR_LAUNCH_IMAGE);
		} else if (adMode == 3) {
			file = Environment.getExternalStoragePublicDirectory(DIR_PAGE_IMAGE);
		} else {
			file = null;
		}
		return file;
	}

	/**
	 * Checks only that a file named after the URL's MD5 exists; an empty URL or a null directory
	 * gives false.
	 */
	public static boolean isImgDownloaded(String url, File targetDir) {
		boolean result = false;
		String fileName = getFileNameFromUrl(url);
		if (fileName != null) {
			if (null != targetDir) {
				File file = new File(targetDir, fileName);
				if (file.exists()) {
					result = true;
				}
			}
		}
		return result;
	}

	private static String getFileNameFromUrl(String url) {
		return TextUtils.isEmpty(url) ? null : Md5Util.getMD5(url);
	}

	public static String getLaunchImgUri(Context context, int adMode) {
		String uri = null;
		QuishiMsgItem item = DataUtil.getQuishiMsgItem(context, adMode);
		if (null != item && null != item.getUrl_img()) {
			String fileName = Md5Util.getMD5(item.getUrl_img());
			File file = new File(getAdImageDir(adMode), fileName);
			if (file.exists()) {
				String path = file.getAbsolutePath();
				uri = "file://" + path;
			}
		}
		return uri;
	}

	/**
	 * True when the file already existed or was just created and its parent is present; false if
	 * the directory or the file could not be made.
	 */
	public static boolean createNewFileAndParentDir(File file) {
		boolean b = createParentDir(file);
		if (b && !file.exists()) {
			try {
				b = file.createNewFile();
			} catch (IOException e) {
				L.e(e.toString());
				b = false;
			}
		}
		return b;
	}

	/**
	 * False only when a missing parent directory could not be created; an existing file or parent
	 * gives true without creating anything.
	 */
	public static boolean createParentDir(File file) {
		boolean b = true;
		if (!file.exists()) {
			File dir = file.getParentFile();
			if (!dir.exists()) {
				b = dir.mkdirs();
				L.d("createParentDir.dir = " + dir + ", isMkdirs = " + b);
			}
		}
		return b;
	}
}
