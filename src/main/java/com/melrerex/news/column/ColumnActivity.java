/*
 * Shows one column's news as a pull-to-refresh list, with the column named by the "columnId" and
 * "columnName" intent extras. onCreate reads the extras and wires the list, attaches the adapter,
 * and puts the list into its refreshing state. A pull-down asks NewsManager for the page at cursor
 * "0" and replaces newsData and newsList. A pull-up asks for the page at the stored next cursor
 * and appends it to newsData. Both success paths call changeListViewMode, which turns pull-up on
 * or off from the next cursor. The adapter reads newsList on every redraw.
 */
package com.melrerex.news.column;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.debug.DebugLogger;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目详情
 */
public class ColumnActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView pullToRefreshListView;
    private ListView newsListView;
    /**
     * Empty strings stand in when an extra is absent, so the title and the request get "" rather
     * than null.
     */
    private String columnName = "";
    private String columnId = "";
    /**
     * Holds the latest page state, including the next cursor, and stays null until the first
     * successful refresh; loadMore reads it without a check, which works because pull-up is
     * enabled only after newsData has been set.
     */
    private NewsData newsData;
    /**
     * The list the adapter draws. A refresh sets it to the filtered list with thumbnails applied.
     */
    private List<LZNews> newsList;
    private ColumnAdapter columnAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.column_news_list_view);
        if (getIntent().hasExtra("columnName")) {
            columnName = getIntent().getStringExtra("columnName");
        }

        if (getIntent().hasExtra("columnId")) {
            columnId = getIntent().getStringExtra("columnId");
        }

        // Runs after setContentView and after the extras are read, so findViewById can find the
        // list and setTitle gets the real column name.
        init();
    }

    private void init() {
        initViews();
        // initViews has to run first, because initData uses newsListView, which initViews sets.
        initData();
    }

    private void initData() {
        columnAdapter = new ColumnAdapter();
        newsListView.setAdapter(columnAdapter);
        pullToRefreshListView.setRefreshing();
    }

    private void initViews() {
        setTitle(columnName);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.column_news_listview);
        // Starts with pull-down only; pull-up is turned on later by changeListViewMode, once a
        // next cursor exists.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);

        newsListView = pullToRefreshListView.getRefreshableView();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private void refresh() {
        // Cursor "0" asks for the first page; the response replaces everything shown.
        NewsManager.getInstance().getColumnNews(columnId, "0", NewsData.DEFAULT_PAGE_COUNT, refreshNewsCallback);
    }

    private void loadMore() {
        NewsManager.getInstance().getColumnNews(columnId, newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, loadMoreNewsCallback);
    }

    private ResponseCallback<NewsData> refreshNewsCallback = new ResponseCallback<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            // A null view means the layout was never bound, and then the response is dropped.
            if(pullToRefreshListView != null) {
                // The refresh indicator stops before the null check, so an empty response still
                // ends the spinner.
                pullToRefreshListView.onRefreshComplete();
                if (response != null) {
                    newsData = response;
                    newsList = newsData.getNewsList();
                    // Repost items are removed and thumbnail URLs are filled in before the adapter
                    // is told to redraw.
                    NewsOperateUtil.removeRepostNews(newsList);
                    newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList)newsList);
                    columnAdapter.notifyDataSetChanged();
                    changeListViewMode();
                }
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            if(pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
                DebugLogger.getInstance().logError(error);
            }
        }
    };

    private ResponseCallback<NewsData> loadMoreNewsCallback = new ResponseCallback<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            if(pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
                if (response != null) {
                    // Keeps the existing newsData, moves its cursor forward to the new page's
                    // cursor and appends the filtered new items.
                    newsData.setNextCursor(response.getNextCursor());
                    newsData.addNewsList(ThumbnailUtil.setNewsThumbnailUrl((ArrayList) NewsOperateUtil.removeRepostNews(response.getNewsList())));
                    columnAdapter.notifyDataSetChanged();
                    changeListViewMode();
                }
            }

        }

        @Override
        public void onErrorResponse(ErrorData error) {
            if(pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
                DebugLogger.getInstance().logError(error);
            }
        }
    };

    /**
     * Gives one ColumnNewsItemView per entry in newsList; the row count is 0 while newsList is
     * null.
     */
    private class ColumnAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newsList == null ? 0 : newsList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused, and setNews rebinds every field, so no content from the
            // old item is left behind.
            if(view == null) {
                view = new ColumnNewsItemView(ColumnActivity.this);
            }
            ((ColumnNewsItemView)view).setNews(newsList.get(i));

            return view;
        }
    }

    // 更改listview滑动模式
    private void changeListViewMode() {
        // A response without a cursor leaves the current mode unchanged.
        if (newsData == null) return;
        if (newsData.getNextCursor() == null) return;
        // Cursor "0" means no further page, so only pull-down stays on; any other value, such as
        // "25", turns on both directions.
        if (newsData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }
}
