/*
 * Static helpers over Android system services: preferences, package queries, notifications,
 * install and uninstall intents, wake lock, network state, screen size and toasts. All members are
 * static, and the only shared state is the class-wide wake lock and a cached root-check result.
 * The wake lock is guarded by synchronized acquire and release methods. Values written by
 * config_put live in the private preferences file "spt" and are read back by the matching
 * config_get overload, while addShortCut keeps its last title in the default preferences instead.
 * Both public showNotify variants funnel into the private nine-argument showNotify, which builds
 * and posts the notification.
 */
package com.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.jokeeveryday.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.reflect.Field;

public class AndroidUtil {
	/**
	 * Name of the private preferences file used by every config_put and config_get overload; it is
	 * separate from the default preferences that addShortCut uses.
	 */
	private static final String shared_preference_tag = "spt";
	/**
	 * Single process-wide wake lock; it is set by acquireWakeLock and cleared only after
	 * releaseWakeLock releases a lock that was still held.
	 */
	private static PowerManager.WakeLock wakeLock;
	private static final int kSystemRootStateUnknown = -1;
	private static final int kSystemRootStateDisable = 0;
	private static final int kSystemRootStateEnable = 1;
	/**
	 * Starts unknown, so the first isRootSystem call probes the file system; after that the stored
	 * enable or disable value is returned without probing again.
	 */
	private static int systemRootState = kSystemRootStateUnknown;

