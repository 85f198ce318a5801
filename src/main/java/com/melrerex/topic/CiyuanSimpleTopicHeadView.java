/*
 * Builds the header for a topic's home page. It inflates a layout and sizes its cover area, the
 * cover image margin, the name text margin and the round index image from the screen metrics in
 * Define, all once in the constructor. Accessors expose the computed sizes. Callers can resize the
 * cover area, fade the name and index image together, and show or hide the loading bar.
 */
package com.melrerex.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.view.RoundedImageView;

/**
 * 次元主页的headerview
 */
public class CiyuanSimpleTopicHeadView extends LinearLayout {

	private RelativeLayout coverLayout;
	private ImageView coverImage;
	private RoundedImageView indexImage;
	private TextView nameText;
	private ProgressBar loadingBar;
	private int indexImageSize=0;
	private int coverHeight=0;
	private int coverImageMarginBottom=0;
	
	/**
	 * Read only during construction, when it is still 0. A later setStatusBarHeight changes what
	 * the getter returns, not coverHeight.
	 */
	private float statusBarHeight=0;

	public CiyuanSimpleTopicHeadView(Context context) {
		super(context);
		// The inflated layout is added with a null parent and explicit params: match parent width
		// and wrap content height.
		addView(LayoutInflater.from(context).inflate(R.layout.ciyuan_simple_head_view, null), new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		layoutViews();
	}

	private void layoutViews() {
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
		coverImage = (ImageView) findViewById(R.id.iv_cover);
		indexImage = (RoundedImageView) findViewById(R.id.riv_topic_index);
		nameText = (TextView) findViewById(R.id.tv_topic_name);
		
		// 计算次元封皮layout的高度
		indexImageSize = Define.screenWidth / 50 * 11;
		
		// Continuing the example, 231 / 3 gives a 77-pixel bottom margin.
		coverImageMarginBottom=indexImageSize / 3;
		
		// For example, a 1920-pixel height gives 640 plus the status bar height, which is 0 at
		// this point.
		coverHeight = Define.screenHeight / 3 + (int)statusBarHeight;
		
		// These casts require the layout file to place the cover in a LinearLayout and its
		// children in a RelativeLayout.
		LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
		coverLayoutParams.height = coverHeight;
		coverLayout.setLayoutParams(coverLayoutParams);
		
		RelativeLayout.LayoutParams coverImageviewParams=(RelativeLayout.LayoutParams)coverImage.getLayoutParams();
		coverImageviewParams.bottomMargin=coverImageMarginBottom;
		coverImage.setLayoutParams(coverImageviewParams);
		
		
		RelativeLayout.LayoutParams nameTextviewParams=(RelativeLayout.LayoutParams)nameText.getLayoutParams();
		// The name sits 8dp above the cover margin, rounded to pixels. At density 3, 8 × 3 + 0.5 =
		// 24.5 becomes 24, so the margin is 77 + 24 = 101.
		nameTextviewParams.bottomMargin=coverImageMarginBottom+(int)(8 * Define.density + 0.5f);
		nameText.setLayoutParams(nameTextviewParams);
		
		RelativeLayout.LayoutParams indexImageViewParams=(RelativeLayout.LayoutParams)indexImage.getLayoutParams();
		indexImageViewParams.width = indexImageSize;
		indexImageViewParams.height = indexImageSize;
		indexImage.setLayoutParams(indexImageViewParams);
	}

	public int getCoverLayoutHeight() {
		// Returns the live layout height, which can differ from getCoverHeight after
		// setCoverLayoutHeight.
		return ((LinearLayout.LayoutParams) coverLayout.getLayoutParams()).height;
	}

	public void setCoverLayoutHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
		params.height = height;
		coverLayout.setLayoutParams(params);
	}
	
	/**
	 * Always the height computed at construction, which makes it a fixed reference while the live
	 * height changes.
	 */
	public int getCoverHeight(){
		return coverHeight;
	}
	
	public int getCoverImageviewMarginBottom(){
		return coverImageMarginBottom;
	}
	
	/**
	 * The name and the index image always receive the same alpha.
	 */
	public void setNameTextviewAndIndexImageviewAlpha(float alpha){
		nameText.setAlpha(alpha);
		indexImage.setAlpha(alpha);
	}

	public void setProgressBarVisibility(int visibility) {
		loadingBar.setVisibility(visibility);
	}
	
	public float getStatusBarHeight() {
		return statusBarHeight;
	}

	public void setStatusBarHeight(float statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}

}
