/*
 * Shows up to nine pictures as square cells in three rows, each row a LinearLayout that is shown
 * or hidden as a whole. The constructor inflates the grid and sizes every cell once. setPictures
 * then fills the first cells with URLs, hides the rest and chooses how many rows to show. Each
 * filled cell gets its own click listener from setPictures, and setVisitorClickListener can later
 * replace the listener on all nine cells. clearMemory hands each cell to UIHelper for release.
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

public class NewsItmeNinePicView extends LinearLayout implements ClearMemoryObject {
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
	 * Holds the nine cells in reading order, so picture i of the list always lands in cell i.
	 * setPictures, setImageWidth and clearMemory all walk this list.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private LinearLayout firstLinearLayout;
	private LinearLayout secondLinearLayout;
	private LinearLayout thirdLinearLayout;
	private Context context;
	private LZNews news;
	
	public NewsItmeNinePicView(Context context) {
		this(context, null);
	}
	
	public NewsItmeNinePicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		// The layout is inflated with no parent and then added with match-parent size, so the grid
		// fills whatever bounds this view gets.
		addView(LayoutInflater.from(context).inflate(
				R.layout.news_pic_nine_view, null),
				new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		firstLinearLayout = (LinearLayout)findViewById(R.id.ll_first);
		secondLinearLayout = (LinearLayout)findViewById(R.id.ll_second);
		thirdLinearLayout = (LinearLayout)findViewById(R.id.ll_third);
		
		oneImageView = (ImageView)findViewById(R.id.iv_pic_one);
		twoImageView = (ImageView)findViewById(R.id.iv_pic_two);
		threeImageView = (ImageView)findViewById(R.id.iv_pic_three);
		fourImageView = (ImageView)findViewById(R.id.iv_pic_four);
		fiveImageView = (ImageView)findViewById(R.id.iv_pic_five);
		sixImageView = (ImageView)findViewById(R.id.iv_pic_six);
		sevenImageView = (ImageView)findViewById(R.id.iv_pic_seven);
		eightImageView = (ImageView)findViewById(R.id.iv_pic_eight);
		nineImageView = (ImageView)findViewById(R.id.iv_pic_nine);
		
		imageViews.add(oneImageView);
		imageViews.add(twoImageView);
		imageViews.add(threeImageView);
		imageViews.add(fourImageView);
		imageViews.add(fiveImageView);
		imageViews.add(sixImageView);
		imageViews.add(sevenImageView);
		imageViews.add(eightImageView);
		imageViews.add(nineImageView);
		// square cells, three per row
		int imageWidth = (UIHelper.getScreenWidthPix(context) - (int)(89 * Define.density) - (int)(10 * Define.density)) / 3;
		// Worked example for the width above: a 1080-pixel screen at density 3 gives (1080 - 267 -
		// 30) / 3 = 261 pixels per side. The cast requires every cell's parent in the layout to be
		// a LinearLayout.
		for (int i = 0; i < imageViews.size(); i++) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageViews
					.get(i).getLayoutParams();
			layoutParams.width = imageWidth;
			layoutParams.height = imageWidth;
			imageViews.get(i).setLayoutParams(layoutParams);
		}
		
	}

	public void setPictures(List<String> large) {
		setPictures(large, null);
	}
	
	/**
	 * A cell whose index is below large.size() gets a placeholder drawable, a click listener
	 * carrying the news item, URL and index, and the image load. The other cells are cleared and
	 * set GONE. Only the first nine URLs are used. large must not be null, because its size is
	 * read on every pass. news may be null when called through the one-argument overload.
	 */
	public void setPictures(List<String> large, LZNews news) {
		this.news = news;
		for (int i = 0; i < imageViews.size(); i++) {
			if (i < large.size()) {
				// NewsOperateUtil decides for each index which branch applies: the gif branch
				// passes the gif placeholder, and the other branch passes none.
				if (NewsOperateUtil.isGif(news, i)) {
					UIHelper.showDrawableForSelectorImageview(true,imageViews.get(i),SelectorImageview.gifPlaceholder,1004);
				} else {
					UIHelper.showDrawableForSelectorImageview(false,imageViews.get(i),null,
							1000);
				}
				imageViews.get(i).setVisibility(VISIBLE);
				imageViews.get(i).setOnClickListener(new HasNewsClickListener(
						this.news, large.get(i), context, false, 0, i));
				ImageLoader.getInstance().displayImage(large.get(i), imageViews.get(i),R.color.gray,R.color.gray,R.color.gray);
			} else {
				setImageViewTransparentraPicThenGone(imageViews.get(i));
			}
		}
		// 1–3 pictures show one row, 4–6 two, 7–9 three. More than nine also show three rows;
		// with an empty list, rows keep their earlier visibility.
		if (large.size() > 0 && large.size() <= 3) {
			firstLinearLayout.setVisibility(View.VISIBLE);
			secondLinearLayout.setVisibility(View.GONE);
			thirdLinearLayout.setVisibility(View.GONE);
		} else if (large.size() > 3 && large.size() <= 6) {
			firstLinearLayout.setVisibility(View.VISIBLE);
			secondLinearLayout.setVisibility(View.VISIBLE);
			thirdLinearLayout.setVisibility(View.GONE);
		} else if (large.size() > 6) {
			firstLinearLayout.setVisibility(View.VISIBLE);
			secondLinearLayout.setVisibility(View.VISIBLE);
			thirdLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Overrides the width computed at construction with one side length for all nine cells, hidden
	 * ones included, and keeps them square.
	 */
	public void setImageWidth(int size) {
		for (int i = 0; i < imageViews.size(); i++) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageViews
					.get(i).getLayoutParams();
			layoutParams.width = size;
			layoutParams.height = size;
			imageViews.get(i).setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Replaces the listener on all nine cells. A later setPictures call sets its own listener
	 * again on the cells it fills.
	 */
	public void setVisitorClickListener(OnClickListener onClickListener) {
		if (imageViews != null && imageViews.size() > 0) {
			for (int i = 0; i < imageViews.size(); i++) {
				imageViews.get(i).setOnClickListener(onClickListener);
			}
		}
	}
	
	/**
	 * Runs for every cell past the end of the list, so a view reused with fewer pictures drops the
	 * cells it showed before.
	 */
	private void setImageViewTransparentraPicThenGone(ImageView iv) {
		ImageLoader.getInstance().displayImage(null, iv, R.color.transparent,R.color.transparent,R.color.transparent);
		iv.setVisibility(View.GONE);
	}
	
	/**
	 * Logs the readpost analytics event and opens the detail screen, but only after setPictures
	 * has stored a news item that has a user.
	 */
	private OnClickListener goToNewsDetailOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (news != null && news.getUser() != null) {
				MobclickAgent.onEvent(context, "readpost");
				ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false);
			}
		}
	};

	@Override
	public void clearMemory(boolean isOnlySmall) {
		if (imageViews != null && imageViews.size() > 0) {
			for (int i = 0; i < imageViews.size(); i++) {
				UIHelper.clearImageViewMemory(imageViews.get(i));
			}
		}
	}
	

}
