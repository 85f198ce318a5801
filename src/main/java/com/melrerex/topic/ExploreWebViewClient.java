package com.melrerex.topic;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Navigation of WebviewExploreFragment's page: links open in the same view and become the page's
 * address; a finished load shows the page and ends a pull to refresh.
 */
class ExploreWebViewClient extends WebViewClient {
	final WebviewExploreFragment fragment;

	ExploreWebViewClient(WebviewExploreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		fragment.currentUrl = url;
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		fragment.showContent();
	}
}
