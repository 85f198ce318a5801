/*
 * Empty-state placeholder with a tip text and an optional image. The image settings only take
 * effect inside setVisibility, so setShowImage and setImageResId must be called before the view is
 * shown. The only constructor takes attributes, so the view is meant to be inflated from XML.
 */
package com.melrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

/** 
 * @description 无内容界面图
 */
public class NoContentView extends LinearLayout {
	
	private TextView tipsTextView;
	private ImageView cryImageView;
	
	private boolean isShowImage = true;
	/**
	 * Image shown when the view becomes visible; it is read again on each show.
	 */
	private int imageResId = R.drawable.cy_cry;
	
	public NoContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(LayoutInflater.from(context).inflate(R.layout.no_content_view, null), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		init();
	}
	
	private void init()
	{
		initViews();
	}
	
	
	private void initViews()
	{
		tipsTextView = (TextView) findViewById(R.id.tv_tips);
		cryImageView = (ImageView) findViewById(R.id.iv_cry);
	}
	
	/**
	 * 更换文本
	 * @param tips
	 */
	public void setText(String tips){
		tipsTextView.setText(tips);
	}

	public boolean isShowImage() {
		return isShowImage;
	}

	public void setShowImage(boolean isShowImage) {
		this.isShowImage = isShowImage;
	}

	
	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	/**
	 * Showing reloads the image resource each time. Hiding leaves the image untouched. With
	 * isShowImage false, the image is set gone on every visibility change.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(isShowImage)
		{
			if (visibility == View.VISIBLE) {	//显示时需要刷新图片
				cryImageView.setImageResource(imageResId);
				cryImageView.setVisibility(View.VISIBLE);
			}
		}else
		{
			cryImageView.setVisibility(View.GONE);
			
		}
	}
}
