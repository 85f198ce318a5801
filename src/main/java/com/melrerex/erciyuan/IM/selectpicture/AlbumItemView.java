/*
 * Shows one album row in the picture picker. The row has a thumbnail of the album's first image
 * and the folder name followed by the image count, and a tap opens IMSelectPictureActivity for
 * that album. setAlbum must be called before the row is clicked, because it binds the data and
 * installs the click listener. The host context must be an Activity, since the launch goes through
 * startActivityForResult with IMAlbumActivity's request code and the chosen pictures come back to
 * that activity's onActivityResult.
 */
package com.melrerex.erciyuan.IM.selectpicture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.LZAlbum;
import com.melrerex.model.LZTopic;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.erciyuan.R;

public class AlbumItemView extends LinearLayout {

	private ImageView albumFirstImageView;
	private TextView albumNameTextView;

	private LZAlbum album;
	private Context context;
	private LZTopic topic;
	
	
	/**
	 * -1 means no limit was given, and only other values are forwarded as the morePictureMaxCount
	 * extra.
	 */
	private int morePictureMaxCount = -1;

	
	/**
	 * setAlbum sets this when the folder name is the synthetic ciyuan_all_picture entry, and the
	 * click handler then opens the picker without an album path.
	 */
	private boolean isCiyuanAllPicture = false;

	public AlbumItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		addView(mInflater.inflate(R.layout.album_item_view, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		albumFirstImageView = (ImageView) findViewById(R.id.iv_first_pic);
		albumNameTextView = (TextView) findViewById(R.id.tv_album_name);
	}

	/**
	 * 设置相册内容
	 * 
	 * @param album
	 */
	public void setAlbum(LZAlbum album,LZTopic topic) {
		this.album = album;
		this.topic = topic;
		// Reset on every bind because list rows are recycled, so a row that once showed the
		// all-pictures entry may now show a real folder.
		isCiyuanAllPicture = false;
		ImageCacheManager.getInstance().getImage("file://" + album.getFirstImagePath(), albumFirstImageView, R.color.gray, R.color.gray, R.color.gray);
		// Takes the last path segment as the display name: /storage/emulated/0/DCIM/Camera gives
		// Camera, which the checks below show as 相机. A path with no slash is used whole.
		int index = album.getPathName().lastIndexOf("/");
		String albumName = album.getPathName();
		if (index != -1) {
			if (index < albumName.length()) {
				albumName = albumName.substring(index + 1, albumName.length());
			}
		}
		if (albumName.equals("Camera")) {
			albumName = "相机";
		} else if (albumName.equals("Screenshots")) {
			albumName = "截图";
		}else if (albumName.equals("ciyuan_all_picture")) {
			isCiyuanAllPicture = true;
			albumName = "所有图片";
		}
		// With the name 相机 and 12 files this gives "相机  (12)". The first span colours the name
		// black, and the second colours from the last '(' to the end gray.
		String albumInfo = String.format("%1$s  (%2$S)", albumName, String.valueOf(album.getFileCount()));
		int grayTextColor = context.getResources().getColor(R.color.location_text_color);
		int blackTextColor = context.getResources().getColor(R.color.my_group_title_color);
		SpannableString styledText = new SpannableString(albumInfo);
		styledText.setSpan(new ForegroundColorSpan(blackTextColor), 0, albumName.length(), 17);
		styledText.setSpan(new ForegroundColorSpan(grayTextColor), albumInfo.lastIndexOf("("), albumInfo.length(), 17);
		albumNameTextView.setText(styledText);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isCiyuanAllPicture) {
					Intent goIntent = new Intent(context, IMSelectPictureActivity.class);
					if (morePictureMaxCount != -1) {
						goIntent.putExtra("morePictureMaxCount", morePictureMaxCount);
					}
					if (topic != null) {
						goIntent.putExtra("topic", topic);
					}
					GotoActivityByImSelectPictureType(goIntent);
					return;
				}
				// Recomputes the raw folder name rather than the translated one, so
				// IMSelectPictureActivity receives Camera and not 相机.
				int index = album.getPathName().lastIndexOf("/");
				String albumName = album.getPathName();
				if (index != -1) {
					if (index < albumName.length()) {
						albumName = albumName.substring(index + 1, albumName.length());
					}
				}
				
				Intent intent = new Intent(context, IMSelectPictureActivity.class);
				intent.putExtra("albumPath", album.getPathName());
				intent.putExtra("albumName", albumName);
				if (morePictureMaxCount != -1) {
					intent.putExtra("morePictureMaxCount", morePictureMaxCount);
				}
				if (topic != null) {
					intent.putExtra("topic", topic);
				}
				GotoActivityByImSelectPictureType(intent);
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
	 * The context must be an Activity or the cast throws, and the result goes to that Activity's
	 * onActivityResult.
	 */
	private void GotoActivityByImSelectPictureType(Intent intent){
		((Activity) context).startActivityForResult(intent, IMAlbumActivity.GET_PICTURE_DATA_REQUEST_CODE);
	}

}
