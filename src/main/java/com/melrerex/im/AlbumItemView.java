/*
 * A row view for one picture album. bind() shows the album's first image as a file URI and its
 * folder name plus file count in two colours, then sets a click handler. A click on the
 * all-pictures entry, or with clickMode 1, opens IMSelectPictureActivity. With clickMode 0 a click
 * hands the album back to the current activity and finishes it. startByType chooses how to launch
 * from type. The context is cast to Activity on click, and to BaseActivity for type 1, so it must
 * be one.
 */
package com.melrerex.im;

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

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.model.LZAlbum;
import com.melrerex.model.LZTopic;

public class AlbumItemView extends LinearLayout {

	LZTopic topic;

	LZAlbum album;

	private ImageView firstPicView;

	private TextView albumNameView;

	int clickMode;

	Context context;

	/**
	 * -1 means no limit, and the extra is then left out; it is read when the row is clicked, so it
	 * may be set before or after bind.
	 */
	int morePictureMaxCount = -1;

	int type = 1;

	/**
	 * Set by bind when the folder is named ciyuan_all_picture; when true, a click ignores
	 * clickMode and opens the full picker.
	 */
	boolean isAllPictures = false;

	public AlbumItemView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.album_item_view, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		init();

	}

	private void init() {
		findViews();
	}

	private void findViews() {
		firstPicView = (ImageView) findViewById(R.id.iv_first_pic);
		albumNameView = (TextView) findViewById(R.id.tv_album_name);
	}

	public void bind(LZAlbum album, int clickMode, int type, LZTopic topic) {
		this.album = album;
		this.clickMode = clickMode;
		this.type = type;
		this.topic = topic;
		
		ImageCacheManager.getInstance().displayImage("file://"+album.getFirstImagePath(),
				firstPicView, R.color.gray, R.color.gray, R.color.gray);
		// Keeps only the last path segment: "/sdcard/DCIM/Camera" gives "Camera", and a path with
		// no "/" is used whole.
		int index = album.getPathName().lastIndexOf("/");
		String albumName = album.getPathName();
		if (index != -1 && index < albumName.length()) {
			albumName = albumName.substring(index + 1, albumName.length());
		}
		// Three known folder names are replaced by Chinese labels for camera, screenshots and all
		// pictures; other names are shown as they are.
		if (albumName.equals("Camera")) {
			albumName = "相机";
		} else if (albumName.equals("Screenshots")) {
			albumName = "截图";
		} else if (albumName.equals("ciyuan_all_picture")) {
			albumName = "所有图片";
			isAllPictures = true;
		}

		// For example "Camera" with 12 files gives "相机  (12)". The first span covers the name and
		// the second runs from the last "(" to the end. The two spaces between them stay
		// uncoloured.
		String text = String.format("%1$s  (%2$S)", albumName,
				String.valueOf(album.getFileCount()));
		int color = context.getResources().getColor(R.color.location_text_color);
		int color2 = context.getResources().getColor(R.color.my_group_title_color);
		SpannableString spannableString = new SpannableString(text);
		ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(color2);
		// The name and the count get different colours. The count span runs from the last "(" to
		// the end.
		spannableString.setSpan(foregroundColorSpan2, 0, albumName.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
		spannableString.setSpan(foregroundColorSpan, text.lastIndexOf("("),
				text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		albumNameView.setText(spannableString);
		
		// type, topic, album and clickMode are the bind arguments captured here, while
		// isAllPictures and morePictureMaxCount are fields that are read at click time.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAllPictures) {
					Intent intent = new Intent(context,
							IMSelectPictureActivity.class);
					intent.putExtra("type", type);
					if (morePictureMaxCount != -1) {
						intent.putExtra("morePictureMaxCount",
								morePictureMaxCount);
					}
					if (topic != null) {
						intent.putExtra("topic", topic);
					}
					startByType(type, intent);
				} else {
					// Recomputed so the extras get the raw folder name, not the translated label
					// shown in the row.
					int index = album.getPathName().lastIndexOf("/");
					String albumName = album.getPathName();
					if (index != -1 && index < albumName.length()) {
						albumName = albumName.substring(index + 1, albumName.length());
					}
					switch (clickMode) {

					// Returns the album's full path and raw name to the caller with RESULT_OK and
					// closes the picker.
					case 0:// 直接选中
						Intent intent = new Intent();
						intent.putExtra("albumPath", album.getPathName());
						intent.putExtra("albumName", albumName);
						((Activity) context).setResult(Activity.RESULT_OK, intent);
						((Activity) context).finish();
						break;

					// Opens the picture grid for this album, passing type on so that the grid can
					// launch in the same way, along with the optional count limit and topic.
					case 1:// 打开新的activity

						intent = new Intent(context,
								IMSelectPictureActivity.class);
						intent.putExtra("albumPath", album.getPathName());
						intent.putExtra("albumName", albumName);
						intent.putExtra("type", type);
						if (morePictureMaxCount != -1) {
							intent.putExtra("morePictureMaxCount",
									morePictureMaxCount);
						}
						if (topic != null) {
							intent.putExtra("topic", topic);
						}
						startByType(type, intent);
						break;

					default:
						break;
					}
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
	 * type picks the launch: 0, 2, 3 and 4 start for a result with request codes 2, 3, 4 and 5
	 * (type 3 gives 4). Type 1 registers the activity with the app and starts without a result.
	 * Any other value starts nothing.
	 */
	final void startByType(int type, Intent intent) {
		switch (type) {
		case 0:
			((Activity) context).startActivityForResult(intent, 2);
			break;

		case 1:
			ErCiYuanApp.getInstance().addActivity((BaseActivity) context);
			context.startActivity(intent);
			break;

		case 2:
			((Activity) context).startActivityForResult(intent,
					3);
			break;

		case 3:
			((Activity) context).startActivityForResult(intent, 4);
			break;

		case 4:
			((Activity) context).startActivityForResult(intent,
					5);
			break;
		}

	}

}
