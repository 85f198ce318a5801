/*
 * Shows a pull-to-refresh list of news and recommendations, built on ExploreListFragment.
 * loadNewData starts a fresh cycle: it resets the paging state, then requests the first news page
 * (the following timeline when logged in, VIP posts otherwise) together with recommendations.
 * Further pages come from flings and from loadMoreData, both keyed by newsData's next cursor,
 * where "0" marks the end. requestedCursor keeps a fling from asking for the same cursor twice.
 * extraPageRequested allows one VIP-post request after a logged-in user's timeline ends, when
 * hasExtraPage is set.
 */
package com.melrerex.erciyuan.News.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;
import com.melrerex.base.explore.ExploreManager;
import com.melrerex.base.notification.UnreadNotificationManager;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.pulltorefresh.SetPulltorefreshModeAble;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.erciyuan.News.adapter.ExploreListAdapter;
import com.melrerex.manager.NewsManager;
import com.melrerex.erciyuan.R;

public class HomeTab extends ExploreListFragment implements AbsListView.OnScrollListener, SetPulltorefreshModeAble {

    // Cursor of the last page requested for loading more; cleared when the list refreshes.
    private String requestedCursor;
    // Whether the one extra page after the last one (VIP posts for a logged-in user) was requested.
    private boolean extraPageRequested;

    /**
     * Starts with ads marked as loaded and more pages expected, before any response has arrived.
     */
    public HomeTab() {
        setAdsLoaded(true);
        hasMorePages = true;   //开始后为true
    }

    @Override
    public void setPullToRefreshViewMode(PullToRefreshBase.Mode mode) {
        // Calls made before setupListeners has found the list view are ignored.
        if (pullRefreshListView == null) {
            return;
        }
        pullRefreshListView.setMode(mode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public View createListView(LayoutInflater inflater, ViewGroup container) {
        logTag = "HomeTab";
        // attachToRoot is false, so the caller is the one that adds this view.
        View listView = inflater.inflate(R.layout.common_pull_to_refresh_listview, container, false);
        return listView;
    }

    @Override
    public void setupListeners() {
        pullRefreshListView = (PullToRefreshListView) findView(R.id.common_pull_to_refreshview);
        setupListView(pullRefreshListView, new ExploreListAdapter(activityContext, exploreItems), PullToRefreshBase.Mode.PULL_FROM_START);
        // The list enters its refreshing state as soon as it is set up. The scroll listener goes
        // on the inner ListView, which is where flings are reported.
        pullRefreshListView.setRefreshing();
        listView = pullRefreshListView.getRefreshableView();
        listView.setOnScrollListener(this);
    }

    @Override
    protected void autoRefreshIfVisible(boolean forceRefresh) {
        super.autoRefreshIfVisible(forceRefresh);
        Logger.getInstance().info("lastRefresh", logTag + "  :");

    }

    @Override
    public void loadNewData(final PullToRefreshBase refreshView) {
        // The start time is stamped on every refresh, and the unread followee count is zeroed and
        // broadcast before any data arrives.
        ErCiYuanApp.getInstance().setAppStartTime(System.currentTimeMillis());
        if (UnreadNotificationManager.INSTANCE.getUnReadNotification() != null) {
            UnreadNotificationManager.INSTANCE.getUnReadNotification().setFollowees(0);
        }
        BroadCastUtil.refreshUnreadCountInfo(getActivity());
        setDedupEnabled(true);
        // Clearing both lets the next pages, including the extra one, be requested again in the
        // new cycle.
        requestedCursor = null;
        extraPageRequested = false;

        // The first page uses cursor "0" and 20 items; the news and recommendation requests go out
        // together, each with its own callback.
        if (ToolUtil.isAlreadyLogin()) {
            //1 请求新闻
            NewsManager.getInstance().loadFollowingTimeline("0", 20, "user", getNewsRefreshCallback());
        } else {
            NewsManager.getInstance().loadVipPosts("0", getNewsRefreshCallback());
        }
        //2.请求添加摇news 推荐位置
        ExploreManager.getInstance().getRecommendationDatas("0", 20, getRecommendRefreshCallback());
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling can request more here, and only when the first visible row is a multiple of
        // 5 (0, 5, 10, ...); a fling with row 7 at the top asks for nothing.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            if (newsData == null) {
                return;
            }
            if (view.getFirstVisiblePosition() % 5 == 0) {
                if (newsData.getNextCursor().equals(requestedCursor)) {
                    return;
                }
                // Cursor "0" means the news list has ended. A logged-in user with hasExtraPage set
                // gets at most one more request per refresh: with extraPageRequested false, it is
                // set to true and loadVipPosts("0") runs, and a later fling stops at one of these
                // checks.
                if (newsData.getNextCursor().equals("0")) {
                    if (extraPageRequested || !hasExtraPage || !ToolUtil.isAlreadyLogin()) {
                        return;
                    }
                    extraPageRequested = true;
                }
                // Stored before the request so a later fling does not ask for the same cursor
                // again. The timeline is used only when logged in without hasExtraPage; every
                // other case loads VIP posts.
                requestedCursor = newsData.getNextCursor();
                //1.请求新闻
                if (ToolUtil.isAlreadyLogin() && !hasExtraPage) {
                    NewsManager.getInstance().loadFollowingTimeline(newsData.getNextCursor(), 20, "user", getNewsLoadMoreCallback());
                } else {
                    NewsManager.getInstance().loadVipPosts(newsData.getNextCursor(), getNewsLoadMoreCallback());
                }
            }


        }

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {

    }

    @Override
    public void loadMoreData(final PullToRefreshBase refreshView) {
        // Unlike a fling, this path never requests the extra page, because cursor "0" simply ends
        // it. It still records the cursor, so a fling will not repeat the request.
        if (newsData == null) {
            return;
        }
        if (newsData.getNextCursor().equals("0")) {
            return;//最后一页啦
        }
        requestedCursor = newsData.getNextCursor();
        //1.请求新闻
        if (ToolUtil.isAlreadyLogin() && !hasExtraPage) {
            NewsManager.getInstance().loadFollowingTimeline(newsData.getNextCursor(), 20, "user", getNewsLoadMoreCallback());
        } else {
            NewsManager.getInstance().loadVipPosts(newsData.getNextCursor(), getNewsLoadMoreCallback());
        }

    }

    @Override
    public void triggerRefresh() {
        // Starts a refresh only if the list exists and no refresh is running, so repeated calls do
        // not stack.
        if (pullRefreshListView != null && !pullRefreshListView.isRefreshing()) {
            pullRefreshListView.setRefreshing();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
