/*
 * Renders one row of the album list: a gray-placeholder thumbnail of the album's first image and a
 * two-colour label of folder name plus image count. Tapping the row opens IMSelectPictureActivity.
 * bind refills the reused view and also installs the click listener, so it must run before the row
 * can be clicked. morePictureMaxCount is read at click time, so a setMorePictureMaxCount call made
 * after bind still reaches the launched screen.
 */
package com.melrerex.im.selectpicture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageLoader;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZAlbum;
import com.melrerex.model.LZTopic;

public class AlbumItemView extends LinearLayout {

	private Context context;
	private ImageView firstPictureView;
	private TextView albumNameView;

	private LZAlbum album;
	private LZTopic topic;
	/**
	 * -1 means no limit was given; only other values are passed on as the morePictureMaxCount
	 * extra.
	 */
	private int morePictureMaxCount = -1;

	private boolean isAllPicturesAlbum = false;// 是否是所有图片

	public AlbumItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent and attached with MATCH_PARENT width and WRAP_CONTENT height,
		// so the row's size comes from these params.
		addView(inflater.inflate(R.layout.album_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		findViews();
	}

	private void findViews() {
		firstPictureView = (ImageView) findViewById(R.id.iv_first_pic);
		albumNameView = (TextView) findViewById(R.id.tv_album_name);
	}

	public void bind(LZAlbum album, LZTopic topic) {
		this.album = album;

		this.topic = topic;

		ImageLoader.getInstance().displayImage("file://" + album.getFirstImagePath(), firstPictureView, R.color.gray, R.color.gray, R.color.gray);

		String pathName;
		// Keeps only the last path segment as the display name, e.g.
		// /storage/emulated/0/DCIM/Camera gives Camera; a path without a slash is used whole.
		int indext = album.getPathName().lastIndexOf("/");

		pathName = album.getPathName();
		if (indext != -1 && indext < pathName.length()) {
			pathName = pathName.substring(indext + 1, pathName.length());
		}

		// 视图会被复用，先重置
		isAllPicturesAlbum = false;

		// 替换相册名称
		if (pathName.equals("Camera")) {
			pathName = "相机";
		} else if (pathName.equals("Screenshots")) {
			pathName = "截图";
		} else if (pathName.equals("ciyuan_all_picture")) {
			// The first entry IMAlbumActivity adds has the path /ciyuan_all_picture; tapping it
			// opens the picker with no album path.
			isAllPicturesAlbum = true;
			pathName = "所有图片";
		}

		// E.g. "相机  (12)". The name span covers the name only, and the gray span starts at the
		// last "(".
		String nameAndFileSize = String.format("%1$s  (%2$S)", pathName, String.valueOf(album.getFileCount()));// 格式化相册名字和个数
		int grayColor = context.getResources().getColor(R.color.location_text_color);
		int nameColor = context.getResources().getColor(R.color.my_group_title_color);
		SpannableString styledText = new SpannableString(nameAndFileSize);
		styledText.setSpan(new ForegroundColorSpan(nameColor), 0, pathName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(grayColor), nameAndFileSize.lastIndexOf("("), nameAndFileSize.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		albumNameView.setText(styledText);

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isAllPicturesAlbum) {
					Intent intent = new Intent(context, IMSelectPictureActivity.class);
					if (morePictureMaxCount != -1) {
						intent.putExtra("morePictureMaxCount", morePictureMaxCount);
					}
					if (topic != null) {
						intent.putExtra("topic", topic);
					}
					launchSelectPicture(intent);

				} else {
					// The intent carries the raw folder name, such as Camera, not the replaced
					// display label, together with the full directory path.
					int indext = album.getPathName().lastIndexOf("/");
					String pathName = album.getPathName();
					if (indext != -1 && indext < pathName.length()) {
						pathName = pathName.substring(indext + 1, pathName.length());
					}
					Intent intent = new Intent(context, IMSelectPictureActivity.class);
					intent.putExtra("albumPath", album.getPathName());
					intent.putExtra("albumName", pathName);
					if (morePictureMaxCount != -1) {
						intent.putExtra("morePictureMaxCount", morePictureMaxCount);
					}
					if (topic != null) {
						intent.putExtra("topic", topic);
					}
					launchSelectPicture(intent);
				}

			}
		});
	}

	public int getMorePictureMaxCount() {
		return morePictureMaxCount;
	}

	public void setMorePictureMaxCount(int morePictureMaxCount) {
		this.morePictureMaxCount = morePictureMaxCount;
	}

	/**
	 * The view's Context must be an Activity; IMAlbumActivity handles request code 10000 by
	 * finishing with the returned data.
	 */
	private void launchSelectPicture(Intent intent) {
		((Activity) context).startActivityForResult(intent, 10000);
	}
}
