/*
 * Callback contract for a paging list: refresh, load more, loading-state changes, more-click,
 * data-ready and empty outcomes.
 */
package com.melrerex.erciyuan.News.listener;

public interface CiyoPageListener {
    void onRefresh();
    void onLoadingChanged(boolean newsloading);
    void onLoadMore();
    void onClickMore();
    void  onDataReady();
    void  onEmpty();
}
