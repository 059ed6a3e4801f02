/*
 * Binds a list of QuishiMsgItem records to list rows, choosing for each row between a full-width
 * banner layout (adMode 4) and a regular post layout with avatar, author, time, title, text, image
 * and action buttons. Images come through the shared ImageLoader and are resized to fit, with a
 * percentage overlay driven by the loader callbacks. The item bound to a row is kept in its image
 * view's tag, so late callbacks can tell when the row was recycled. One shared click listener
 * handles image, play, comment and share taps: ad items open a browser or download an APK on a
 * background thread with notifications, and other items open ImageDetailActivity. Comments and
 * sharing go through the parent MainActivity, and closing a banner records the time and drops
 * every banner item.
 */
package com.android.jokeeveryday.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jokeeveryday.R;
import com.android.jokeeveryday.activites.BaseActivity;
import com.android.jokeeveryday.activites.ImageDetailActivity;
import com.android.jokeeveryday.activites.MainActivity;
import com.android.jokeeveryday.bean.QuishiMsgItem;
import com.android.jokeeveryday.wxapi.ShareInfo;
import com.android.util.AndroidUtil;
import com.android.util.DataUtil;
import com.android.util.NumberUtil;
import com.android.util.StringUtil;
import com.android.util.Utils;
import com.android.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LedouMsgAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Must be an Activity whose getParent() is a MainActivity: image resizing, sharing and
     * comments cast both without checks.
     */
    private Context context;
    /**
     * Starts as the caller's list; hideBannerAd replaces it with a new filtered list, so later
     * changes to the caller's list no longer show here.
     */
    private List<QuishiMsgItem> listData;
    /**
     * options serves post and banner images, faceOptions avatars; both show a fixed placeholder
     * while loading, for an empty URI and on failure, and cache in memory and on disk.
     */
    private DisplayImageOptions options, faceOptions;
    public LedouMsgAdapter(Context context, List<QuishiMsgItem> quiShiMsgList) {
	this.listData = quiShiMsgList;
	this.context = context;
	options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.deal_bg_small)
		.showImageForEmptyUri(R.drawable.deal_bg_small)
		.showImageOnFail(R.drawable.deal_bg_small).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true).build();

	faceOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_face)
		.showImageForEmptyUri(R.drawable.icon_face)
		.showImageOnFail(R.drawable.icon_face).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public int getCount() {
	// A null list counts as empty, so getView is never asked for a row.
	return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
	return listData != null ? listData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
	    // Rows are inflated without a parent and then recycled; both branches below set the
	    // visibility of both layouts, so a recycled banner row can turn into a post row and back.
	    convertView = LayoutInflater.from(context).inflate(
		    R.layout.msg_item, null);
	}

	final QuishiMsgItem item = listData.get(position);

	// adMode 4 marks a banner row: only banner_layout is shown, and its image is set at the loaded
	// bitmap's own size.
	if (item.getAdMode() == 4) {
	    ViewHolder.get(convertView, R.id.item_layout).setVisibility(
		    View.GONE);
	    ViewHolder.get(convertView, R.id.banner_layout).setVisibility(
		    View.VISIBLE);
	    final ImageView banner_img = (ImageView) ViewHolder.get(
		    convertView, R.id.banner_img);
	    final ImageView banner_close = (ImageView) ViewHolder.get(
		    convertView, R.id.banner_close);
	    // The close icon uses the adapter's own onClick, which only hides banners, not
	    // clickListener.
	    banner_close.setOnClickListener(this);
	    final View buttonPlay = ViewHolder.get(convertView, R.id.btn_play);
	    final View progress = ViewHolder.get(convertView,
		    R.id.progress_layout);
	    final TextView progressTV = (TextView) ViewHolder.get(
		    convertView, R.id.progress);
	    fillImg(banner_img, item, item.getUrl_img(), buttonPlay, progress,
		    progressTV);
	} else {
	    ViewHolder.get(convertView, R.id.banner_layout).setVisibility(
		    View.GONE);
	    ViewHolder.get(convertView, R.id.item_layout).setVisibility(
		    View.VISIBLE);

	    final ImageView face_img = (ImageView) ViewHolder.get(convertView,
		    R.id.face_img);
	    // Without an avatar URL no load starts, and the view is left as it was.
	    if (item.getAvatar_url() != null) {
		ImageLoader.getInstance().displayImage(item.getAvatar_url(),
				face_img, faceOptions);
	    }

	    final TextView author_name = (TextView) ViewHolder.get(convertView,
		    R.id.author_name);
	    if (TextUtils.isEmpty(item.getAuthor())) {
		// A null or empty author shows a fixed anonymous-user label.
		author_name.setText("匿名用户");
	    } else {
		author_name.setText(item.getAuthor());
	    }

	    // 广告的布局隐藏顶部和底部的layout
	    if (StringUtil.isSame(item.getType(), "ad")) {
		ViewHolder.get(convertView, R.id.item_top)
			.setVisibility(View.GONE);
		ViewHolder.get(convertView, R.id.item_bottom).setVisibility(
			View.GONE);
	    } else {
		ViewHolder.get(convertView, R.id.item_top).setVisibility(
			View.VISIBLE);
		ViewHolder.get(convertView, R.id.item_bottom).setVisibility(
			View.VISIBLE);
	    }

	    final TextView release_time = (TextView) ViewHolder.get(convertView,
		    R.id.release_time);
	    release_time.setText(Utils.getDate(item.getTime()));

	    final TextView msg_title_text = (TextView) ViewHolder.get(
		    convertView, R.id.msg_title_text);
	    if (TextUtils.isEmpty(item.getTitle())) {
		msg_title_text.setVisibility(View.GONE);
	    } else {
		msg_title_text.setVisibility(View.VISIBLE);
		msg_title_text.setText(item.getTitle());
	    }

	    final TextView msgContent = (TextView) ViewHolder.get(convertView,
		    R.id.msg_content_text);
	    // Text is set even when empty, so a recycled row never keeps the previous post's content;
	    // only visibility depends on emptiness.
	    msgContent.setText(item.getContent());
	    if (TextUtils.isEmpty(item.getContent())) {
		msgContent.setVisibility(View.GONE);
	    } else {
		msgContent.setVisibility(View.VISIBLE);
	    }

	    // Ad posts show url_img and other posts the thumbnail; the large URL is used only by the
	    // detail screen and sharing.
	    String imgUrl = item.getThumbnail_url();
	    if (StringUtil.isSame(item.getType(), "ad")) {
			imgUrl = item.getUrl_img();
	    }

	    final ImageView item_img = (ImageView) ViewHolder.get(convertView,
		    R.id.msg_img);
	    final View buttonPlay = ViewHolder.get(convertView, R.id.btn_play);
	    final View progress = ViewHolder.get(convertView,
		    R.id.progress_layout);
	    final TextView progressTV = (TextView) ViewHolder.get(
		    convertView, R.id.progress);
	    // Resets to the placeholder so a recycled view doesn't show the previous row's picture
	    // while the new one loads.
	    item_img.setImageResource(R.drawable.deal_bg_small);
	    fillImg(item_img, item, imgUrl, buttonPlay, progress, progressTV);

	    final View favour_btn = ViewHolder.get(convertView, R.id.btn_mark);
	    final View comment_btn = ViewHolder.get(convertView, R.id.comment_btn);
	    final View share_btn = ViewHolder.get(convertView, R.id.share_btn);

	    // Only comment and share get the item as tag here; fillImg tags the image, and the play
	    // button is tagged once its image has loaded.
	    favour_btn.setOnClickListener(clickListener);
	    comment_btn.setOnClickListener(clickListener);
	    comment_btn.setTag(item);
	    share_btn.setOnClickListener(clickListener);
	    share_btn.setTag(item);
	    
	    final TextView favour_count = (TextView) ViewHolder.get(convertView,
		    R.id.mark_count);
	    final TextView comment_count = (TextView) ViewHolder.get(
		    convertView, R.id.comment_count);
	    favour_count.setText(item.getYes());
	    // Concatenating with an empty string hands setText text rather than an int, which TextView
	    // would take as a string resource id.
	    comment_count.setText(item.getComment()+"");
	}
	return convertView;
    }

    /**
     * Shows the loading state, then starts an asynchronous load whose callbacks show the image,
     * hide it on failure or cancel, and update the percentage. The tag is cleared first and set to
     * item last; callbacks check it through isStale, so a row recycled for another item ignores
     * its earlier load. An empty URL hides the image and progress at once and starts no load.
     */
    private void fillImg(final ImageView msg_img, final QuishiMsgItem item,
	    String imgUrl, final View buttonPlay, final View progress,
	    final TextView progressTV) {

	buttonPlay.setVisibility(View.GONE);
	progress.setVisibility(View.VISIBLE);
	progressTV.setVisibility(View.VISIBLE);
	progressTV.setText("0%");
	// Cleared so a callback that a memory-cache hit delivers before the tag is set at the end is
	// not taken as stale.
	msg_img.setTag(null);

	if (!TextUtils.isEmpty(imgUrl)) {
	    // The click handler reads the item from the tag set at the end of this method.
	    msg_img.setOnClickListener(clickListener);
	    msg_img.setVisibility(View.VISIBLE);

	    // With a null target view the loader never binds to msg_img itself; every change to the
	    // view happens in the callbacks below.
	    ImageLoader.getInstance().loadImage(imgUrl, null, options,
		    new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			    // A failed load hides the whole image rather than leaving the placeholder.
			    if (isStale(msg_img, item)) return;
			    progress.setVisibility(View.GONE);
			    msg_img.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String s, View view,Bitmap bitmap) {
			    if (isStale(msg_img, item)) return;

			    ViewGroup.LayoutParams lp = msg_img.getLayoutParams();

			    progress.setVisibility(View.GONE);
			    msg_img.setVisibility(View.VISIBLE);
			    
			    // 横幅广告直接显示原图
			    if (item.getAdMode() == 4) {
				msg_img.setImageBitmap(bitmap);
			    } else {
				setResizedImg(msg_img, s, bitmap, lp);
				// gif == 1 reveals a play button over the still image that opens the detail
				// screen.
				if (item.getGif() == 1) {
				    buttonPlay.setVisibility(View.VISIBLE);
				    buttonPlay.setTag(item);
				    buttonPlay.setOnClickListener(clickListener);
				}
			    }
			}

			// Keeps the bitmap's aspect ratio: width comes from a fixed layout width, else 90% of
			// the screen width, and height scales from it. For a 1080-pixel screen and a 400x600
			// bitmap, w = 972 and h = 972*600/400 = 1458; integer division drops fractions.
			private void setResizedImg(final ImageView msg_img,
				String s, Bitmap bitmap,
				ViewGroup.LayoutParams lp) {
			    int w = 0, h = 0;
			    if (lp.width > 0) {
				w = lp.width;
			    } else {
				// Requires context to be an Activity; getWidth gives the display width in pixels.
				Display display = ((Activity) context)
					.getWindowManager().getDefaultDisplay();
				int screenWidth = display.getWidth();
				w = (screenWidth * 90) / 100;
			    }
			    h = (w * bitmap.getHeight()) / bitmap.getWidth();
			    Log.d("", "--imageUri=" + s + "--w=" + w
				    + ", h=" + h);
			    // These params are written back to the view, so on a recycled row lp.width is
			    // already positive and the width computed the first time is reused.
			    lp.width = w;
			    lp.height = h;
			    // 重新设置宽高
			    msg_img.setLayoutParams(lp);
			    msg_img.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			    if (isStale(msg_img, item)) return;
			    progress.setVisibility(View.GONE);
			    msg_img.setVisibility(View.GONE);
			}
		    }, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri,
				View view, int current, int total) {
			    if (isStale(msg_img, item)) return;
			    // The percentage is rounded from a float: 512 of 2048 bytes gives 25%. Once
			    // current reaches total the overlay is hidden instead.
			    if (current != total) {
				progress.setVisibility(View.VISIBLE);
				progressTV.setText(Math.round(
					(100.0f * current) / total) + "%");
			    } else {
				Log.d("", "--imageUri=" + imageUri
					+ "--cur=" + current + ", total="
					+ total);
				progress.setVisibility(View.GONE);
			    }
			}
		    });

	} else {
	    progress.setVisibility(View.GONE);
	    msg_img.setVisibility(View.GONE);
	}

	// Set last, so callbacks from loads started for other items on this view are treated as stale.
	msg_img.setTag(item);
    }

    /**
     * True once the row's image view is bound to another item than the one its load began for. A
     * memory-cache hit answers before fillImg sets the tag, so a null tag is not stale.
     */
    private static boolean isStale(ImageView msg_img, QuishiMsgItem item) {
	return msg_img.getTag() != null && msg_img.getTag() != item;
    }

    /**
     * Builds an image share of type 1 with the post title and imgUrl, then waits for the loader to
     * deliver the bitmap as thumbnail before handing it to the parent MainActivity and opening its
     * share panel. If loading fails nothing is shown, since only onLoadingComplete acts.
     */
    private void showShareInfo(final QuishiMsgItem item, final ShareInfo shareInfo,String imgUrl) {
	shareInfo.setType(1);
	shareInfo.setTitle(item.getTitle());
	shareInfo.setImgUrl(imgUrl);
	ImageLoader.getInstance().loadImage(imgUrl,
		new SimpleImageLoadingListener() {

		    @Override
		    public void onLoadingComplete(String imageUri, View view,
			    Bitmap loadedImage) {
			shareInfo.setThumbBmp(loadedImage);
			MainActivity parentActivity = (MainActivity) ((Activity) context)
				.getParent();
			
			parentActivity.setShareInfo(shareInfo);
			parentActivity.showShareLayout();
		    }
		});
	
    }

    /**
     * Receives results of APK downloads started from ad taps; the item id, parsed with 0 as
     * fallback, is the notification id, so progress and completion for one ad update a single
     * notification.
     */
    HttpUtil.DownloadListener<QuishiMsgItem> downloadListener = new HttpUtil.DownloadListener<QuishiMsgItem>() {
	@Override
	public void onOk(String url, String path, QuishiMsgItem data) {
	    // Installation starts at once, and a notification is also posted whose tap opens the file
	    // with the APK mime type.
	    AndroidUtil.install(context, path);
	    int requestCode = NumberUtil.parseInt(data.getId(), 0);
	    Uri uri = Uri.fromFile(new File(path));
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setDataAndType(uri, "application/vnd.android.package-archive");
	    PendingIntent viewIntent = PendingIntent.getActivity(context, 0,
		    intent, 0);

	    AndroidUtil.showNotify(context, requestCode, viewIntent,
		    data.getTitle(), "下载完成,点击安装", data.getPath_icon(),
		    R.drawable.icon, true);
	}

	@Override
	public void load(long progress, QuishiMsgItem data) {
	    // 下载进度
	    int requestCode = NumberUtil.parseInt(data.getId(), 0);
	    // Called repeatedly while downloading; no intent is passed, only the finished notification
	    // carries one.
	    AndroidUtil.showNotify(context, requestCode, null, data.getTitle(),
		    "正在下载" + progress + "%...", data.getPath_icon(),
		    R.drawable.icon, true);
	}
    };
    /**
     * Shared by all rows; each case reads the item from the tapped view's tag, set in getView or
     * fillImg.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.banner_img:
		// No break: after the banners are hidden the tap continues into the msg_img case, so the
		// banner's click URL is requested and its ad action runs too.
		hideBannerAd();
	    case R.id.msg_img:
		QuishiMsgItem item = (QuishiMsgItem) v.getTag();
		if (item != null) {
		    // The click-tracking URL is requested for every tapped image, ad or not.
		    Utils.sendGetRequest(context, item.getUrl_click(), null,
			    null, true);
		    if (StringUtil.isSame(item.getType(), "ad")) {
			try {
			    // ad_type 2 opens the download URL in a browser; any other type downloads the APK
			    // in-app.
			    if (item.getAd_type() == 2) {
				AndroidUtil.openBrowser(context,
					item.getUrl_download());
			    } else {
				AndroidUtil.toast(context, "开始下载:"
					+ item.getApp_name(), false);
				// Downloads run on a plain thread because they block. The icon goes first to one
				// fixed icon.png path shared by all ads and is attached only if it downloaded; the
				// APK gets a timestamp name so successive downloads don't overwrite each other.
				new Thread() {
				    public void run() {
					String path = AndroidUtil.getRoot()
						+ "/"
						+ System.currentTimeMillis()
						+ ".apk";
					String path_icon = AndroidUtil
						.getRoot() + "/icon.png";
					boolean ok = HttpUtil.downloadFile(
						null, item.getUrl_icon(),
						path_icon, null);
					if (ok) {
					    item.setPath_icon(path_icon);
					}
					HttpUtil.downloadFile(item,
						item.getUrl_download(), path,
						downloadListener);
				    }
				}.start();
			    }
			} catch (Exception e) {
			}
		    } else {
			// Non-ad images open the detail screen with large and thumbnail URLs, gif flag and id;
			// btn_play sends the same extras.
			Intent intent = new Intent(context,
				ImageDetailActivity.class);
			intent.putExtra("uri", item.getLarge_url());
			intent.putExtra("thumbnail_url",
				item.getThumbnail_url());
			intent.putExtra("gif", item.getGif());
			intent.putExtra("id", item.getId());
			context.startActivity(intent);
		    }
		}
		break;

	    case R.id.btn_play:
		QuishiMsgItem playItem = (QuishiMsgItem) v.getTag();
		Intent intent = new Intent(context, ImageDetailActivity.class);
		intent.putExtra("uri", playItem.getLarge_url());
		intent.putExtra("thumbnail_url", playItem.getThumbnail_url());
		intent.putExtra("gif", playItem.getGif());
		intent.putExtra("id", playItem.getId());
		context.startActivity(intent);
		break;
	    case R.id.btn_mark:
		Toast.makeText(context, "favour_btn", Toast.LENGTH_SHORT).show();
		break;
	    case R.id.comment_btn:
		QuishiMsgItem commentItem = (QuishiMsgItem) v.getTag();
		// Taps on posts without comments do nothing.
		if(commentItem.getComment()>0){
		    MainActivity parentActivity = (MainActivity) ((Activity) context)
			    .getParent();
		    parentActivity.showComments(commentItem);
		}
		break;
	    case R.id.share_btn:
	    	// A post without a large URL is shared at once as type 0 text; with an image the panel
	    	// opens only after showShareInfo has loaded it.
	    	if(null != v.getTag()){
	    		final QuishiMsgItem shareItem = (QuishiMsgItem)v.getTag();
				// Sharing needs context to be a BaseActivity; otherwise the tap does nothing.
				if (context instanceof BaseActivity) {
				    ShareInfo shareInfo = new ShareInfo();
				    shareInfo.setContent(shareItem.getContent());
				    String imgUrl = shareItem.getLarge_url();
				    if (TextUtils.isEmpty(imgUrl)) {
					shareInfo.setType(0);
					MainActivity parentActivity = (MainActivity) ((Activity) context)
							.getParent();
					parentActivity.setShareInfo(shareInfo);
					parentActivity.showShareLayout();
				    } else {
					showShareInfo(shareItem, shareInfo,imgUrl);
				    }
				}
	    	}
			break;
	    default:
		break;
	    }
	}
    };

    @Override
    public void onClick(View v) {
	if(v.getId()==R.id.banner_close){
	    hideBannerAd();
	}
    }
    private void hideBannerAd(){
	// The close time is saved through DataUtil under KEY_BANNER_TIME before the banners leave this
	// adapter's list.
	DataUtil.saveSPLong(context, DataUtil.KEY_BANNER_TIME, System.currentTimeMillis());
	// A new list is built instead of removing in place, so the constructor's list is untouched and
	// the other items keep their order.
	List<QuishiMsgItem> results = new ArrayList<QuishiMsgItem>();
	for(QuishiMsgItem i: listData){
	    if(i.getAdMode()!=4){
		results.add(i);
	    }
	}
	listData = results;
	notifyDataSetChanged();
    }
}
