/*
 * Shows the recommended tab of the explore screen as a pull-to-refresh list with the shared banner
 * as its header. Unlike the tagged tabs, it takes its posts from ExploreManager.getJingxuanPosts
 * rather than NewsManager2.loadNews. The banner and 5 subject banners still come from
 * NewsManager2. Refresh and load-more both hand results to the inherited news callbacks, as the
 * other tabs do.
 */
package com.melrerex.explore.childfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrerex.tracking.AnalyticsTracker;
import com.melrerex.erciyuan.R;
import com.melrerex.explore.adapter.ExploreAdapter;
import com.melrerex.explore.ExploreListFragment;
import com.melrerex.base.explore.ExploreManager;
import com.melrerex.manager.NewsManager2;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.banner.CiYuanBanner;

public class FragRecommend extends ExploreListFragment {


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated unattached; initViews looks up comment_pull_to_refreshview inside this layout.
        return inflater.inflate(R.layout.comment_pull_to_refresh_listview, container, false);
    }


    @Override
    public void initViews() {
        listView = (PullToRefreshListView) findView(R.id.comment_pull_to_refreshview);
        CiYuanBanner mHeaderView = getBanner();
        setupList(listView, new ExploreAdapter(context, exploreItems), PullToRefreshBase.Mode.PULL_FROM_START, mHeaderView);
        // Starts refreshing right after setup rather than waiting for a pull gesture.
        listView.setRefreshing();
    }

    @Override
    public void initListView() {
    }


    /**
     * Relies on newsData from an earlier load. Its next cursor continues the getJingxuanPosts list
     * in pages of 20.
     */
    @Override
    public void onLoadMoreData(PullToRefreshBase refreshView) {
        ExploreManager.getInstance().getJingxuanPosts(newsData.getNextCursor(), 20, getNewsLoadMoreCallback());
    }

    /**
     * Cursor "0" restarts the post list. The banner and subject banners are fetched again on each
     * refresh.
     */
    @Override
    public void onRefreshData(PullToRefreshBase refreshView) {
        NewsManager2.getInstance().loadBanner(getBannerCallback());//Banner 接口
        ExploreManager.getInstance().getJingxuanPosts("0", 20, getNewsRefreshCallback());
        NewsManager2.getInstance().loadSubjectBanner("0",5, getSubjectBannerCallback());//专题数据
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // Logs the tab name and lastRefreshTime under lastRefresh whenever visibility changes.
        AnalyticsTracker.getInstance().log("lastRefresh","FragRecommend  :"+lastRefreshTime);
    }
}
