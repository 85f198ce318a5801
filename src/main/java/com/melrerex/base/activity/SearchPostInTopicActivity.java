/*
 * Searches posts inside one topic and lists the results with paging. Typing a non-empty query
 * calls searchPost, whose callback replaces newsData and the news list read by PostAdapter. A pull
 * from the end calls loadMore, which records which result set it is extending. The load-more
 * callback merges the page only if that set is still current, so a page from an older search is
 * dropped. The isSearching flag blocks new queries while one is in flight.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SearchViewGroup;
import com.melrerex.base.view.SingleMyGroupItemView;
import com.melrerex.view.TitleBarView;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class SearchPostInTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        TitleBarView.OnTitleBarItemClickListener {

    private ListView newsListView;
    private PullToRefreshListView pullToRefreshListView;
    private PostAdapter postAdapter;

    private LZTopic topic;
    /**
     * Cached from the required "topic" extra in onCreate and sent as a string with every search
     * request.
     */
    private long topicId;
    private NewsData newsData;
    /**
     * The results a pending load-more was requested for.
     */
    private NewsData loadMoreNewsData;

    /**
     * The last submitted query; loadMore repeats it with the next cursor and each row receives it.
     */
    private String query = "";
    /**
     * Set by searchPost and cleared by either outcome of refreshSearchNewsListCallback, so
     * doSearch ignores input until the response arrives.
     */
    private boolean isSearching = false;
    private List<LZNews> news = new ArrayList<LZNews>();

    private SearchViewGroup searchViewGroup;
    protected SearchView searchView;

    /**
     * Replaces the whole result set; news points at the new page's list, or null when no data came
     * back.
     */
    private BaseResponseCallBack<NewsData> refreshSearchNewsListCallback = new BaseResponseCallBack<NewsData>(
            getCallbackPool()) {

        @Override
        public void onResponse(NewsData data) {
            isSearching = false;
            newsData = data;
            if (data != null) {
                news = data.getNewsList();
            }
            else {
                news = null;
            }
            postAdapter.notifyDataSetChanged();
            changeListviewMode();
            // Runs after the adapter update so the empty view reflects the new news list.
            updateEmptyView(news, pullToRefreshListView, false, null);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            isSearching = false;
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    /**
     * A page is appended only when it belongs to the current results.
     */
    private BaseResponseCallBack<NewsData> loadMoreSearchCallback = new BaseResponseCallBack<NewsData>(
            getCallbackPool()) {

        @Override
        public void onResponse(NewsData data) {
            // Identity check against loadMoreNewsData: if a new search replaced newsData after
            // this request was sent, the page belongs to old results and is skipped.
            if (data != null && newsData != null && newsData == loadMoreNewsData) {
                newsData.setNextCursor(data.getNextCursor());
                newsData.addNewsList(data.getNewsList());
            }
            // The pull state ends and the mode is recomputed whether or not the page was merged.
            pullToRefreshListView.onRefreshComplete();
            changeListviewMode();
            postAdapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The topic extra is required; getId is called on it right away.
        topic = (LZTopic) getIntent().getSerializableExtra("topic");
        topicId = topic.getId();
        setContentView(R.layout.search_post_in_topic_view);
        init();
    }

    /**
     * init views
     */
    private void init() {
        initViews();
    }

    /**
     * init views, etc search view, post list view
     */
    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.post_listview);
        pullToRefreshListView.setMode(Mode.DISABLED);
        pullToRefreshListView.setOnRefreshListener(this);
        newsListView = pullToRefreshListView.getRefreshableView();
        postAdapter = new PostAdapter();
        newsListView.setAdapter(postAdapter);

        searchViewGroup = (SearchViewGroup) findViewById(R.id.search_view_group);
        searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
        // Opens the search bar at once, and clicks on it only reopen search mode.
        searchView.startSearch();
        searchView.interruptOriginalClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchView.startSearch();
            }
        });
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void stopSearch() {
                // Leaving search mode closes the screen.
                finish();
            }

            @Override
            public void startSearch() {

            }

            @Override
            public void doSearch(String query) {
                // Empty queries and queries typed while a search is running are ignored, leaving
                // the current results and query unchanged.
                if (TextUtils.isEmpty(query)) {
                    return;
                }
                if (isSearching) {
                    return;
                }
                SearchPostInTopicActivity.this.query = query;
                searchPost(query);
            }
        });
    }

    /**
     * search post by query string
     * 
     * @param query post search key word
     */
    private void searchPost(String query) {
        isSearching = true;
        // "0" asks for the first page of results.
        NewsManager.getInstance().searchPostsInTopic(query, "0", String.valueOf(topicId), refreshSearchNewsListCallback);
    }

    /**
     * load more method
     */
    private void loadMore() {
        // Snapshot of the result set this page will extend, compared by reference in
        // loadMoreSearchCallback.
        loadMoreNewsData = newsData;
        NewsManager.getInstance().searchPostsInTopic(query, newsData.getNextCursor(), String.valueOf(topicId),
                loadMoreSearchCallback);
    }

    /**
     * change listview mode according it has more or not.
     */
    private void changeListviewMode() {
        if (pullToRefreshListView == null) {
            return;
        }
        // A missing cursor is treated the same as "0": no more pages, so pulling stays off.
        if (newsData == null || newsData.getNextCursor() == null) {
            pullToRefreshListView.setMode(Mode.DISABLED);
            return;
        }
        if (newsData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(Mode.DISABLED);
        }
        else {
            pullToRefreshListView.setMode(Mode.PULL_FROM_END);
        }
    }

    @Override
    public void onTitleBarItemClick(int itemId) {
        // Only item id 1 is handled; other title bar items do nothing here.
        if (itemId == 1) {
            finish();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void clearMemory() {

    }

    private class PostAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list is null after an empty response, which shows zero rows.
            return news == null ? 0 : news.size();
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
            // Every row uses one view type, so a recycled view can be reused directly.
            if (convertView == null) {
                convertView = new SingleMyGroupItemView(SearchPostInTopicActivity.this);
            }
            ((SingleMyGroupItemView) convertView).setNews(news.get(position), false, query);
            return convertView;
        }

    }
}
