/*
 * Shows one square picture tile in a picker grid and toggles a tick mark on each tap, reporting
 * every change to an ItemSelectCallback. setPicture loads the image, records its path and starting
 * selection, and installs the tap listener. After it is told of a change, the callback may ask for
 * the tick to be taken back.
 */
package com.melrerex.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

public class IMPictureItemView extends LinearLayout {

	private ImageView pictureImageView;
	private boolean isSelect;
	private String picturePaht = "";
	private ImageView okImageView;
	public ItemSelectCallback itemSelectCallback;
	private RelativeLayout pictureGroupRelativeLayout;

	public IMPictureItemView(Context context) {
		super(context);
		addView(LayoutInflater.from(context).inflate(R.layout.im_picture_item_view, null), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		okImageView = (ImageView) findViewById(R.id.iv_ok);
		pictureImageView = (ImageView) findViewById(R.id.iv_picture);
		pictureGroupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_picture_group);

		// The tile group is a square one third of widthPx, for example 360 by 360 when widthPx is
		// 1080.
		pictureGroupRelativeLayout.getLayoutParams().width = Define.widthPx / 3;
		pictureGroupRelativeLayout.getLayoutParams().height = Define.widthPx / 3;
	}

	public void setPicture(String pictureUrl, boolean isSelect) {
		this.picturePaht = pictureUrl;
		this.isSelect = isSelect;
		// The image is a third of widthPx minus 4 DENSITY-scaled units. With widthPx 1080 and
		// DENSITY 3 that is (1080 - 12) / 3 = 356 square, inside the 360 tile.
		float imageWidth = (Define.widthPx - 4 * Define.DENSITY) / 3;
		float imageHeight = imageWidth;
		pictureImageView.getLayoutParams().width = (int) imageWidth;
		pictureImageView.getLayoutParams().height = (int) imageHeight;
		ImageCacheManager.getInstance().getImage(pictureUrl, pictureImageView, R.color.hint_color, R.color.hint_color, R.color.hint_color);

		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flip reads the field, not the setPicture parameter, so repeated taps
				// alternate from the latest state.
				IMPictureItemView.this.isSelect = !IMPictureItemView.this.isSelect;
				if (IMPictureItemView.this.isSelect) {
					okImageView.setVisibility(View.VISIBLE);
				} else {
					okImageView.setVisibility(View.GONE);
				}

				if (itemSelectCallback != null) {
					itemSelectCallback.onItemSelect(picturePaht, IMPictureItemView.this.isSelect);
				}

				// This is asked after onItemSelect, so the owner can decide from the updated
				// state. It hides the tick and clears isSelect, as the owner did not record it.
				if (itemSelectCallback != null && itemSelectCallback.isNeedUnOkImage()) {
					IMPictureItemView.this.isSelect = false;
					okImageView.setVisibility(View.GONE);
				}
			}
		});

		// The tick starts from the isSelect passed in, so it matches the state the caller supplies
		// on each call.
		if (isSelect) {
			okImageView.setVisibility(View.VISIBLE);
		} else {
			okImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * onItemSelect receives the path and the new state on every tap, and isNeedUnOkImage is asked
	 * right after it.
	 */
	public interface ItemSelectCallback {
		boolean isNeedUnOkImage();

		void onItemSelect(String picturePath, boolean isSelect);
	}

	public ItemSelectCallback getItemSelectCallback() {
		return itemSelectCallback;
	}

	public void setItemSelectCallback(ItemSelectCallback itemSelectCallback) {
		this.itemSelectCallback = itemSelectCallback;
	}

}
