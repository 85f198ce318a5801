/*
 * Shows one user's posts as a paged pull-to-refresh list. The "type" extra picks the source: 0
 * asks for all of the user's posts, 1 asks only for their posts inside the topic passed as the
 * "topic" extra. A first-page request replaces newsData and newsList, and each later page appends
 * to newsData. updateRefreshMode turns on pull-up only while the server cursor is not "0". A
 * broadcast receiver, registered in init and unregistered in onDestroy, reloads the list, drops
 * posts by id, or merges like state into it. The scroll listener keeps isScrolling current and
 * hands it to every row the adapter binds.
 */
package com.melrerex.user.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.log.Logger;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.news.timeline.NewsItemView;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.ThumbnailUtil;
import com.melrerex.view.Recyclable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CiyuanListUserPostActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private ListView listView;
    private PullToRefreshListView refreshLayout;
    private NewsAdapter adapter;
    /**
     * List the adapter reads. It stays null until the first page arrives, so getCount reports 0
     * until then. Each first page replaces it.
     */
    private List<LZNews> newsList;
    /**
     * Holds the paging cursor from the last response. loadMoreData dereferences it, so pull-up
     * only works once a first page has set it.
     */
    private NewsData newsData;

    private LZTopic topic;
    /**
     * Stays 0 unless a "topic" extra is passed. Only the type 1 request uses it.
     */
    private long topicId = 0;
    private long userId = 0;
    private BroadcastReceiver receiver;
    /**
     * Set by the scroll listener and passed to each NewsItemView in getView. The redraw posted on
     * idle depends on it being false.
     */
    private boolean isScrolling = false;
    private int type = 0;// 0：用户的帖子，1：用户在次元中的帖子

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_user_post_view);
        // Without the extra, type keeps its default of 0, which loads all of the user's posts.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }


        if (getIntent().hasExtra("topic")) {
            // The extra must deserialize to an LZTopic, and its id becomes topicId.
            topic = (LZTopic) getIntent().getSerializableExtra("topic");
            topicId = topic.getId();
        }
        // A missing "userId" extra leaves userId at 0, and requests are still sent with that
        // value.
        userId = getIntent().getLongExtra("userId", 0);


        init();
    }

    private void init() {
        initViews();
        initAdapter();
        // Each of the three actions is checked on its own, so only the branch that matches the
        // intent's action runs.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent != null) {
                    if (intent.getAction().equals("refresh_user_list"))
                        refreshData();
                    if (intent.getAction().equals("removeNewForFoldAction")) { // 移除 id 为 pid 的帖子
                        if (intent.hasExtra("pid") && newsList != null && newsList.size() > 0) {
                            // The pid arrives as a string and is parsed with Long.valueOf, so a
                            // non-numeric value throws NumberFormatException.
                            long pid = Long.valueOf(intent.getStringExtra("pid"));
                            // Removes through the iterator so items can be dropped while walking
                            // the list. Every post with that id is removed, not only the first.
                            Iterator<LZNews> iterator = newsList.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().getId() == pid) {
                                    iterator.remove();
                                }
                            }

                            // The removal may leave the list empty, so the empty view is updated
                            // before the redraw.
                            updateEmptyView(newsList, refreshLayout, false, null);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if (intent.getAction().equals("refresh_topic_list_like")) {
                        NewsState newsState = (NewsState) intent.getSerializableExtra("newsState");
                        // Copies the like state from the broadcast NewsState onto the matching
                        // items in newsList, then redraws.
                        NewsOperateUtil.checkAndRefreshreNewsLikeStatus(newsList, newsState);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        };

        IntentFilter filter = new IntentFilter();

        filter.addAction("removeNewForFoldAction");
        filter.addAction("refresh_user_list");
        filter.addAction("refresh_topic_list_like");

        // Registered with the app's broadcast permission, so only senders that hold it reach this
        // receiver. onDestroy unregisters it.
        registerReceiver(receiver, filter, com.melrerex.erciyuan.Manifest.permission.APP_BROADCAST, null);
    }

    private void initAdapter() {
        adapter = new NewsAdapter();
        listView.setAdapter(adapter);

        // Puts the list into its refreshing state at startup. Pull-down refreshes go through
        // onPullDownToRefresh.
        refreshLayout.setRefreshing();

    }



    private void initViews() {
        refreshLayout = (PullToRefreshListView) findViewById(R.id.timeline_listview);
        // Only pull-down is allowed at first. updateRefreshMode adds pull-up once a response shows
        // more pages.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(this);
        listView = refreshLayout.getRefreshableView();

        setTitleBarMode(1);

        if (!TextUtils.isEmpty(leftButtonText)) {
            titleBar.setLeftButtonText(leftButtonText);

        }

        // Reads a stored long, defaulting to 0, and compares it with userId to choose the title
        // branch.
        long uid = AppSettings.getLong("", 0L);

        if (uid == this.userId)
            setTitleText("");
        else
            setTitleText("");

        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 手指放开（手指已经没有碰触）状态
                        isScrolling = false;
                        // Waits 60 ms after the list goes idle, then redraws only if scrolling has
                        // not restarted. Rows are then rebound with isScrolling false.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null && !isScrolling) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, 60);


                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // The user is scrolling using touch, and their finger
                        // is still on the screen
                        isScrolling = true;


                        break;
                    // 开始滚动（快速滚动）
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // 当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时（滑动操作并没有结束）
                        isScrolling = true;

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Handles the first page. It replaces the stored NewsData and the list, so any pages loaded
     * earlier are discarded.
     */
    private ResponseCallback<NewsData> firstPageCallback = new ResponseCallback(getCallbackPool()) {

        @Override
        public void onResponse(Object object) {
            handleFirstPage((NewsData) object);
        }

        public void handleFirstPage(NewsData newsData) {
            refreshLayout.onRefreshComplete();
            if (newsData != null) {

                CiyuanListUserPostActivity.this.newsData = newsData;

                newsList = newsData.getNewsList();
                // Reposts are filtered out before thumbnail URLs are set on the remaining items.
                NewsOperateUtil.removeRepostNews(newsList);

                // The cast assumes getNewsList returns an ArrayList; any other List type throws
                // ClassCastException here.
                newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) newsList);

                updateEmptyView(CiyuanListUserPostActivity.this.newsList, refreshLayout, false, null);
                // updateRefreshMode also calls notifyDataSetChanged, so the new list is drawn
                // there.
                updateRefreshMode();
            }

        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // On failure the spinner stops and the error is logged. The list already shown is left
            // as it was.
            refreshLayout.onRefreshComplete();
            Logger.getInstance().logError(errorData);
        }
    };

    private ResponseCallback<NewsData> nextPageCallback = new ResponseCallback(getCallbackPool()) {

        @Override
        public void onResponse(Object object) {
            handleNextPage((NewsData) object);
        }

        public void handleNextPage(NewsData newsData) {
            refreshLayout.onRefreshComplete();
            if (newsData != null) {
                // Copies only the new cursor onto the stored newsData. The new items are filtered
                // for reposts, given thumbnails and appended to it.
                CiyuanListUserPostActivity.this.newsData.setNextCursor(newsData.getNextCursor());
                CiyuanListUserPostActivity.this.newsData.addNewsList(ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) NewsOperateUtil.removeRepostNews(newsData.getNewsList())));
                updateRefreshMode();
            }

        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            refreshLayout.onRefreshComplete();
            Logger.getInstance().logError(errorData);
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMoreData();

    }

    /**
     * Cursor "0" requests the first page. A type other than 0 or 1 sends no request, and the
     * spinner is left running.
     */
    private void refreshData() {
        switch (type) {
            case 0:
                NewsManager.getInstance().getUserNews(userId, String.valueOf(0), NewsData.DEFAULT_PAGE_COUNT, firstPageCallback);
                break;

            case 1:
                NewsManager.getInstance().getUserTopicNews(topicId, userId, String.valueOf(0), firstPageCallback);
                break;
        }

    }

    /**
     * Continues from the cursor of the last response. This needs newsData to be set, and pull-up
     * mode is only enabled after that.
     */
    private void loadMoreData() {
        switch (type) {
            case 0:
                NewsManager.getInstance().getUserNews(userId, newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, nextPageCallback);
                break;
            case 1:
                NewsManager.getInstance().getUserTopicNews(topicId, userId, newsData.getNextCursor(), nextPageCallback);
                break;

        }

    }

    private void updateRefreshMode() {
        if (newsData != null) {
            adapter.notifyDataSetChanged();

            // A cursor of "0" means there are no more pages. For example, "0" gives
            // PULL_FROM_START, while any other value such as "120" gives BOTH.
            if (newsData.getNextCursor().equals("0")) {
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the receiver after unregistering keeps a second call from unregistering it
        // again.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void clearMemory() {
        // Recycles only the row views currently attached that implement Recyclable. Off-screen
        // data in newsList is kept.
        if (listView != null && listView.getChildCount() > 0) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View view = listView.getChildAt(i);
                if (view instanceof Recyclable) {
                    Recyclable recyclable = (Recyclable) view;
                    recyclable.recycle(true);
                }
            }
        }
    }

    @Override
    protected void reLoadAfterMemory() {
        if (adapter != null) {
            // Rebinds the rows and the empty view from the newsList still held in memory, without
            // a new request.
            updateEmptyView(newsList, refreshLayout, false, null);
            adapter.notifyDataSetChanged();
        }
    }


    class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be attached before any data arrives.
            return newsList == null ? 0 : newsList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            View view = convertView;
            // Recycled views are reused. Every row created here is a NewsItemView, which is what
            // the casts below rely on.
            if (view == null) {
                view = new NewsItemView(CiyuanListUserPostActivity.this);
            }
            ((NewsItemView) view).setNews(newsList.get(position), isScrolling);
            ((NewsItemView) view).setFromTopic(newsList.get(position).getTopic());
            return view;
        }
    }
}
