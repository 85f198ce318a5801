package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.logger.Logger;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;

import java.util.ArrayList;

/**
 * First page of the benefit posts in FuliFragment: replaces the list. The cursor of the answer decides whether pull-up stays on.
 */
class FuliRefreshCallback implements NewsManager.NewsListCallback {
	final FuliFragment fragment;

	FuliRefreshCallback(FuliFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(NewsData newsData) {
		fragment.refreshListView.onRefreshComplete();
		if (newsData != null) {
			fragment.newsData = newsData;
			fragment.newsList = new ArrayList<LZNews>(newsData.getNewsList());
			fragment.adapter.notifyDataSetChanged();
			fragment.updateLoadMode();
		}
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
		fragment.refreshListView.onRefreshComplete();
		Logger.getInstance().error(errorData);
	}
}
