/*
 * One Discover tab for a named category, showing a pull-to-refresh news list. A pull from the
 * start fetches the first 10 items from cursor "0" and reloads the banners. Load-more continues
 * from the cursor held in newsData. Instances come from newInstance, which stores the tab name in
 * the arguments. A system-recreated instance, built with the no-argument constructor, reads it
 * back in onCreate. Both constructors mark the recommend and live loads as done up front.
 */
package com.melrerex.explore;

import com.melrerex.explore.adapter.ExploreAdapter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrerex.logger.Logger;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.NewsManager2;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.UmengStatisticsUtil;

public class ExploreCommonTab extends ExploreListFragment {

    private static final String ARG_TAB_NAME = "tab_name";

    /**
     * Used when the system re-creates the fragment. tabName then comes from the arguments set by
     * newInstance, read in onCreate.
     */
    public ExploreCommonTab() {
        setRecommendLoaded(true);
        setLiveLoaded(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated instance reaches this with tabName null; newInstance sets it through
        // the private constructor.
        if (tabName == null && getArguments() != null) {
            tabName = getArguments().getString(ARG_TAB_NAME);
            logTag = "ExploreCommonTab : " + this.tabName;
        }
    }

    /**
     * Private, so callers must use newInstance, which also writes the arguments needed after
     * re-creation.
     */
    private ExploreCommonTab(String tabName) {
        this();
        this.tabName = tabName;
        logTag = "ExploreCommonTab : " + this.tabName;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(
                R.layout.common_pull_to_refresh_listview,
                container,
                false);
    }

    @Override
    public void initListView() {
        // The list found earlier is reused, so each call only rebinds the adapter.
        if (null == listView) {
            listView = (PullToRefreshListView) findView(R.id.common_pull_to_refreshview);
        }
        setupList(listView, new ExploreAdapter(context, exploreItems),
                PullToRefreshBase.Mode.PULL_FROM_START);

        // The tab's first page loads as the featured tab's does: setupList made this the refresh listener.
        listView.setRefreshing();
        Logger.getInstance().info(logTag, "onCreateView() called with: name = " + logTag);
    }

    @Override
    public void onRefreshData(PullToRefreshBase<ListView> refreshView) {
        // Deduplication is switched off before a fresh first page is loaded.
        setDedupEnabled(false);
        NewsManager2.getInstance().getTabNews(tabName, "0", 10, getNewsRefreshCallback());
        NewsManager2.getInstance().getBanners(getBannerCallback());
    }

    @Override
    public void onLoadMoreData(PullToRefreshBase<ListView> refreshView) {
        // Depends on newsData from an earlier refresh for the next cursor; the page size stays at
        // 10.
        NewsManager2.getInstance().getTabNews(tabName,
                newsData.getNextCursor(), 10, getNewsLoadMoreCallback());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        Logger.getInstance().debug("lastRefresh", logTag + "  :" + lastRefreshTime);

        // A statistics event carrying the tab name is counted each time the tab becomes visible.
        if (isVisible) {
            UmengStatisticsUtil.countUpEvent("discover_tab", "discover_tab", tabName);
        }
    }

    public static ExploreCommonTab newInstance(@NonNull String tabName) {
        ExploreCommonTab fragment = new ExploreCommonTab(tabName);
        Bundle args = new Bundle();
        args.putString(ARG_TAB_NAME, tabName);
        fragment.setArguments(args);
        return fragment;
    }
}
