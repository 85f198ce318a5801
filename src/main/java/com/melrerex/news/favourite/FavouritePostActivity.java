/*
 * Shows the user's favourite posts in a pull-to-refresh list that is paged by a string cursor. A
 * pull-down asks NewsManager for cursor "0" and replaces newsData, and the screen starts in the
 * refreshing state. A pull-up asks for newsData's next cursor and appends that page. Both
 * responses drop reposted items, fill thumbnail URLs, hand the full list to the adapter, end the
 * indicator and then set the mode. A next cursor of "0" allows only pull-down, and any other value
 * also enables pull-up. Un-favouriting a post from the adapter removes it from the list in place.
 */
package com.melrerex.news.favourite;

import android.os.Bundle;
import android.widget.ListView;

import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.news.NormalNewsAdapter;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏界面
 *
 */
public class FavouritePostActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

    /**
     * Favourites list. Pull-down reloads from cursor "0"; pull-up appends the page at the next
     * cursor.
     */
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private NormalNewsAdapter adapter;

    /**
     * Holds the merged pages and the next cursor. It is null until the first successful refresh,
     * and while it is null a pull-up requests nothing.
     */
    private NewsData newsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favourite_post_view);

        initViews();
    }

    @Override
    public void onLeftButtonClick() {

    }

    @Override
    public void onRightButtonClick() {

    }

    private void initViews() {
        initListView();
        startRefresh();
    }

    private void initListView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();

        setTitleText("我的收藏");

        adapter = new NormalNewsAdapter(this);
        adapter.setFavouriteCallback(favouriteListener);
        listView.setAdapter(adapter);
    }

    private void startRefresh() {
        refreshListView.setRefreshing();
    }

    /**
     * 数据刷新的回调
     */
    private ResponseCallback<NewsData> refreshCallback = new ResponseCallback<NewsData>() {

        @Override
        public void onResponse(NewsData data) {
            // A null response only ends the indicator, and the list and mode stay as they were.
            if(data == null) {
                stopRefreshing();
            }else {
                // Replaces everything loaded before, including the cursor used by the next
                // pull-up.
                newsData = data;

                // 过滤新闻列表,移除转发的新闻
                NewsOperateUtil.removeRepostNews(newsData.getNewsList());

                ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) newsData.getNewsList());
                adapter.setData(newsData.getNewsList());

                adapter.notifyDataSetChanged();

                stopRefreshing();
                updateRefreshMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            stopRefreshing();
        }
    };

    /**
     * 加载更多时的回调
     */
    private ResponseCallback<NewsData> loadMoreCallback = new ResponseCallback<NewsData>() {

        @Override
        public void onResponse(NewsData data) {
            if(data == null) {
                stopRefreshing();
            }else {
                List<LZNews> list = data.getNewsList();
                // 过滤新闻列表,移除转发的新闻
                NewsOperateUtil.removeRepostNews(list);
                // Unlike the refresh path, the list returned by ThumbnailUtil is the one that gets
                // appended.
                List<LZNews> newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) list);
                newsData.addNewsList(newsList);
                // Advancing the cursor makes the next pull-up request the page after this one.
                newsData.setNextCursor(data.getNextCursor());

                // The adapter always receives the whole merged list, not just the new page.
                adapter.setData(newsData.getNewsList());
                adapter.notifyDataSetChanged();

                stopRefreshing();
                updateRefreshMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            stopRefreshing();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Cursor "0" requests the first page, and refreshCallback replaces all data with the
        // response.
        NewsManager.getInstance().getFavouriteNews("0", refreshCallback);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        if(newsData != null) {
            NewsManager.getInstance().getFavouriteNews(newsData.getNextCursor(), loadMoreCallback);
        }
    }

    /**
     * Example: a next cursor of "20" sets BOTH, "0" sets PULL_FROM_START, and a null cursor leaves
     * the mode unchanged.
     */
    private void updateRefreshMode() {
        if(newsData != null && newsData.getNextCursor() != null) {
            if(newsData.getNextCursor().equals("0")) {
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else {
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    private void stopRefreshing() {
        // Guards against a callback that runs before initListView has assigned the list.
        if(refreshListView != null){
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * 收藏状态监听者
     */
    private NewsManager.FavouriteCallback favouriteListener = new NewsManager.FavouriteCallback() {

        @Override
        public void onFavouriteChanged(boolean isFavour, LZNews news) {
            // Only un-favouriting is handled, and a re-favourite changes nothing here.
            if (!isFavour) {
                if(newsData == null || newsData.getNewsList() == null || adapter == null) return;

                // List.remove matches by equals, so removal depends on how LZNews defines
                // equality.
                newsData.getNewsList().remove(news);
                adapter.setData(newsData.getNewsList());
                adapter.notifyDataSetChanged();
            }
        }

    };

}
