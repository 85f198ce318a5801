package com.melrerex.erciyuan.User.manager;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which official articles the user has opened in this run.
 */
public enum OfficialArticleManager {

	INSTANCE;

	private final Set<Long> openedArticleIds = new HashSet<Long>();

	public synchronized void onArticleOpened(long articleId) {
		openedArticleIds.add(articleId);
	}
}
