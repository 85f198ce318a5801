package com.melrerex.base.interfaces;

/**
 * A screen that can open an app-scheme url (a link inside the app's own pages).
 */
public interface ErciyuanUrlRunable {
	void runErciyuanSchemeUrl(String urlString);
}
