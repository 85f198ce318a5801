/*
 * Renders one square cell of the picture grid. The cell is either an image thumbnail with a check
 * mark for selection or, when the path is the marker selectPictureActivityTakePhoto, a camera
 * tile. setPicture binds the path, selection state and topic and installs the click handler.
 * Tapping the camera tile starts the photo activity for a result with IMAlbumActivity's request
 * code, while tapping a picture flips its selection and reports it through ItemSelectCallback. The
 * host context must be an Activity.
 */
package com.melrerex.erciyuan.IM.selectpicture;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.SelectorImageview;
import com.melrerex.erciyuan.R;

public class IMPictureItemView extends LinearLayout {

	private SelectorImageview pictureImageView;
	private ImageView okImageView;
	private RelativeLayout pictureGroupRelativeLayout;

	private String picturePaht = "";

	private boolean isSelect;
	private boolean isTakePicture = false;

	/**
	 * Set by the host grid. When it is null, taps still toggle the check mark but nothing is told.
	 */
	public ItemSelectCallback itemSelectCallback;

	private Context context;
	
	private LZTopic topic;

	public IMPictureItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		addView(mInflater.inflate(R.layout.im_picture_item_view, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		okImageView = (ImageView) findViewById(R.id.iv_ok);
		pictureImageView = (SelectorImageview) findViewById(R.id.iv_picture);
		pictureGroupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_picture_group);
		// The container is a third of the screen width in both directions, giving three cells per
		// row.
		pictureGroupRelativeLayout.getLayoutParams().width = UIHelper.getScreenWidthPix(context) / 3;
		pictureGroupRelativeLayout.getLayoutParams().height = UIHelper.getScreenWidthPix(context) / 3;
	}

	/**
	 * 设置图片内容
	 * 
	 * @param picturePaht
	 *            图片地址
	 * @param isSelect
	 * 			  是否显示选中状态
	 */
	public void setPicture(String picturePaht, boolean isSelect,LZTopic topic) {
		// picturePaht must be non-null because equals is called on it. Cells are recycled, so the
		// flag is set both ways on every bind.
		if (picturePaht.equals("selectPictureActivityTakePhoto")) {
			isTakePicture = true;
		} else {
			isTakePicture = false;
		}
		this.topic = topic;
		this.picturePaht = picturePaht;
		this.isSelect = isSelect;
		// Leaves room for gaps: at 1080 px width and density 3 this is (1080 - 12) / 3 = 356 px
		// inside a 360 px cell.
		pictureImageView.getLayoutParams().width = (int) ((UIHelper.getScreenWidthPix(context) - 4f * Define.DENSITY) / 3);
		pictureImageView.getLayoutParams().height = pictureImageView.getLayoutParams().width;
		ToolUtil.showGifDrawableIfGif(picturePaht, pictureImageView);
		if (isTakePicture) {
			ImageCacheManager.getInstance().getImage(R.drawable.take_photo_icon, pictureImageView, R.drawable.hui, R.drawable.hui, R.drawable.hui);
		} else {
			ImageCacheManager.getInstance().getImage(picturePaht, pictureImageView, R.drawable.hui, R.drawable.hui, R.drawable.hui);
		}
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isTakePicture) {
					// Registers the host on the application object only when it is
					// IMSelectPictureActivity.
					if (context instanceof IMSelectPictureActivity) {
						ErCiYuanApp.getInstance().setImSelectPhotoActivity(((BaseActivity)context));
					}
					// Launched for a result on the host Activity, so the captured photo comes back
					// to its onActivityResult under GET_PICTURE_DATA_REQUEST_CODE.
					ActivityLauncher.startToTakePhotoActivityWithResult((Activity) context, 0, IMAlbumActivity.GET_PICTURE_DATA_REQUEST_CODE);
				} else {
					// The stored state is flipped and shown before the callback hears about it.
					IMPictureItemView.this.isSelect = !IMPictureItemView.this.isSelect;
					if (IMPictureItemView.this.isSelect) {
						okImageView.setVisibility(View.VISIBLE);
					} else {
						okImageView.setVisibility(View.GONE);
					}
					
					if (itemSelectCallback != null) {
						itemSelectCallback.onItemSelect(IMPictureItemView.this.picturePaht, IMPictureItemView.this.isSelect);
					}
					
					// Asked after onItemSelect, so the callback can reject the selection it was
					// just given. The cell then goes back to unselected, though onItemSelect has
					// already received true.
					if (itemSelectCallback != null) {
						if (itemSelectCallback.isNeedUnOkImage()) {
							IMPictureItemView.this.isSelect = false;
							okImageView.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		// The camera tile never shows a check mark, whatever isSelect was passed.
		if (isTakePicture) {
			okImageView.setVisibility(View.GONE);
		} else {
			if (isSelect) {
				okImageView.setVisibility(View.VISIBLE);
			} else {
				okImageView.setVisibility(View.GONE);
			}
		}
	}

	public ItemSelectCallback getItemSelectCallback() {
		return itemSelectCallback;
	}

	public void setItemSelectCallback(ItemSelectCallback itemSelectCallback) {
		this.itemSelectCallback = itemSelectCallback;
	}

	/**
	 * item选择回调事件
	 * 
	 */
	public abstract interface ItemSelectCallback {
		/**
		 * Receives the path and its new state after each tap on a picture.
		 */
		public abstract void onItemSelect(String picturePath, boolean isSelect);
		/**
		 * Returning true makes the tapped cell drop its check mark again.
		 */
		public abstract boolean isNeedUnOkImage();
	}

	
}
