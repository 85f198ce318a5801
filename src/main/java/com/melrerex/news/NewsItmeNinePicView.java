/*
 * Shows up to nine post pictures as a grid of equal square cells in three rows. initViews collects
 * the nine ImageViews in a fixed order and sizes them from the screen width. setPictures fills the
 * first cells, one per URL, hides the rest and shows rows by count, and each cell's click listener
 * gets the post, its URL and its index. setImageWidth can resize the cells later, and clearMemory
 * releases the bitmaps of all cells.
 */
package com.melrerex.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;
import com.melrerex.model.LZNews;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:九张图显示视图
 * 
 */
public class NewsItmeNinePicView extends LinearLayout {

	private LinearLayout firstLinearLayout;
	private LinearLayout secondLinearLayout;
	private LinearLayout thirdLinearLayout;

	private ImageView oneImageView;
	private ImageView twoImageView;
	private ImageView threeImageView;
	private ImageView fourImageView;
	private ImageView fiveImageView;
	private ImageView sixImageView;
	private ImageView sevenImageView;
	private ImageView eightImageView;
	private ImageView nineImageView;
	/**
	 * List order is the order in which URLs are assigned: cell i gets URL i.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	private LZNews news;
	private Context context;
	
	public NewsItmeNinePicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.news_pic_nine_view, null), new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		init();
	}

	public NewsItmeNinePicView(Context context) {
		this(context, null);
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		firstLinearLayout = (LinearLayout) findViewById(R.id.ll_first);
		secondLinearLayout = (LinearLayout) findViewById(R.id.ll_second);
		thirdLinearLayout = (LinearLayout) findViewById(R.id.ll_third);

		oneImageView = (ImageView) findViewById(R.id.iv_pic_one);
		twoImageView = (ImageView) findViewById(R.id.iv_pic_two);
		threeImageView = (ImageView) findViewById(R.id.iv_pic_three);
		fourImageView = (ImageView) findViewById(R.id.iv_pic_four);
		fiveImageView = (ImageView) findViewById(R.id.iv_pic_five);
		sixImageView = (ImageView) findViewById(R.id.iv_pic_six);
		sevenImageView = (ImageView) findViewById(R.id.iv_pic_seven);
		eightImageView = (ImageView) findViewById(R.id.iv_pic_eight);
		nineImageView = (ImageView) findViewById(R.id.iv_pic_nine);
		imageViews.add(oneImageView);
		imageViews.add(twoImageView);
		imageViews.add(threeImageView);
		imageViews.add(fourImageView);
		imageViews.add(fiveImageView);
		imageViews.add(sixImageView);
		imageViews.add(sevenImageView);
		imageViews.add(eightImageView);
		imageViews.add(nineImageView);
		// The cell side is the screen width minus 89 dp and 10 dp, split three ways; e.g. 1080 px
		// at density 3 gives (1080 - 267 - 30) / 3 = 261 px.
		int width = (Define.widthPx - (int)(Define.DENSITY*89) - (int)(Define.DENSITY * 10)) / 3;
		int height = width;
		for(int i = 0 ; i < imageViews.size(); i++){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageViews.get(i).getLayoutParams();
				lp.width = width;
				lp.height = height;
			imageViews.get(i).setLayoutParams(lp);
		}
	}

	/**
	 * Makes every cell a square of the given width in pixels.
	 */
	public void setImageWidth(int width) {
		// Overrides the size set by initViews, using the same value for height and width.
		for (int i = 0; i < imageViews.size(); i++) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageViews.get(i).getLayoutParams();
			lp.width = width;
			lp.height = width;
			imageViews.get(i).setLayoutParams(lp);
		}
	}

	public void setPictures(List<String> urls) {
		// Binds without a post, so the click listeners receive a null news.
		setPictures(urls, null);
	}

	public void setPictures(List<String> urls, LZNews news) {
		this.news = news;
		// The loop runs over the nine cells, so URLs past the ninth are ignored.
		for(int i = 0 ; i<imageViews.size(); i++){
			if(i<urls.size()){
				imageViews.get(i).setVisibility(View.VISIBLE);
				// The listener is created fresh on each call and gets the cell index i along with
				// the URL and post.
				imageViews.get(i).setOnClickListener(new HasNewsClickListener(this.news, urls.get(i), context, false, 0, i));
				// Loading goes through ImageCacheManager, with the gray colour resource passed for
				// its three resource arguments.
				ImageCacheManager.getInstance().getImage(urls.get(i), imageViews.get(i), R.color.gray, R.color.gray, R.color.gray);
			}else{
				// GONE rather than INVISIBLE, so unused cells take no space in their row.
				imageViews.get(i).setVisibility(View.GONE);
			}
		}
		// Rows are shown by count: 1-3 uses one row, 4-6 two, 7 or more three. A count of 0
		// leaves the rows as the previous call set them.
		if(urls.size()>0 && urls.size()<=3){
			firstLinearLayout.setVisibility(View.VISIBLE);
			secondLinearLayout.setVisibility(View.GONE);
			thirdLinearLayout.setVisibility(View.GONE);
		}else if(urls.size()>3 && urls.size()<=6){
			firstLinearLayout.setVisibility(View.VISIBLE);
			secondLinearLayout.setVisibility(View.VISIBLE);
			thirdLinearLayout.setVisibility(View.GONE);
		}else if(urls.size()>6){
			firstLinearLayout.setVisibility(View.VISIBLE);
			secondLinearLayout.setVisibility(View.VISIBLE);
			thirdLinearLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Drops the bitmaps of every cell, e.g. when the row scrolls away.
	 */
	public void clearMemory(boolean scroll) {
		// Loops over all nine cells, including hidden ones left over from an earlier bind.
		for (int i = 0; i < imageViews.size(); i++) {
			UIHelper.clearImageViewMemory(imageViews.get(i));
		}
	}
}