	/**
	 * Loads the icon asynchronously and, when loading completes, adds a home-screen shortcut
	 * unless the stored shortcutName already equals title. The shared ImageLoader is
	 * initialised here when it is not yet. Failures before loading starts are only printed.
	 */
	public static void addShortCut(final Context ctx,final String title,final  String icon,final String url) {
		try {
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(ctx).defaultDisplayImageOptions(options).build();
			imageLoader.init(configuration);
			imageLoader.loadImage(icon, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// A null bitmap from the loader is replaced with the bundled R.drawable.icon
					// so the shortcut still gets an image.
					if(loadedImage==null){
						loadedImage = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon);
					}
					SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
					// Comparing against the last stored title stops a repeat call with the same
					// title from adding the shortcut twice; a different title adds a new one and
					// then replaces the stored name.
					String shortcutName = defaultSharedPreferences.getString("shortcutName", "");
					if(!shortcutName.equals(title)){
						ShortCutUtils.addShortcut(ctx, loadedImage, title, url);
						defaultSharedPreferences.edit().putString("shortcutName", title).commit();
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a copy scaled by the same factor on both axes with filtering, e.g. scale 0.5 turns
	 * 200x100 into 100x50; if createBitmap throws any exception or error, such as running out of
	 * memory, the original src is returned unchanged.
	 */
	public static Bitmap scaleImage(Bitmap src, float scale) {
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		Bitmap bmp = src;
		try {
			bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		} catch (Exception e) {
		} catch (Error e) {
		}
		return bmp;
	}

	/**
	 * The su probe runs at most once per process: the first call checks five common binary
	 * directories and caches the answer in systemRootState, so later calls return that answer even
	 * if the file system changes.
	 */
	public static boolean isRootSystem() {
		if (systemRootState == kSystemRootStateEnable) {
			return true;
		}
		if (systemRootState == kSystemRootStateDisable) {
			return false;
		}
		// 常见linux系统
		String[] kSuSearchPaths = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
		try {
			// 判断部分常用地方是否有su文件
			for (int i = 0; i < kSuSearchPaths.length; i++) {
				String filePath = kSuSearchPaths[i] + "su";
				File file = new File(filePath);
				if (file != null && file.exists()) {
					systemRootState = kSystemRootStateEnable;
					return true;
				}
			}
		} catch (Exception e) {
		}
		systemRootState = kSystemRootStateDisable;
		return false;
	}

	/**
	 * 获得版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 when the package lookup fails, so callers get 0 rather than an exception.
		int versionCode = 0;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是你当前类的包名，0代表的是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz"; null, empty or dot-free
	 * input gives an empty string, and so does a trailing dot ("a." gives "").
	 */
	public static String getFileExtension(String url) {
		if (url != null && url.length() > 0) {
			int dotPos = url.lastIndexOf('.');
			if (dotPos >= 0) {
				return url.substring(dotPos + 1);
			}
		}
		return "";
	}

	/**
	 * 保存
	 * 
	 * @param ctx
	 * @param key
	 * @param val
	 */
	public static void config_put(Context ctx, String key, int val) {
		// commit writes synchronously before returning; all overloads share one file, so a key
		// should keep one type, because reading it back with a getter of another type throws
		// ClassCastException.
		ctx.getSharedPreferences(shared_preference_tag, Context.MODE_PRIVATE).edit().putInt(key, val).commit();
	}

	public static void config_put(Context ctx, String key, boolean val) {
		ctx.getSharedPreferences(shared_preference_tag, Context.MODE_PRIVATE).edit().putBoolean(key, val).commit();
	}

	public static void config_put(Context ctx, String key, String val) {
		ctx.getSharedPreferences(shared_preference_tag, Context.MODE_PRIVATE).edit().putString(key, val).commit();
	}

	public static void config_put(Context ctx, String key, float val) {
		ctx.getSharedPreferences(shared_preference_tag, Context.MODE_PRIVATE).edit().putFloat(key, val).commit();
	}

	public static void config_put(Context ctx, String key, long val) {
		ctx.getSharedPreferences(shared_preference_tag, Context.MODE_PRIVATE).edit().putLong(key, val).commit();
	}

	/**
	 * 读取
	 * 
	 * @param ctx
	 * @param key
	 * @param dftval
	 * @return
	 */
	public static boolean config_get(Context ctx, String key, boolean dftval) {
		// dftval is returned when the key is absent from the "spt" file.
		return ctx.getSharedPreferences(shared_preference_tag, Context.MODE_PRIVATE).getBoolean(key, dftval);
	}

	public static int config_get(Context ctx, String key, int dftval) {
		return ctx.getSharedPreferences(shared_preference_tag, Context.MODE_PRIVATE).getInt(key, dftval);
	}

	public static long config_get(Context ctx, String key, long dftval) {
		return ctx.getSharedPreferences(shared_preference_tag, Context.MODE_PRIVATE).getLong(key, dftval);
	}

	public static float config_get(Context ctx, String key, float dftval) {
		return ctx.getSharedPreferences(shared_preference_tag, Context.MODE_PRIVATE).getFloat(key, dftval);
	}

	public static String config_get(Context ctx, String key, String dftval) {
		return ctx.getSharedPreferences(shared_preference_tag, Context.MODE_PRIVATE).getString(key, dftval);
	}

	/**
	 * 获取手机imei
	 * 
	 * @param ctx
	 * @return
	 */
	public static final String getImei(final Context ctx) {
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever TelephonyManager reports as the device id; the call needs the
		// phone-state permission.
		return tm.getDeviceId();
	}

	/**
	 * 获取手机imsi
	 * 
	 * @param ctx
	 * @return
	 */
	public static final String getImsi(final Context ctx) {
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the subscriber id reported by TelephonyManager; it needs the same phone-state
		// permission as getImei.
		return tm.getSubscriberId();
	}

	/**
	 * 获取mac地址
	 * 
	 * @param instance
	 * @return
	 */
	public static String getMac(Context instance) {
		// Starts empty so that any exception or error while reaching the Wi-Fi service yields ""
		// instead of propagating.
		String macAddress = "";
		try {
			WifiManager wifiManager = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
		} catch (Exception e) {
		} catch (Error e) {
		}
		return macAddress;
	}

	/***
	 * 获取友盟的TAG
	 * 
	 * @param instance
	 * @return
	 */
	public static String getTag(Context instance) {
		try {
			// Reads the UMENG_CHANNEL meta-data entry from the manifest. Returns an empty string
			// when the package, its meta-data or that entry is missing.
			ApplicationInfo applicationInfo = instance.getPackageManager().getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.get("UMENG_CHANNEL") != null) {
				return applicationInfo.metaData.get("UMENG_CHANNEL").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	/**
	 * 打开应用程序
	 * 
	 * @param ctx
	 * @param package_name
	 */
	public static void openApp(Context ctx, String package_name) {
		// Does nothing when the package is not installed or has no launcher activity, since
		// getLaunchIntentForPackage then returns null.
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(package_name);
		if (intent != null) {
			// NEW_TASK lets a non-Activity context such as a service or the application start the
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}

	/**
	 * 取消全部通知
	 * 
	 * @param ctx
	 */
	public static void cancelNotifyAll(Context ctx) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted, not only those shown through showNotify.
		nm.cancelAll();
	}

	/**
	 * 取消指定通知
	 * 
	 * @param ctx
	 * @param id
	 *            通知id
	 */
	public static void cancelNotify(Context ctx, int id) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// id must match the id that was passed to showNotify for that notification.
		nm.cancel(id);
	}

	/**
	 * 无声通知
	 * 
	 * @param ctx
	 *            上下文
	 * @param id
	 *            通知id
	 * @param pendingIntent
	 *            通知启动对象
	 * @param title
	 *            标题
	 * @param text
	 *            内容
	 * @param icon_path
	 *            大图标的路径
	 * @param icon
	 *            图标
	 * @param can_cancel
	 *            是否可以取消
	 */
	public static void showNotifyMute(Context ctx, int id, PendingIntent pendingIntent, String title, String text, String icon_path, int icon, boolean can_cancel) {
		// Passes 0 as the defaults value, so no default sound, vibration or lights are added;
		// can_cancel true makes a tap dismiss the notification, false makes it ongoing so the user
		// cannot swipe it away.
		showNotify(ctx, id, pendingIntent, title, text, icon_path, icon, can_cancel ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_ONGOING_EVENT, 0);
	}

	/**
	 * 通知栏显示
	 * 
	 * @param ctx
	 *            上下文
	 * @param id
	 *            通知id
	 * @param pendingIntent
	 *            通知启动对象
	 * @param title
	 *            标题
	 * @param text
	 *            内容
	 * @param icon_path
	 *            大图标的路径
	 * @param icon
	 *            图标
	 * @param can_cancel
	 *            是否可以取消
	 */
	public static void showNotify(Context ctx, int id, PendingIntent pendingIntent, String title, String text, String icon_path, int icon, boolean can_cancel) {
		// Uses the same flag choice and defaults of 0 as showNotifyMute.
		showNotify(ctx, id, pendingIntent, title, text, icon_path, icon, can_cancel ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_ONGOING_EVENT, 0);
	}

	/**
	 * 显示通知
	 * 
	 * @param ctx
	 * @param id
	 * @param pendingIntent
	 * @param title
	 * @param text
	 * @param icon_path
	 * @param icon
	 * @param notifyflag
	 * @param notifydefault
	 */
	private static void showNotify(Context ctx, int id, PendingIntent pendingIntent, String title, String text, String icon_path, int icon, int notifyflag, int notifydefault) {
		// Any exception or error while building or posting is caught and logged through L.d, so a
		// notification failure never reaches the caller.
		try {
			// 获取通知管理器需要的对象
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// 系统低于Android v4.0使用的通知对象
			Notification notification = new Notification();
			// 设置通知图标，滚动时显示在最左侧
			notification.icon = icon;
			// 未指定时默认点击后自动取消
			if (notifyflag == 0) {
				notifyflag = Notification.FLAG_AUTO_CANCEL;
			}
			if (notifyflag != 0) {
				// OR-ing keeps any flag bits already set on the new Notification; a zero
				// notifyflag has just been turned into FLAG_AUTO_CANCEL above.
				notification.flags |= notifyflag;
			}
			// notifydefault selects which of the system default sound, vibration and lights are
			// used; 0 selects none of them.
			notification.defaults = notifydefault;
			// 设置标题、正文、启动通知后打开的界面
			notification.setLatestEventInfo(ctx, title, text, pendingIntent);
			// The large-icon step has its own try so that a missing or unreadable icon file still
			// lets the notification be posted afterwards.
			try {
				if (!StringUtil.isEmpty(icon_path)) {
					Bitmap b = BitmapFactory.decodeFile(icon_path);
					if (b != null) {
						try {
							// Reads the platform's internal id of the icon view in the standard
							// notification layout by reflection, then puts the decoded bitmap into
							// contentView at that id; any reflection failure is only printed.
							Class<?> r = Class.forName("com.android.internal.R$id");
							Field rs = r.getField("icon");
							if (rs != null) {
								int resId = (Integer) rs.get(null);
								if (resId > 0) {
									notification.contentView.setImageViewBitmap(resId, b);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				L.d(e.getMessage());
			}
			// 显示通知
			nm.notify(id, notification);
		} catch (Exception e) {
			L.d(e.getMessage());
		} catch (Error e) {
			L.d(e.getMessage());
		}
	}

	/**
	 * 安装软件
	 * 
	 * @param ctx
	 * @param path
	 */
	public static void install(Context ctx, String path) {
		try {
			// With ACTION_VIEW and the package-archive MIME type the system package installer
			// handles the file; failures, including no activity to handle the intent, are logged
			// and swallowed.
			Uri packageURI = Uri.fromFile(new File(path));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(packageURI, "application/vnd.android.package-archive");
			ctx.startActivity(intent);
		} catch (Exception e) {
			L.d(e.getMessage(), e);
		} catch (Error e) {
			L.d(e.getMessage(), e);
		}
	}

	public static void uninstall(Context ctx, String package_name) {
		try {
			// The package: URI tells ACTION_DELETE which installed app to remove; the system shows
			// its own confirmation screen to the user.
			Uri packageURI = Uri.parse("package:" + package_name);
			Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		} catch (Exception e) {
			L.d(e.getMessage(), e);
		} catch (Error e) {
			L.d(e.getMessage(), e);
		}
	}

	/**
	 * 检测是否有权限
	 * 
	 * @param ctx
	 * @param permission
	 * @return
	 */
	public static boolean havePermission(Context ctx, String permission) {
		try {
			// enforceCallingOrSelfPermission throws SecurityException when neither the caller nor
			// this app holds the permission, which is turned into false.
			ctx.enforceCallingOrSelfPermission(permission, null);
			return true;
		} catch (SecurityException e) {
			return false;
		}
	}

	/**
	 * 判断是否预装
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isRom(Context ctx) {
		boolean ret = false;
		try {
			PackageManager pkManager = ctx.getPackageManager();
			PackageInfo info = pkManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
			ApplicationInfo app = info.applicationInfo;
			// FLAG_SYSTEM is set for apps installed as part of the system image, so true means
			// this app is preinstalled; any lookup failure yields false.
			ret = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 检测软件是否安装
	 * 
	 * @param ctx
	 * @param packageName
	 * @return
	 */
	public static boolean checkApkExist(Context ctx, String packageName) {
		boolean ret = false;
		// When StringUtil.isEmpty reports the name as empty, no lookup is made and false is
		// returned.
		if (!StringUtil.isEmpty(packageName)) {
			try {
				// GET_UNINSTALLED_PACKAGES also matches apps removed with their data kept, so
				// those count as present; NameNotFoundException means absent.
				ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				ret = true;
			} catch (PackageManager.NameNotFoundException e) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * 获取唤醒锁
	 * 
	 * @param ctx
	 */
	public static final synchronized void acquireWakeLock(Context ctx) {
		// A new lock is created and acquired only when none is stored, so repeated calls keep one
		// partial lock (CPU stays on, screen may turn off) instead of stacking acquisitions.
		if (wakeLock == null) {
			PowerManager pManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
			wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LOCK");
			wakeLock.acquire();
		}
	}

	/**
	 * 取消锁
	 */
	public static final synchronized void releaseWakeLock() {
		try {
			// The lock is released only if it is still held, and the field is cleared only after
			// that release succeeds.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			L.d(e.getMessage(), e);
		}
	}

	/**
	 * 判断是否有网络
	 * 
	 * @param ctx
	 * @return
	 */
	public static final boolean isConnected(Context ctx) {
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Scans every network the manager reports and returns true at the first connected one; a
		// null array means false.
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null) {
			for (NetworkInfo ni : info) {
				if (ni.isConnected()) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 获取链接方式
	 * 
	 * @param ctx
	 * @return
	 */
	public static final String getConnectType(Context ctx) {
		String ret = "not_connect";
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			// Joins type name and extra info with an underscore, e.g. type "WIFI" with extra info
			// "home" gives "WIFI_home"; a null extra info appears as the text "null".
			ret = info.getTypeName() + "_" + info.getExtraInfo();
		}
		return ret;
	}

	/**
	 * 获取跟路径
	 * 
	 * @return
	 */
	public static final String getRoot() {
		// Path of the primary external storage directory; DebugManager builds its log folder under
		// it.
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 获取cache路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static final String getCacheFilePath(Context ctx) {
		// Returns the app's private files directory, not its cache directory.
		return ctx.getFilesDir().getAbsolutePath();
	}

	public static boolean isSdCardReady() {
		// True only when external storage is mounted with read and write access.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/*****
	 * 用手机默认的浏览器打开URL
	 * @param ctx
	 * @param url
	 */
	public static void openBrowser(Context ctx, String url) {
		// A null or empty url is logged and ignored instead of starting a viewer with a blank Uri.
		if(TextUtils.isEmpty(url)){
			L.e("openBrowser() url=" + url);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		ctx.startActivity(intent);
	}
	/***
	 * 获取设备屏幕宽
	 * @param ctx
	 * @return
	 */
	public static int getScreenWidth(Context ctx){
		DisplayMetrics  metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		// Fills metric from the default display; the result is in pixels and follows the current
		// orientation.
		wm.getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;  // 屏幕宽度（像素）
	}
	/***
	 * 获取设备屏幕高
	 * @param ctx
	 * @return
	 */
	public static int getScreenHeight(Context ctx){
		DisplayMetrics  metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels;  // 屏幕高度（像素）
	}
	/**
	 * 显示Toast
	 * @param ctx
	 * @param string
	 * @param isLong
	 */
	public static void toast(Context ctx,String string,boolean isLong){
		
		// isLong picks LENGTH_LONG over LENGTH_SHORT; the toast has to be shown from a thread with
		// a Looper, normally the main thread.
		if(isLong){

			Toast.makeText(ctx, string, Toast.LENGTH_LONG).show();
		}else{

			Toast.makeText(ctx, string, Toast.LENGTH_SHORT).show();
		}
	}
}
