/*
 * Lays out up to four square thumbnails for a news item and loads each picture URL into them. init
 * sizes every image view once from the screen width. setPicures then fills the views in order,
 * marks GIFs, attaches a click listener to each picture and hides unused slots. clearMemory
 * releases the images when the owner asks, and setVisitorClickListener can afterwards replace the
 * per-picture listeners with one shared listener.
 */
package com.melrerex.news.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.view.SelectorImageview;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.news.HasNewsClickListener;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.ClearMemoryObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewsItemFourPicView extends LinearLayout implements ClearMemoryObject{
	private LZNews news;
	private Context context;
	private ImageView oneImageView,twoImageView,threeImageView,fourImageView;
	/**
	 * Picture slots in display order; slot i shows pages.get(i).
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	
	public NewsItemFourPicView(Context context){
		this(context,null);
	}
	
	public NewsItemFourPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		addView(LayoutInflater.from(context).inflate(R.layout.news_pic_four_view, null),new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		init();
	}

	private void init(){
		oneImageView = (ImageView) findViewById(R.id.iv_pic_one);
		twoImageView = (ImageView) findViewById(R.id.iv_pic_two);
		threeImageView = (ImageView) findViewById(R.id.iv_pic_three);
		fourImageView = (ImageView) findViewById(R.id.iv_pic_four);
		
		imageViews.add(oneImageView);
		imageViews.add(twoImageView);
		imageViews.add(threeImageView);
		imageViews.add(fourImageView);
		
		// Side length is the screen width minus 89dp and 10dp, split in three with integer
		// division. Example: 1080 px at density 3 gives (1080 - 267 - 30) / 3 = 261 px.
		int width = (UIHelper.getScreenWidthPix(context) - (int) (89 * Define.density) - (int) (10 * Define.density))/3;
		for (int i = 0; i < imageViews.size(); i++) {
			// The cast requires each image view to sit in a LinearLayout in the inflated layout;
			// width and height are set equal so that every cell is square.
			LayoutParams params = (LayoutParams) imageViews.get(i).getLayoutParams();
			params.width = width;
			params.height = width;
			imageViews.get(i).setLayoutParams(params);
		}
	}
	
	public void setPicures(List<String> pages){
		setPicures(pages, null);
	}
	
	/**
	 * news may be null, as the one-argument overload passes it; it is stored and handed to each
	 * click listener.
	 */
	public void setPicures(List<String> pages, LZNews news){
		this.news = news;
		for (int i = 0; i < imageViews.size(); i++) {
			// Pages beyond four are ignored, and slots beyond the page count are cleared and
			// hidden.
			if (i < pages.size()) {
				if (NewsOperateUtil.isGif(news, i)) {
					UIHelper.showDrawableForSelectorImageview(true, imageViews.get(i), SelectorImageview.gifPlaceholder, 1004);
				} else {
					UIHelper.showDrawableForSelectorImageview(false, imageViews.get(i), null, 0);
				}
				imageViews.get(i).setVisibility(View.VISIBLE);
				// Each listener receives the picture URL and its index i.
				imageViews.get(i).setOnClickListener(new HasNewsClickListener(this.news, pages.get(i), context, false, 0, i));
				ImageLoader.getInstance().display(pages.get(i), imageViews.get(i), R.color.gray, R.color.gray, R.color.gray);
			}else {
				setImageViewTransparentraPicThenGone(imageViews.get(i));
			}
		}
	}
	
	/**
	 * Loads a null URL with transparent placeholders so the slot no longer shows an earlier
	 * picture when it is set GONE.
	 */
	private void setImageViewTransparentraPicThenGone(ImageView imageView){
		ImageLoader.getInstance().display(null, imageView, R.color.transparent, R.color.transparent, R.color.transparent);
		imageView.setVisibility(View.GONE);
	}
	
	private OnClickListener goToNewsDetailOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// 跳转到帖子详情
			if (news != null && news.getUser() != null) {
				MobclickAgent.onEvent(context, "readpost");
				ActivityLauncher.startToNewsDetailActivity(context, news.getId(),false);
			}
		}
	};
	
	/**
	 * Overwrites the listeners set by setPicures, so it only takes effect when called after it; a
	 * later setPicures call puts the per-picture listeners back.
	 */
	public void setVisitorClickListener(OnClickListener vlistener) {
		if (imageViews != null && imageViews.size() > 0) {
			for (int i = 0; i < imageViews.size(); i++) {
				imageViews.get(i).setOnClickListener(vlistener);
			}
		}
	}
	
	@Override
	public void clearMemory(boolean scroll) {
		if (imageViews != null && imageViews.size() > 0) {
			for (int i = 0; i < imageViews.size(); i++) {
				UIHelper.clearImageViewMemory(imageViews.get(i));
			}
		}
	}
	
}
