/*
 * Shows one full result list for a single search category, chosen by the intent's type: 0 topics,
 * 1 users, 2 posts. onCreate reads the type, query and result count, and the views and the one
 * matching adapter are set up from them. Pull-down and the search bar both call loadFirstPage,
 * which raises searchGeneration and sends a request starting at cursor "0"; pull-up calls
 * loadNextPage with the stored next cursor. Every request's callback is wrapped by
 * forCurrentSearch, so only responses from the newest first-page search reach the list. Successful
 * first-page callbacks replace the list, load-more callbacks append to it, and both then switch
 * the pull modes by the returned cursor.
 */
package com.melrerex.news;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.data.NewsData;
import com.melrerex.data.TopicData;
import com.melrerex.data.UserData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.topic.TopicListviewItemView;
import com.melrerex.user.UserItemView;
import com.melrerex.util.StringUtil;
import com.melrerex.view.Recyclable;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.view.SingleMyGroupItemView;

import java.util.ArrayList;
import java.util.List;

// 点击更多搜索跳转过来的 Activity

public class NewsSearchTypeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private SearchView searchView;

    PullToRefreshListView listView;
    private ListView resultListView;

    private SectionHeadView sectionHeader;

    UserResultAdapter userAdapter;
    NewsResultAdapter newsAdapter;
    TopicResultAdapter topicAdapter;

    UserData userData;
    NewsData newsData;
    TopicData topicData;

    /**
     * Number of results shown in the section header; 0 when the intent has no count.
     */
    private int searchCount;

    /**
     * 搜索类型
     * 0：次元
     * 1：用户
     * 2：帖子
     */
    private int searchType = 0;

    /**
     * The keyword sent with every request; replaced by each search-bar search, so later pages
     * follow the newest keyword.
     */
    String query = "";

    /**
     * Raised by every first-page request; a response is only applied when it was started under
     * the current value.
     */
    private int searchGeneration;

    /**
     * The adapters read these fields on every call, so a callback that assigns a new list is seen
     * at the next notifyDataSetChanged.
     */
    List<LZUser> users = new ArrayList<LZUser>();
    List<LZNews> newsList = new ArrayList<LZNews>();
    List<LZTopic> topicList = new ArrayList<LZTopic>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_type_view);

        // The type stays 0, topics, when the intent has no type extra.
        if (getIntent().hasExtra("type")) {
            searchType = getIntent().getIntExtra("type", 0);
        }
        if (getIntent().hasExtra("query")) {
            query = getIntent().getStringExtra("query");
        }

        searchCount = getIntent().getIntExtra("searchCount", 0);

        sectionHeader = (SectionHeadView) findViewById(R.id.section_header);

        // The section header is looked up before setupViews, which writes the result count into
        // it.
        loadLayout();
    }

    private void loadLayout() {
        setupViews();
        setupAdapter();
    }

    private void setupViews() {

        listView = (PullToRefreshListView) findViewById(R.id.topic_listview);
        // Only pull-down is allowed until a response shows whether more pages exist.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);

        resultListView = listView.getRefreshableView();

        SpannableStringBuilder ssb = null;
        // A type other than 0, 1 or 2 leaves ssb null and the header gets null.
        switch (searchType) {
            case 0:
                setTitleText("更多的次元");
                ssb = StringUtil.getSearchResultSpannableStringBuilder(this, "次元搜索结果" + String.valueOf(searchCount), 6);
                break;
            case 1:
                setTitleText("更多的用户");
                ssb = StringUtil.getSearchResultSpannableStringBuilder(this, "用户搜索结果" + String.valueOf(searchCount), 6);
                break;
            case 2:
                setTitleText("更多的帖子");
                ssb = StringUtil.getSearchResultSpannableStringBuilder(this, "帖子搜索结果" + String.valueOf(searchCount), 6);
                break;
        }
        sectionHeader.setHeadIndex(ssb);

        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);

        searchView = (SearchView) findViewById(R.id.search_bar_view);
        searchView.setHintText("输入关键词搜索次元、用户和帖子");
        searchView.inSearchState();
        // The bar starts filled with the keyword that led here.
        searchView.setSearchKeyEditText(query);
        searchView.setNeedCancleChange(5);
        searchView.setBackImageviewVisibility(View.VISIBLE);
        searchView.setBackImageviewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void startSearch() {

            }

            @Override
            public void doSearch(String changedText) {
                query = changedText;
                loadFirstPage();
            }

            @Override
            public void stopSearch() {

            }
        });

        resultListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });
    }

    /**
     * Only the adapter for the current type is created; the other two stay null, so each callback
     * may touch only its own adapter.
     */
    private void setupAdapter() {
        switch (searchType) {
            case 0:
                topicAdapter = new TopicResultAdapter();
                resultListView.setAdapter(topicAdapter);
                break;
            case 1:
                userAdapter = new UserResultAdapter();
                resultListView.setAdapter(userAdapter);
                break;
            case 2:
                newsAdapter = new NewsResultAdapter();
                resultListView.setAdapter(newsAdapter);
                break;
        }
        // Puts the list into its refreshing state once the adapter is in place.
        listView.setRefreshing();
    }

    /**
     * A next cursor of "0" means no further page, so pull-up is turned off; any other cursor, such
     * as "20", enables both directions. The data field of the current type must be non-null, which
     * holds because only successful callbacks call this, right after assigning it.
     */
    final void updateRefreshMode() {

        boolean needFooterRefresh = false;

        switch (this.searchType) {
            case 0:
                needFooterRefresh = topicData.getNextCursor().equals("0");
                break;
            case 1:
                needFooterRefresh = userData.getNextCursor().equals("0");
                break;
            case 2:
                needFooterRefresh = newsData.getNextCursor().equals("0");
                break;
        }

        if (needFooterRefresh) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }

    }

    @Override
    protected void clearMemory() {
        // Views are released before the data is cleared; reLoadAfterMemory rebuilds both.
        releaseViewReferences();
        clearData();
    }

    private void releaseViewReferences() {
        // Rows are released with recycle(true), which clears their avatar bitmaps and drops
        // the views.
        if (resultListView != null && resultListView.getChildCount() > 0) {
            resultListView.clearFocus();
            // Only rows that implement Recyclable are recycled; other rows are left alone.
            for (int i = 0; i < resultListView.getChildCount(); i++) {
                View view = resultListView.getChildAt(i);
                if (view instanceof Recyclable) {
                    ((Recyclable) view).recycle(true);
                }
            }
            // The list reference is dropped only when it had rows; an empty list keeps it.
            resultListView = null;
        }

        if (listView != null) {
            listView.releaseViews();
            listView = null;
        }

        searchView = null;
    }

    private void clearData() {
        newsData = null;
        userData = null;
        topicData = null;

        if (users != null) {
            users.clear();
        }
        if (newsList != null) {
            newsList.clear();
        }
        if (topicList != null) {
            topicList.clear();
        }
    }

    @Override
    protected void reLoadAfterMemory() {
        onCreate(null);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadNextPage();
    }

    final void hideKeyboard() {
        // Uses the search bar's window token, so the bar must still be attached.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    final void loadFirstPage() {

        // Raising the counter first means every callback wrapped from now on carries the new
        // value, and callbacks from earlier requests are dropped. Example: searching "a" runs
        // under generation 1 and "ab" under 2; a late reply for "a" compares 1 with 2 and is
        // ignored.
        searchGeneration++;
        switch (searchType) {
            case 0:
                TopicManager.getInstance().searchTopics(query, "0", forCurrentSearch(topicSearchListener));
                break;
            case 1:
                UserManager.getInstance().searchUsers(query, "0", forCurrentSearch(userListener));
                break;
            case 2:
                NewsManager.getInstance().searchNews(query, "0", forCurrentSearch(newsListener));
                break;
        }

    }

    /**
     * Does not raise the generation, so a page request stays valid until the next first-page
     * search. It reads the stored next cursor, so it needs a prior successful response; pull-up is
     * enabled only after one.
     */
    private void loadNextPage() {
        switch (searchType) {
            case 0:
                TopicManager.getInstance().searchTopics(query, topicData.getNextCursor(), forCurrentSearch(topicLoadMoreListener));
                break;
            case 1:
                UserManager.getInstance().searchUsers(query, userData.getNextCursor(), forCurrentSearch(userLoadMoreListener));
                break;
            case 2:
                NewsManager.getInstance().searchNews(query, newsData.getNextCursor(), forCurrentSearch(newsLoadMoreListener));
                break;
        }
    }

    /**
     * Captures the generation current at the call; the inner listener runs only if no first-page
     * search has started since. A dropped reply also skips onRefreshComplete, which the newer
     * request's callback calls.
     */
    private TopicManager.TopicListCallback forCurrentSearch(final TopicManager.TopicListCallback listener) {
        final int generation = searchGeneration;
        return new TopicManager.TopicListCallback() {
            @Override
            public void callback(TopicData topicData, Exception error) {
                if (generation == searchGeneration) {
                    listener.callback(topicData, error);
                }
            }
        };
    }

    /**
     * Same generation check for user result callbacks.
     */
    private UserManager.UserListCallback forCurrentSearch(final UserManager.UserListCallback listener) {
        final int generation = searchGeneration;
        return new UserManager.UserListCallback() {
            @Override
            public void callback(UserData userData, Exception error) {
                if (generation == searchGeneration) {
                    listener.callback(userData, error);
                }
            }
        };
    }

    /**
     * Same generation check for post result callbacks.
     */
    private NewsManager.NewsListCallback forCurrentSearch(final NewsManager.NewsListCallback listener) {
        final int generation = searchGeneration;
        return new NewsManager.NewsListCallback() {
            @Override
            public void callback(NewsData newsData, Exception error) {
                if (generation == searchGeneration) {
                    listener.callback(newsData, error);
                }
            }
        };
    }

    private UserManager.UserListCallback userListener = new UserManager.UserListCallback() {
        @Override
        public void callback(UserData userData, Exception error) {

            // The refresh indicator stops whether or not the request failed; on an error the list
            // shown before stays.
            listView.onRefreshComplete();

            if (error == null) {
                NewsSearchTypeActivity.this.userData = userData;
                // A first page replaces the whole list, so results of the previous keyword are
                // gone.
                users = userData.getUserList();
                userAdapter.notifyDataSetChanged();
                updateRefreshMode();
            }
        }
    };

    private UserManager.UserListCallback userLoadMoreListener = new UserManager.UserListCallback() {
        @Override
        public void callback(UserData userData, Exception error) {

            listView.onRefreshComplete();

            if (error == null) {
                NewsSearchTypeActivity.this.userData = userData;
                // A later page is appended after the rows already shown.
                users.addAll(userData.getUserList());
                userAdapter.notifyDataSetChanged();
                updateRefreshMode();
            }
        }
    };

    private NewsManager.NewsListCallback newsListener = new NewsManager.NewsListCallback() {
        @Override
        public void callback(NewsData newsData, Exception error) {

            listView.onRefreshComplete();

            if (error == null) {
                NewsSearchTypeActivity.this.newsData = newsData;
                // The post list is replaced by the response's list on the first page.
                newsList = newsData.getNewsList();
                newsAdapter.notifyDataSetChanged();
                updateRefreshMode();
            }
        }
    };

    private NewsManager.NewsListCallback newsLoadMoreListener = new NewsManager.NewsListCallback() {
        @Override
        public void callback(NewsData newsData, Exception error) {

            listView.onRefreshComplete();

            if (error == null) {
                NewsSearchTypeActivity.this.newsData = newsData;
                // Posts from a later page are added to the end of the current list.
                newsList.addAll(newsData.getNewsList());
                newsAdapter.notifyDataSetChanged();
                updateRefreshMode();
            }
        }
    };

    /**
     * A tap on the row opens the topic page.
     */
    private TopicListviewItemView.OnSelectTopicListener topicItemListener = new TopicListviewItemView.OnSelectTopicListener() {
        @Override
        public void onTopicSelected(LZTopic topic) {

            GroupChatApi.openTopic(NewsSearchTypeActivity.this, topic);

        }
    };

    /**
     * First-page callback for topics: stops the refresh and, on success, replaces the topic list
     * and updates the pull modes.
     */
    private TopicManager.TopicListCallback topicSearchListener = new TopicManager.TopicListCallback() {
        @Override
        public void callback(TopicData topicData, Exception error) {

            listView.onRefreshComplete();

            if (error == null) {

                NewsSearchTypeActivity.this.topicData = topicData;
                topicList = topicData.getTopicList();
                topicAdapter.notifyDataSetChanged();
                updateRefreshMode();
            }
        }
    };

    /**
     * Load-more callback for topics: appends the page to the topics already shown.
     */
    private TopicManager.TopicListCallback topicLoadMoreListener = new TopicManager.TopicListCallback() {
        @Override
        public void callback(TopicData topicData, Exception error) {

            listView.onRefreshComplete();

            if (error == null) {
                NewsSearchTypeActivity.this.topicData = topicData;
                topicList.addAll(topicData.getTopicList());
                topicAdapter.notifyDataSetChanged();
                updateRefreshMode();
            }
        }
    };

    /**
     * Adapter for user results; item objects and ids are not provided, so rows work only through
     * getView.
     */
    class UserResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            if (convertView == null) {
                // A new row is built only when the list has none to reuse; reused rows are filled
                // again below.
                convertView = new UserItemView(NewsSearchTypeActivity.this, true);
            }
            ((UserItemView) convertView).setUser(users.get(position), null);
            ((UserItemView) convertView).setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);

            return convertView;
        }
    }

    class NewsResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards a null post list and reports no rows in that case.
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            if (convertView == null) {
                // Rows are created once and refilled with the post at each position.
                convertView = new SingleMyGroupItemView(NewsSearchTypeActivity.this);
            }
            ((SingleMyGroupItemView) convertView).setNews(newsList.get(position), false, null);

            return convertView;
        }
    }

    class TopicResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topicList.size();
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Each topic row is built or reused, then filled with its topic, visibility settings
            // and the listener that opens the topic page.
            if (convertView == null) {
                convertView = new TopicListviewItemView(NewsSearchTypeActivity.this);
            }
            ((TopicListviewItemView) convertView).setTopic(topicList.get(position));

            ((TopicListviewItemView) convertView).setArrowVisibility(View.INVISIBLE);
            ((TopicListviewItemView) convertView).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
            ((TopicListviewItemView) convertView).setTopicDescriptionVisibility(View.VISIBLE);

            ((TopicListviewItemView) convertView).setOnSelectTopicListener(topicItemListener);

            return convertView;
        }
    }
}
