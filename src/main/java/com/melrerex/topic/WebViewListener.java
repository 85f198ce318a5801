package com.melrerex.topic;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrerex.util.StringUtil;

/**
 * Navigation of SimpleWebviewActivity: links open in the same view (an erciyuan:// link goes to the
 * app's link router instead), the loading figure shows while a page loads, and the address of a
 * page that failed to load is kept in failUrl.
 */
class WebViewListener extends WebViewClient {
	final SimpleWebviewActivity activity;

	WebViewListener(SimpleWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("erciyuan://?")) {
			StringUtil.operationWebviewErciyuanUrl(activity, url);
		} else {
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (activity.groupView != null) {
			activity.groupView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (activity.groupView != null) {
			activity.groupView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		activity.failUrl = failingUrl;
	}
}
