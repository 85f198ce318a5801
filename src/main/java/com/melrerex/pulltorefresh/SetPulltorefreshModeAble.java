package com.melrerex.pulltorefresh;

/**
 * A page whose pull-to-refresh list lets its host change which ends may be pulled.
 */
public interface SetPulltorefreshModeAble {
	void setPullToRefreshViewMode(PullToRefreshBase.Mode mode);
}
