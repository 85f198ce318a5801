/*
 * The "精选" explore tab. It inflates a pull-to-refresh list with a game header and shows the
 * refresh state at once. Each refresh sends the news, banner, recommend and live-video requests in
 * parallel into the base class callbacks, which build the list once the first three have answered.
 * Load more requests the next ten news items from the cursor of the last page.
 */
package com.melrerex.explore;

import com.melrerex.explore.adapter.ExploreAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.logger.Logger;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.LiveManager;
import com.melrerex.manager.NewsManager2;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public class ExploreRecommendTab extends ExploreListFragment {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        logTag = "ExploreRecommendTab:Recommend";
        return inflater.inflate(R.layout.common_pull_to_refresh_listview, container, false);
    }

    @Override
    public void initListView() {
        listView = findView(R.id.common_pull_to_refreshview);
        // The adapter wraps the shared exploreItems list, and setupList adds the game header
        // before the adapter is set.
        setupList(listView, new ExploreAdapter(context, exploreItems), PullToRefreshBase.Mode.PULL_FROM_START, createGameHeader());
        listView.setRefreshing();
    }

    @Override
    protected void initViews() {
    }

    /** The game header: its links open the game centre and the recommended apps. */
    private View createGameHeader() {
        // The header root is itself the LinearLayout container. It is inflated without a parent,
        // so the layout params of its root element are not applied.
        GameHeaderViewHolder holder = new GameHeaderViewHolder();
        holder.rootView = LayoutInflater.from(context).inflate(R.layout.explore_game_header, null);
        holder.container = (LinearLayout) holder.rootView;
        holder.title = (TextView) holder.rootView.findViewById(R.id.tv_game_header_title);
        holder.isGameList = true;
        holder.rootView.findViewById(R.id.tv_game_header_more).setOnClickListener(linkTo(holder));
        // The apps link gets its own fresh holder with isGameList unset, unlike the more link.
        GameHeaderViewHolder apps = new GameHeaderViewHolder();
        holder.rootView.findViewById(R.id.tv_game_header_apps).setOnClickListener(linkTo(apps));
        return holder.rootView;
    }

    private GameListLinkListener linkTo(GameHeaderViewHolder holder) {
        GameListLinkListener link = new GameListLinkListener();
        link.context = context;
        link.holder = holder;
        return link;
    }

    @Override
    public void onRefreshData(PullToRefreshBase refreshView) {
        // Each refresh enables dedup, so load-more pages skip rows already shown. News starts from
        // cursor "0" with 10 items, and 20 recommends are asked for. A 10-item page reaches
        // promotion slots 3 and 8 and recommend slot 1, so each page uses up to two promotions and
        // one recommend.
        setDedupEnabled(true);
        NewsManager2.getInstance().loadNews("精选", "0", 10,
                getNewsRefreshCallback());
        NewsManager2.getInstance().loadBanners(getBannerCallback());
        NewsManager2.getInstance().loadRecommendNews("0", 20, getRecommendRefreshCallback());
        LiveManager.requestLiveVideos(getObnevelLiveVideoCallback());
    }

    @Override
    public void onLoadMoreData(PullToRefreshBase refreshView) {
        // Uses the cursor of the last loaded page. updateRefreshMode enables pull-up only when
        // that cursor is non-null and not "0".
        NewsManager2.getInstance().loadNews("精选", newsData.getNextCursor(), 10,
                getNewsLoadMoreCallback());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        // After the base auto-refresh check, each gain of visibility records an analytics event.
        super.onVisibleChanged(isVisible);
        if (isVisible) {
            MobclickAgent.onEvent(context, "精选");
        }
        Logger.getInstance().info("lastRefresh", logTag + "  :" + lastRefreshTime);
    }

}
