/*
 * Shows the news of one column in a pull-to-refresh list, with the column name and id taken from
 * the intent. onCreate builds the list, installs the adapter and puts the list into its refreshing
 * state. Pulling down loads page one with cursor "0"; pulling up fetches the next page from the
 * cursor held in newsData. The two callbacks share newsData and newsList: the first-page callback
 * replaces both, and the next-page callback appends items and advances the stored cursor.
 * updateRefreshMode allows pull-up only while the latest cursor is not "0".
 */
package com.melrerex.news;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.data.NewsData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class ColumnActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Both values stay empty strings if the intent lacks the matching extras.
     */
    private String columnName = "";
    private String columnId = "";
    private ListView listView;
    /**
     * Holds the last successful first-page response and stays null until one arrives. Each next
     * page overwrites only its cursor.
     */
    NewsData newsData;
    List<LZNews> newsList;
    PullToRefreshListView refreshListView;
    ColumnNewsAdapter newsAdapter;
    /**
     * On success, the stored response and the list are replaced. On any result code or error,
     * onRefreshComplete ends the spinner; a failure leaves the shown list as it was.
     */
    private NewsManager.NewsListCallback firstPageCallback = new NewsManager.NewsListCallback() {
        @Override
        public void onResponse(NewsData newsData) {
            if (newsData.getResultCode() == NewsData.SUCCESS) {
                ColumnActivity.this.newsData = newsData;
                updateRefreshMode();
                newsList = newsData.getNewsList();
                newsAdapter.notifyDataSetChanged();
            }
            refreshListView.onRefreshComplete();
        }

        @Override
        public void onError(int errorCode) {
            refreshListView.onRefreshComplete();
        }
    };
    private NewsManager.NewsListCallback nextPageCallback = new NewsManager.NewsListCallback() {
        @Override
        public void onResponse(NewsData newsData) {
            if (newsData.getResultCode() == NewsData.SUCCESS) {
                // Only the new cursor goes into the stored first-page response, and the new items
                // go into newsList. newsData is non-null here, because pull-up is enabled only
                // after a successful first page.
                ColumnActivity.this.newsData.setNextCursor(newsData.getNextCursor());
                updateRefreshMode();
                newsList.addAll(newsData.getNewsList());
                newsAdapter.notifyDataSetChanged();
            }
            refreshListView.onRefreshComplete();
        }

        @Override
        public void onError(int errorCode) {
            refreshListView.onRefreshComplete();
        }
    };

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
        init();
    }

    /**
     * setupRefresh must run first, because it assigns refreshListView and listView, which
     * setupAdapter uses.
     */
    private void init() {
        setupRefresh();
        setupAdapter();
    }

    private void setupAdapter() {
        newsAdapter = new ColumnNewsAdapter();
        listView.setAdapter(newsAdapter);
        refreshListView.setRefreshing();
    }

    private void setupRefresh() {
        setTitleText(columnName);
        refreshListView = (PullToRefreshListView) findViewById(R.id.column_news_listview);
        // The list starts with pull-down only; updateRefreshMode turns on pull-up once a first
        // page brings a cursor.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
    }

    @Override
    public void onLeftButtonClick() {

    }

    @Override
    public void onRightButtonClick() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadNextPage();
    }

    private void loadFirstPage() {
        // Cursor "0" requests the first page, using the default page size.
        NewsManager.getInstance().getColumnNews(columnId, "0", NewsData.DEFAULT_PAGE_COUNT, firstPageCallback);
    }

    private void loadNextPage() {
        // This reads the cursor saved by the last successful response.
        NewsManager.getInstance().getColumnNews(columnId, newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, nextPageCallback);
    }

    /**
     * A cursor of "0" means there are no more pages. For example, a first page returning cursor
     * "37" switches to BOTH, and a later page returning "0" goes back to pull-down only. With no
     * response yet, or a null cursor, the mode is left unchanged.
     */
    final void updateRefreshMode() {
        if (newsData != null && newsData.getNextCursor() != null) {
            if (newsData.getNextCursor().equals("0")) {
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    /**
     * The adapter reads newsList each time, so replacing or extending the list only needs
     * notifyDataSetChanged. getItem and getItemId return null and 0 for every position.
     */
    class ColumnNewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newsList == null ? 0 : newsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColumnNewsItemView itemView;
            // A recycled view is cast back to ColumnNewsItemView, since this adapter creates no
            // other row type.
            if (convertView == null) {
                itemView = new ColumnNewsItemView(ColumnActivity.this);
            } else {
                itemView = (ColumnNewsItemView) convertView;
            }
            itemView.bindNews(newsList.get(position));
            return itemView;
        }
    }
}
