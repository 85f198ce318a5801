/*
 * Grid cell for the picture picker that shows either an image or, for the URI
 * selectPictureActivityTakePhoto, a camera tile. Tapping an image toggles a check mark and reports
 * the new state through SelectCallback, which can veto it. Tapping the camera tile opens the
 * camera with request code 10000. bind sets the size, image, state and click listener each time
 * the reused view is filled, so it must run before use.
 */
package com.melrerex.im.selectpicture;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.api.action.ActionRouter;
import com.melrerex.api.image.ImageLoader;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.util.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.SelectorImageview;

/**
 * 选择图片Activity里面，图片Item自定义视图
 * 
 */
public class IMPictureItemView extends LinearLayout {

	private Context context;
	private SelectorImageview pictureView;
	private ImageView okIcon;
	private RelativeLayout groupLayout;// 图片Item分组Layout
	/**
	 * Set by the owner; without it a tap only toggles the check mark locally.
	 */
	public SelectCallback itemSelectCallback;
	private boolean selected;
	private String pictureUri = "";
	private LZTopic topic;

	private boolean isTakePhotoItem = false;// 是否是拍照Item，默认是false

	public IMPictureItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(R.layout.im_picture_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}

	private void init() {
		findViews();
	}

	private void findViews() {

		okIcon = (ImageView) findViewById(R.id.iv_ok);
		pictureView = (SelectorImageview) findViewById(R.id.iv_picture);
		groupLayout = (RelativeLayout) findViewById(R.id.rl_picture_group);
		// The outer group is a square one third of the screen width, e.g. 360 by 360 on a
		// 1080-pixel screen.
		groupLayout.getLayoutParams().width = UIHelper.getScreenWidthPix(context) / 3;
		groupLayout.getLayoutParams().height = UIHelper.getScreenWidthPix(context) / 3;
	}

	public void bind(final String pictureUri, boolean selected, LZTopic topic) {

		// 判断是否是拍照Item，如果是则，不让其显示打钩的图标
		if (pictureUri.equals("selectPictureActivityTakePhoto")) {
			isTakePhotoItem = true;
		} else {
			isTakePhotoItem = false;
		}

		this.topic = topic;// 存储topic
		this.pictureUri = pictureUri;
		this.selected = selected;

		// 设置Item宽度
		float itemWidth = (UIHelper.getScreenWidthPix(context) - 4.0F * Define.GRID_SPACING) / 3.0F;
		pictureView.getLayoutParams().width = (int) itemWidth;
		pictureView.getLayoutParams().height = (int) itemWidth; // 正方形

		ToolUtil.showGifDrawableIfGif(pictureUri, pictureView);// 如果是GIF图片直接显示

		if (isTakePhotoItem) {
			ImageLoader.getInstance().displayImage(R.drawable.take_photo_icon, pictureView, R.drawable.hui, R.drawable.hui, R.drawable.hui);
		} else {
			// 显示图片
			ImageLoader.getInstance().displayImage(pictureUri, pictureView, R.drawable.hui, R.drawable.hui, R.drawable.hui);
		}

		// Item点击事件处理
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isTakePhotoItem) {// 如果选择的是拍照Item，则直接拉起拍照Activity

					if (context instanceof IMSelectPictureActivity) {
						// Only an IMSelectPictureActivity host is passed to keepActivity before
						// the camera opens.
						ErCiYuanApp.getInstance().keepActivity((BaseActivity) context);
					}

					ActionRouter.openCamera((Activity) context, 0, 10000);
				} else {
					IMPictureItemView.this.selected = !IMPictureItemView.this.selected; // 选择状态发生改变

					if (IMPictureItemView.this.selected) {
						okIcon.setVisibility(View.VISIBLE);
					} else {
						okIcon.setVisibility(View.GONE);
					}

					// The callback receives the toggled state before canSelect is asked.
					if (itemSelectCallback != null) {
						itemSelectCallback.onSelectChanged(IMPictureItemView.this.pictureUri, IMPictureItemView.this.selected);
					}

					// When canSelect returns false after the change, the check mark is hidden
					// again.
					if (itemSelectCallback != null && !itemSelectCallback.canSelect()) {
						okIcon.setVisibility(View.GONE);
						// Only this view's own state is rolled back; onSelectChanged is not called
						// a second time.
						IMPictureItemView.this.selected = false;
					}
				}
			}
		});

		// Item选择状态显示处理
		if (isTakePhotoItem) {
			// The camera tile never shows a check mark, whatever selected was passed in.
			okIcon.setVisibility(View.GONE);
		} else {
			if (selected) {
				okIcon.setVisibility(View.VISIBLE);
			} else {
				okIcon.setVisibility(View.GONE);
			}
		}
	}

	public SelectCallback getItemSelectCallback() {
		return itemSelectCallback;
	}

	public void setItemSelectCallback(SelectCallback itemSelectCallback) {
		this.itemSelectCallback = itemSelectCallback;
	}

	/**
	 * canSelect is asked after each toggle; returning false rolls the tap back in the view.
	 */
	public interface SelectCallback {
		boolean canSelect();

		void onSelectChanged(String uri, boolean selected);
	}

}
