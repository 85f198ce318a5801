/*
 * Shows the hot-posts feed in a pull-to-refresh list with cursor-based paging. onCreate binds the
 * adapter and puts the list in its refreshing state; a refresh requests cursor "0" and replaces
 * newsData and newsList. Pulling up requests the stored next cursor and hands the new items to
 * newsData.addNewsList. After each successful response, changeListViewMode allows pull-up only
 * while the next cursor is not "0". A receiver registered in init and unregistered in onDestroy
 * drops posts named in a removal broadcast, and a scroll listener keeps a busy flag that every row
 * bind receives.
 */
package com.melrerex.notification;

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

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.error.ErrorHandler;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.news.timeline.NewsItemView;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExploreHotPostListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView pullToRefreshListView;
    private ListView hotPostListView;

    // 是不是处于繁忙状态
    private boolean isBusy = false;

    private List<LZNews> newsList;
    private NewsAdapter newsAdapter;

    private NewsData newsData;

    /**
     * Set to null after unregistering so a second onDestroy pass does not unregister it again.
     */
    private BroadcastReceiver removeNewsForFlodReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_hot_post_list);
        init();
    }

    private void init() {
        initViews();
        initData();

        removeNewsForFlodReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The pid extra is a string parsed to long; every entry with that id is removed
                // through the iterator, which allows removal while looping. Example: pid "7" drops
                // all posts with id 7, then the list redraws.
                if (intent.hasExtra("pid") && newsList != null && newsList.size() > 0) {
                    long removeNewsID = Long.valueOf(intent.getStringExtra("pid"));
                    Iterator<LZNews> iterator = newsList.iterator();
                    while (iterator.hasNext()) {
                        LZNews lzNews = iterator.next();
                        if (lzNews.getId() == removeNewsID) {
                            iterator.remove();
                        }
                    }
                    newsAdapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("removeNewForFoldAction");
        // The broadcast permission argument means only senders holding the app's APP_BROADCAST
        // permission reach this receiver.
        registerReceiver(removeNewsForFlodReceiver, intentFilter, com.melrerex.erciyuan.Manifest.permission.APP_BROADCAST, null);
    }

    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.hot_post_listview);
        // Starts with pull-down only; pull-up is enabled by changeListViewMode once a response
        // reports a further page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        setTitleMode(1);
        if (!TextUtils.isEmpty(this.lastActivityName)) {
            this.titleBar.setLeftButtonText(this.lastActivityName);
        }
        setTitle("高能帖子");
        hotPostListView = pullToRefreshListView.getRefreshableView();
        hotPostListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 空闲状态
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        isBusy = false;

                        // 60 ms after scrolling stops the rows are rebound, so rows set up while
                        // busy are redrawn with busy false; the second isBusy check skips this if
                        // scrolling has resumed in the meantime.
                        hotPostListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (newsAdapter != null && !isBusy) {
                                    newsAdapter.notifyDataSetChanged();
                                }
                            }
                        }, 60);

                        break;
                    // 滚动状态
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isBusy = true;
                        break;
                    // 滑翔状态
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isBusy = true;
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

    private void initData() {
        newsAdapter = new NewsAdapter();
        hotPostListView.setAdapter(newsAdapter);
        // The adapter is attached before any data exists; getCount reports zero rows until the
        // first response sets newsList.
        pullToRefreshListView.setRefreshing();
    }

    /**
     * Field initializers pass getCallbackPool() to each callback. A refresh replaces both newsData
     * and newsList, filters out reposts, then sets thumbnail URLs; the cast requires the list
     * returned by getNewsList to be an ArrayList.
     */
    private ResponseCallback<NewsData> refreshNewsCallback = new ResponseCallback<NewsData>(getCallbackPool()) {

        @Override
        public void onResponse(NewsData data) {
            // Called on success and on error alike, so the refresh indicator always stops.
            pullToRefreshListView.onRefreshComplete();
            if (data != null) {

                newsData = data;
                newsList = newsData.getNewsList();

                NewsOperateUtil.removeRepostNews(newsList);
                newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) newsList);
                newsAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            ErrorHandler.getInstance().handleError(error);
        }
    };

    private ResponseCallback<NewsData> loadMoreNewsCallback = new ResponseCallback<NewsData>(getCallbackPool()) {

        @Override
        public void onResponse(NewsData data) {
            pullToRefreshListView.onRefreshComplete();
            if (data != null) {

                // newsData is non-null here: pull-up becomes available only through
                // changeListViewMode, which runs only after a successful refresh has set newsData.
                newsData.setNextCursor(data.getNextCursor());
                List<LZNews> newList = data.getNewsList();

                newList = NewsOperateUtil.removeRepostNews(newList);
                newList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) newList);
                newsData.addNewsList(newList);

                newsAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            ErrorHandler.getInstance().handleError(error);
        }
    };

    private void refresh() {
        // Cursor "0" asks for the first page.
        NewsManager.getInstance().getHotNews("0", refreshNewsCallback);
    }

    private void loadMore() {
        // Uses the cursor saved by the last response; changeListViewMode has already disabled
        // pull-up when that cursor is "0".
        NewsManager.getInstance().getHotNews(newsData.getNextCursor(), loadMoreNewsCallback);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private void changeListViewMode() {
        // For example a next cursor of "120" switches to BOTH so the user can load more, while "0"
        // marks the last page and leaves pull-down only.
        if (newsData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (removeNewsForFlodReceiver != null) {
            unregisterReceiver(removeNewsForFlodReceiver);
            removeNewsForFlodReceiver = null;
        }
    }

    class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows until newsList is first assigned.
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
            // Recycled rows are reused as NewsItemView and rebound with the current busy state;
            // new ones are created only when no convertView is offered.
            View view = convertView;
            if (view == null) {
                view = new NewsItemView(ExploreHotPostListActivity.this);
            }
            ((NewsItemView) view).setNews(newsList.get(position), isBusy);
            return view;
        }

    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

}
