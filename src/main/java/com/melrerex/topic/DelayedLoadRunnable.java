package com.melrerex.topic;

/**
 * Runs a moment after WebviewExploreFragment has set up its page: loads the page's address, or,
 * without one, just shows the (empty) page.
 */
class DelayedLoadRunnable implements Runnable {
	final WebviewExploreFragment fragment;

	DelayedLoadRunnable(WebviewExploreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.webView == null) {
			return;
		}
		if (fragment.currentUrl == null || fragment.currentUrl.length() == 0) {
			fragment.showContent();
		} else {
			fragment.webView.loadUrl(fragment.currentUrl);
		}
	}
}
