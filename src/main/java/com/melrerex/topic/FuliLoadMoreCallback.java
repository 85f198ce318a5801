package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.logger.Logger;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;

import java.util.ArrayList;

/**
 * Next page of the benefit posts in FuliFragment: appended to the list. The cursor of the answer decides whether pull-up stays on.
 */
class FuliLoadMoreCallback implements NewsManager.NewsListCallback {
	final FuliFragment fragment;

	FuliLoadMoreCallback(FuliFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(NewsData newsData) {
		fragment.refreshListView.onRefreshComplete();
		if (newsData != null) {
			fragment.newsData = newsData;
			if (fragment.newsList == null) {
				fragment.newsList = new ArrayList<LZNews>();
			}
			fragment.newsList.addAll(newsData.getNewsList());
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
