/*
 * Shows the news posts of one column in a pull-to-refresh list; the column's id and name come from
 * the launching intent. The list starts in its refreshing state. A pull down calls refresh, which
 * asks NewsManager for the first page with cursor "0"; a pull up calls loadMore with the next
 * cursor stored in newsData. Each page is passed through removeRepostNews and setNewsThumbnailUrl
 * before it reaches the adapter, and then the pull mode is set by whether a further page exists.
 * Failures end the refresh animation and are logged rather than shown to the user.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.LZNews;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.NewsOperateUtil;
import com.melrerex.base.utils.ThumbnailUtil;
import com.melrerex.base.view.ColumnNewsItemView;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class ColumnActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView pullToRefreshListView;
    private ListView newsListView;
    private String columnName = "";
    private String columnId = "";
    /**
     * Rows that the adapter reads. The field is null until the first refresh, and getCount treats
     * that as zero rows.
     */
    private List<LZNews> newsList;
    private ColumnAdapter columnAdapter;
    /**
     * Response of the last refresh, holding the next-page cursor. loadMore reads it, so it must be
     * set before a pull-up happens.
     */
    private NewsData newsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.column_news_list_view);

        if (this.getIntent().hasExtra("columnName")) {
            this.columnName = this.getIntent().getStringExtra("columnName");
        }
        if (this.getIntent().hasExtra("columnId")) {
            this.columnId = this.getIntent().getStringExtra("columnId");
        }
        init();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void init() {
        initViews();
        initData();
    }

    /**
     * This uses newsListView from initViews, which init runs first.
     */
    private void initData() {
        columnAdapter = new ColumnAdapter();
        newsListView.setAdapter(columnAdapter);
        pullToRefreshListView.setRefreshing();
    }

    private void initViews() {
        // columnName is read from the intent in onCreate before init, so the title is ready here.
        // An absent extra leaves the title empty.
        setTitle(columnName);
        this.pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.column_news_listview);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        newsListView = pullToRefreshListView.getRefreshableView();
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
        // Cursor "0" asks for the first page, and refreshNewsCallback replaces the list with the
        // answer.
        NewsManager.getInstance().loadColumnPosts(columnId, "0", NewsData.DEFAULT_PAGE_COUNT, refreshNewsCallback);
    }

    private BaseResponseCallBack<NewsData> refreshNewsCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            // The callback fields exist from construction, before initViews finds the list view,
            // so each callback returns early while that view is still null.
            if (null == pullToRefreshListView) {
                return;
            }

            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                newsData = response;
                newsList = newsData.getNewsList();
                // newsList is filtered by removeRepostNews and then cast to ArrayList, so
                // getNewsList must return one. It is then replaced by the list that
                // setNewsThumbnailUrl returns.
                NewsOperateUtil.removeRepostNews(newsList);
                newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) newsList);
                columnAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            if (null == pullToRefreshListView) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(error);
        }
    };

    private void loadMore() {
        // Sends the cursor from the last response. Pull-up is only enabled once newsData holds a
        // cursor other than "0", so newsData is set by then.
        NewsManager.getInstance().loadColumnPosts(columnId, newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, loadMoreNewsCallback);
    }

    private BaseResponseCallBack<NewsData> loadMoreNewsCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            if (null == pullToRefreshListView) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                // The cursor is advanced first, then the filtered page is appended into newsData
                // rather than into newsList, which is the list the adapter reads.
                newsData.setNextCursor(response.getNextCursor());
                ArrayList<LZNews> _newsList = (ArrayList<LZNews>) NewsOperateUtil.removeRepostNews(response.getNewsList());
                _newsList = ThumbnailUtil.setNewsThumbnailUrl(_newsList);
                newsData.addNewsList(_newsList);
                columnAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            if (null == pullToRefreshListView) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(error);
        }
    };

    private void changeListViewMode() {

        // The mode stays as it is while there is no data or cursor yet, for example before any
        // successful refresh.
        if (newsData == null || newsData.getNextCursor() == null) {
            return;
        }

        // "0" means there is no further page, which leaves pull-down only. Any other cursor, such
        // as "20", also allows pull-up.
        if (newsData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private class ColumnAdapter extends BaseAdapter {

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
            if (convertView == null) {
                // A recycled row is reused, and setNews runs on every call so the row shows the
                // post at the current position.
                convertView = new ColumnNewsItemView(ColumnActivity.this);
            }
            ColumnNewsItemView columnNewsItemView = (ColumnNewsItemView) convertView;
            columnNewsItemView.setNews(newsList.get(position));
            return convertView;
        }
    }
}
