/*
 * Shows the 逗比 tab of the explore screen as a pull-to-refresh list with the shared banner as its
 * header, filled through NewsManager2. initViews sets up the list and puts it straight into the
 * refreshing state. A refresh asks for the banner, the first 20 逗比 news items from cursor "0" and
 * 5 subject banners. Load-more pages on from the cursor of the last loaded newsData. Results go to
 * the callbacks and fields inherited from ExploreListFragment.
 */
package com.melrerex.explore.childfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrerex.tracking.AnalyticsTracker;
import com.melrerex.erciyuan.R;
import com.melrerex.explore.adapter.ExploreAdapter;
import com.melrerex.explore.ExploreListFragment;
import com.melrerex.manager.NewsManager2;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.banner.CiYuanBanner;

public class FragDouB extends ExploreListFragment {


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to the container; initViews looks up
        // comment_pull_to_refreshview in it.
        return inflater.inflate(R.layout.comment_pull_to_refresh_listview, container, false);
    }

    /**
     * The banner from getBanner is passed to setupList as the header, and the adapter is built
     * over the inherited exploreItems list.
     */
    @Override
    public void initViews() {
        listView = (PullToRefreshListView) findView(R.id.comment_pull_to_refreshview);
        CiYuanBanner mHeaderView = getBanner();
        setupList(listView, new ExploreAdapter(context, exploreItems), PullToRefreshBase.Mode.PULL_FROM_START, mHeaderView);
        // Enters the refreshing state right after setup instead of waiting for a pull gesture.
        listView.setRefreshing();
    }

    @Override
    public void initListView() {
    }


    @Override
    public void onLoadMoreData(PullToRefreshBase refreshView) {
        // Needs newsData from an earlier load. The tag 逗比 must match onRefreshData so that both
        // calls page through the same feed.
        NewsManager2.getInstance().loadNews("逗比", newsData.getNextCursor(), 20, getNewsLoadMoreCallback());
    }

    @Override
    public void onRefreshData(PullToRefreshBase refreshView) {
        NewsManager2.getInstance().loadBanner(getBannerCallback());//Banner 接口
        NewsManager2.getInstance().loadNews("逗比", "0", 20, getNewsRefreshCallback());
        NewsManager2.getInstance().loadSubjectBanner("0",5, getSubjectBannerCallback());//专题数据
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // Runs on every visibility change, both shown and hidden, and logs the tab name with
        // lastRefreshTime under the key lastRefresh.
        AnalyticsTracker.getInstance().log("lastRefresh","FragDouB  :"+lastRefreshTime);
    }
}
