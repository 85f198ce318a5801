/*
 * Searches posts inside the topic passed in the intent and lists the results, with pull-up paging.
 * A first-page search always asks for cursor "0" and replaces the current results; loading more
 * sends the stored next cursor and appends into the same results object. isSearching blocks a new
 * query while a first-page search is pending, and loadMoreNewsData lets a late page be dropped
 * when a newer search has already replaced the results. Stopping the search bar closes the
 * activity.
 */
package com.melrerex.topic.create;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.TitleBarView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.util.UIHelper;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SearchViewGroup;
import com.melrerex.view.SingleMyGroupItemView;

import java.util.ArrayList;
import java.util.List;

public class SearchPostInTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        TitleBarView.OnTitleBarItemClickListener {
    private long topicId;
    private LZTopic topic;

    private String query = "";
    /**
     * True from searchPost until the first-page callback returns, whether it succeeds or fails.
     */
    private boolean isSearching = false;

    /**
     * Backs the adapter; it may become null after an empty reply, which getCount treats as zero
     * rows.
     */
    private List<LZNews> news = new ArrayList<LZNews>();

    private PullToRefreshListView pullToRefreshListView;
    private ListView newsListView;
    private PostAdapter postAdapter;
    /**
     * Results of the latest first-page search; load-more reads its next cursor and appends pages
     * into it.
     */
    private NewsData newsData;
    /**
     * The results a pending load-more was requested for.
     */
    private NewsData loadMoreNewsData;

    private SearchViewGroup searchViewGroup;
    protected SearchView searchView;

    private ResponseCallback<NewsData> refreshSearchNewsListCallback = new ResponseCallback<NewsData>(
            getCallbackPool()) {

        @Override
        public void onResponse(NewsData data) {
            isSearching = false;
            newsData = data;
            // A null reply clears the list and disables paging through changeListviewMode.
            if (data != null) {
                news = data.getNewsList();
            } else {
                news = null;
            }
            postAdapter.notifyDataSetChanged();
            changeListviewMode();
            updateEmptyView(news, pullToRefreshListView, false, null);
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            isSearching = false;
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
        }
    };

    private ResponseCallback<NewsData> loadMoreSearchCallback = new ResponseCallback<NewsData>(getCallbackPool()) {

        @Override
        public void onResponse(NewsData data) {
            // Example: the user pulls up on search A, then runs search B before that page arrives;
            // newsData now refers to B's object, the identity check fails, and A's page is not
            // added.
            if (data != null && newsData != null && newsData == loadMoreNewsData) {
                // The page is appended only when it belongs to the current results.
                newsData.setNextCursor(data.getNextCursor());
                newsData.addNewsList(data.getNewsList());
            }
            pullToRefreshListView.onRefreshComplete();
            changeListviewMode();
            postAdapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topic = (LZTopic) getIntent().getSerializableExtra("topic");
        // topicId is taken here because every search request sends it.
        topicId = topic.getId();

        setContentView(R.layout.search_post_in_topic_view);
        init();
    }

    private void init() {
        initViews();
    }

    @SuppressWarnings("unchecked")
    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.post_listview);
        // Paging stays off until a result with a usable next cursor arrives.
        pullToRefreshListView.setMode(Mode.DISABLED);
        pullToRefreshListView.setOnRefreshListener(this);
        newsListView = pullToRefreshListView.getRefreshableView();
        postAdapter = new PostAdapter();
        newsListView.setAdapter(postAdapter);

        searchViewGroup = (SearchViewGroup) findViewById(R.id.search_view_group);
        searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
        // Opens the search bar as soon as the screen appears.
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
                finish();
            }

            @Override
            public void startSearch() {

            }

            @Override
            public void doSearch(String query) {
                // Empty queries are ignored, and so are new queries while a first-page search is
                // pending.
                if (!TextUtils.isEmpty(query) && !isSearching) {
                    // Stored for load-more requests and for building rows.
                    SearchPostInTopicActivity.this.query = query;
                    searchPost(query);
                }
            }
        });
    }

    private void searchPost(String query) {
        isSearching = true;
        NewsManager.getInstance().searchNewsInTopic(query, "0", String.valueOf(topicId), refreshSearchNewsListCallback);
    }

    private void loadMore() {
        // Records which results object the page is for, so loadMoreSearchCallback can detect that
        // a newer search replaced it.
        loadMoreNewsData = newsData;
        NewsManager.getInstance().searchNewsInTopic(query, newsData.getNextCursor(), String.valueOf(topicId), loadMoreSearchCallback);
    }

    private void changeListviewMode() {
        if (pullToRefreshListView != null) {
            if (newsData != null && newsData.getNextCursor() != null) {
                // Cursor "0" and a missing cursor both turn paging off; any other value, such as
                // "25", enables pulling from the end.
                if (newsData.getNextCursor().equals("0")) {
                    pullToRefreshListView.setMode(Mode.DISABLED);
                } else {
                    pullToRefreshListView.setMode(Mode.PULL_FROM_END);
                }
            } else {
                pullToRefreshListView.setMode(Mode.DISABLED);
            }
        }
    }

    @Override
    public void onTitleBarItemClick(int index) {
        switch (index) {
            case 1:
                finish();
                break;

            default:
                break;
        }
    }

    private class PostAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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

            // Reuses a recycled row view when one is given, otherwise creates a new one.
            View result = convertView;
            if (result == null)
                result = new SingleMyGroupItemView(SearchPostInTopicActivity.this);

            SingleMyGroupItemView singleMyGroup = (SingleMyGroupItemView) result;
            // Each row gets its news item, a false flag and the current query.
            singleMyGroup.setNews(news.get(position), false, query);
            return result;
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> pullToRefreshBase) {
        loadMore();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
