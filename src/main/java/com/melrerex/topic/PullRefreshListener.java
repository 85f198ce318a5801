/*
 * Reacts to a pull on the page by reloading the WebView the pull wrapper holds.
 */
package com.melrerex.topic;

import android.webkit.WebView;

import com.melrerex.pulltorefresh.PullToRefreshBase;

/**
 * Pulling WebviewExploreFragment's page down loads it again.
 */
class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<WebView> {
	final WebviewExploreFragment fragment;

	PullRefreshListener(WebviewExploreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// The reload acts on whatever page the view shows now, including one reached through a
		// followed link.
		refreshView.getRefreshableView().reload();
	}
}
