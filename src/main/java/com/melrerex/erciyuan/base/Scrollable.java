package com.melrerex.erciyuan.base;

/**
 * A page whose list can be brought back to its first row (the host calls it when the page's tab
 * is tapped while shown).
 */
public interface Scrollable {
	void scrollToTop();
}
