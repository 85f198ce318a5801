package com.melrerex.topic;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Page events of SimpleWebviewActivity: the page's title goes into the title bar, and the loading
 * figure goes away once the page has fully loaded.
 */
class WebChromeListener extends WebChromeClient {
	final SimpleWebviewActivity activity;

	WebChromeListener(SimpleWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (!TextUtils.isEmpty(title)) {
			activity.setTitleText(title);
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (newProgress >= 100 && activity.groupView != null) {
			activity.groupView.setVisibility(View.GONE);
		}
	}
}
