/*
 * A three-by-three grid of square images for a post in a list. The constructor inflates three rows
 * holding nine image views, collects them in order into imageViews, and sizes each square from the
 * screen width. setPictures walks the nine slots, loads one URL per slot, hides the leftover slots
 * and shows one to three rows depending on the count. Each shown image gets a click handler bound
 * to the post and its index, and setVisitorClickListener can replace all of them at once.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZNews;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.news.HasNewsClickListener;
import com.melrerex.base.utils.NewsOperateUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.SelectorImageview;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 3X3的组合ImageView,适合用于帖子列表显示图片
 * @ClassName: NewsItmeNinePicView
 */
public class NewsItmeNinePicView extends LinearLayout implements ClearMemoryObject{

	private Context context;
	//3X3的图片容器
	private LinearLayout firstLinearLayout;
	private LinearLayout secondLinearLayout;
	private LinearLayout thirdLinearLayout;
	//图片显示ImageView容器
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private ImageView oneImageView;
	private ImageView twoImageView;
	private ImageView threeImageView;
	private ImageView fourImageView;
	private ImageView fiveImageView;
	private ImageView sixImageView;
	private ImageView sevenImageView;
	private ImageView eightImageView;
	private ImageView nineImageView;
	
	private LZNews news;
	
	public NewsItmeNinePicView(Context context) {
		this(context, null);
	}
	
	public NewsItmeNinePicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.news_pic_nine_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		init();
	}
	
	private void init() {
		initViews();
	}
	
	private void initViews() {
		
		//3X3图片容器初始化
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
		
		// Each side is a third of the screen width less 89dp and twice 5dp, with each dp term cast
		// to int separately. For example, a 1080px screen at density 3 gives (1080 - 267 - 30) / 3
		// = 261px.
		int width = (UIHelper.getScreenWidthPix(context) - (int)(89 * Define.DENSITY) - (int)(5 * 2 * Define.DENSITY) ) / 3;
		for(int i = 0; i < imageViews.size(); i++){
			// This LayoutParams is LinearLayout's inner class, so the cast expects each image's
			// parent to be a LinearLayout.
			LayoutParams params = (LayoutParams) imageViews.get(i).getLayoutParams();
			params.width = width;
			params.height = width;
			imageViews.get(i).setLayoutParams(params);
		}
	}
	
	public void setPictures(List<String> urls) {
		setPictures(urls, null);
	}
	
	/**
	 * 根据图片数量动态改变显示行数
	 * @param urls 要显示的图片列表
	 * @param news 要显示帖子动图
	 */
	public void setPictures(List<String> urls, LZNews news) {
		
		this.news = news;
		
		// urls must not be null. Slots beyond urls.size() are emptied and hidden, and any URLs
		// past the ninth are ignored.
		for(int i = 0; i < imageViews.size(); i++){
			if (i < urls.size()) {
				
				if(NewsOperateUtil.isGif(news, i)){
					UIHelper.showDrawableForSelectorImageview(true, imageViews.get(i), SelectorImageview.gifPlaceholder, 1004);
				}else{
					UIHelper.showDrawableForSelectorImageview(false, imageViews.get(i), null, 1000);
				}
				
				imageViews.get(i).setVisibility(VISIBLE);
				// A new listener is made on every call, replacing any listener that
				// setVisitorClickListener set earlier.
				imageViews.get(i).setOnClickListener(new HasNewsClickListener(this.news, urls.get(i), context, false, 0, i));
				ImageCacheManager.getInstance().getImage(urls.get(i), imageViews.get(i), R.color.gray, R.color.gray, R.color.gray);
			}else {
				setImageViewTransparentraPicThenGone(imageViews.get(i));
			}
		}
		
		// One row for 1-3 pictures, two rows for 4-6, three rows for 7 or more. For example, 5 urls show
		// rows one and two.
		if(urls.size() > 0 && urls.size() <= 3){
			firstLinearLayout.setVisibility(VISIBLE);
			secondLinearLayout.setVisibility(GONE);
			thirdLinearLayout.setVisibility(GONE);
		}else if(urls.size() > 3 && urls.size() <= 6){
			firstLinearLayout.setVisibility(VISIBLE);
			secondLinearLayout.setVisibility(VISIBLE);
			thirdLinearLayout.setVisibility(GONE);
		}else if(urls.size() > 6){
			firstLinearLayout.setVisibility(VISIBLE);
			secondLinearLayout.setVisibility(VISIBLE);
			thirdLinearLayout.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * 设置图片ImageView宽高
	 */
	public void setImageWidth(int width){
		// Uses the same per-slot sizing as initViews, but with a pixel width from the caller that
		// overrides the screen-based size.
		for(int i = 0; i < imageViews.size(); i++){
			LayoutParams params = (LayoutParams) imageViews.get(i).getLayoutParams();
			params.width = width;
			params.height = width;
			imageViews.get(i).setLayoutParams(params);
		}
	}
	
	/**
	 * 设置点击图片监听事件
	 */
	public void setVisitorClickListener(OnClickListener clickListener){
		// Puts one shared listener on all nine images. It only stays in effect until the next
		// setPictures call.
		if(imageViews != null && imageViews.size() > 0){
			for(int i = 0; i < imageViews.size(); i++){
				imageViews.get(i).setOnClickListener(clickListener);
			}
		}
	}
	
	//=======================辅助方法部分=======================================
	
	/**
	 * 设置透明图片后隐藏
	 * @param imageView 要隐藏的ImageView
	 */
	private void setImageViewTransparentraPicThenGone(ImageView imageView){
		// The request carries no URL, only the transparent colour for every state. GONE then
		// removes the view from its row's layout.
		ImageCacheManager.getInstance().getImage(null, imageView, R.color.transparent, R.color.transparent, R.color.transparent);
		imageView.setVisibility(GONE);
	}
	
	/**
	 * 跳转到帖子详情页
	 */
	private OnClickListener goToNewsDetailOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps are ignored unless a post with a user has been set.
			if(news == null || news.getUser() == null){
				return;
			}
			
			MobclickAgent.onEvent(context, "readpost");
			ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false);
		}
	};

	@Override
	public void clearMemory(boolean needToSaveInstanceState) {
		// Each of the nine slots is handed to UIHelper.clearImageViewMemory, whether it is visible
		// or not.
		if(imageViews != null && imageViews.size() > 0){
			for(int i = 0; i < imageViews.size(); i++){
				UIHelper.clearImageViewMemory(imageViews.get(i));
			}
		}
	}
	
}
