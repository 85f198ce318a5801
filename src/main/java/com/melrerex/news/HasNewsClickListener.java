/*
 * Click listener that opens the full-screen image gallery for one news item, starting at the
 * stored position. Adapters create it with the news item and a position, and can swap the item
 * later through setNews. Only the news item, the context and currentNewsClickPos reach the launch
 * call; the picture URL and index arguments are only stored.
 */
package com.melrerex.news;

import android.content.Context;
import android.view.View;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZNews;

public class HasNewsClickListener implements View.OnClickListener {

	private Context context;
	private LZNews news;
	private String pictureUrl;
	private boolean isNeedToSetRecreatItemIndex;
	
	private int reCreateIndexForTopicDetail = 0;
	
	private int currentNewsClickPos = 0;

	public HasNewsClickListener(LZNews news, String pictureUrl,
			Context context, boolean isNeedToSetRecreatItemIndex, int reCreateIndexForTopicDetail) {
		this.news = news;
		this.pictureUrl = pictureUrl;
		this.context = context;
		this.isNeedToSetRecreatItemIndex = isNeedToSetRecreatItemIndex;
		this.reCreateIndexForTopicDetail = reCreateIndexForTopicDetail;
	}

	/**
	 * Same as the five-argument constructor, but also sets the gallery start position, which
	 * otherwise stays 0.
	 */
	public HasNewsClickListener(LZNews news, String pictureUrl,
			Context context, boolean isNeedToSetRecreatItemIndex, int reCreateIndexForTopicDetail, int currentNewsClickPos){
		this(news, pictureUrl, context, isNeedToSetRecreatItemIndex, reCreateIndexForTopicDetail);
		this.currentNewsClickPos = currentNewsClickPos;
	}

	@Override
	public void onClick(View arg0) {
		// With no news set, a click does nothing.
		if (news != null) {
			if (isNeedToSetRecreatItemIndex) {
			}
			ActivityLauncher.startToFullImageGalleryActivity(context, currentNewsClickPos, news);
		}
	}

	public LZNews getNews() {
		return news;
	}

	/**
	 * Lets a recycled view reuse this listener for another item; setting null disables the click.
	 */
	public void setNews(LZNews news) {
		this.news = news;
	}

}
