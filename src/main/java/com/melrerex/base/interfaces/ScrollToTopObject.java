package com.melrerex.base.interfaces;

/**
 * A tab page of the main screen: it scrolls back to its top when its tab is tapped again, and
 * lets go of its memory while the app is paused, reloading it on resume.
 */
public interface ScrollToTopObject {

	void scrollToTop();

	void releaseMemoryOnPause();

	void reloadMemoryOnResume();
}
