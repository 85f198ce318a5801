/*
 * An empty-state view that shows a tip text and an optional image. The tip is applied at once, but
 * the image resource and the show flag are only stored and take effect on the next setVisibility
 * call. Callers should therefore set the text, resource and flag first, then make the view
 * VISIBLE.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

/**
 * 没有内容视图,如果要替换默认的图片资源,请调用setImageResId重新设置.默认图片为cy_cry.如果不显示图片,请调用setShowImage(false)
 * @ClassName: NoContentView
 */
public class NoContentView extends LinearLayout{

	private TextView tipsTextView;
	private ImageView cryImageView;
	
	private boolean isShowImage = true;//默认显示
	
	private int imageResId = R.drawable.cy_cry;
	
	public NoContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(LayoutInflater.from(context).inflate(R.layout.no_content_view, null), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		init();
	}
	
	private void init(){
		initViews();
	}
	
	private void initViews(){
		tipsTextView = (TextView) findViewById(R.id.tv_tips);
		cryImageView = (ImageView) findViewById(R.id.iv_cry);
		
	}
	
	/**
	 * 设置没有内容提示信息
	 */
	public void setText(String tips){
		tipsTextView.setText(tips);
	}

	/**
	 * 取得是否显示哭的相应的提示图片,如果需要替换请调用setImageResId
	 */
	public boolean isShowImage() {
		return isShowImage;
	}

	/**
	 * 设置是否显示哭的相应的提示图片,如果需要替换请调用setImageResId
	 */
	public void setShowImage(boolean isShowImage) {
		this.isShowImage = isShowImage;
	}

	public int getImageResId() {
		return imageResId;
	}

	/**
	 * 设置没有内容提示图片
	 */
	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}
	
	@Override
	public void setVisibility(int visibility) {
		// With images on, only a VISIBLE call loads imageResId and shows the image, and other
		// visibilities leave the image's own state alone. With images off, the image is set GONE
		// on every call.
		super.setVisibility(visibility);
		if(isShowImage){
			if(visibility == View.VISIBLE){
				cryImageView.setImageResource(imageResId);
				cryImageView.setVisibility(View.VISIBLE);
			}
		}else {
			cryImageView.setVisibility(View.GONE);
		}
	}
	
	
	
}
