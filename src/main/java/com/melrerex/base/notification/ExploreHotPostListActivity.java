/*
 * Shows a pull-to-refresh list of hot posts fetched page by page through NewsManager.loadHotPosts.
 * A refresh asks for cursor "0" and replaces the data, and load-more asks for the stored next
 * cursor and appends to it. After each response, pulling up stays enabled only while the next
 * cursor isn't "0". A scroll listener keeps an isBusy flag that every row receives when bound, and
 * it redraws the rows shortly after scrolling stops. A broadcast receiver, registered in init and
 * removed in onDestroy, drops posts whose id matches a pid extra.
 */
package com.melrerex.base.notification;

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
import com.melrerex.model.LZNews;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.NewsOperateUtil;
import com.melrerex.base.utils.ThumbnailUtil;
import com.melrerex.base.view.NewsItemView;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExploreHotPostListActivity extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private ListView hotPostListView;
    private PullToRefreshListView pullToRefreshListView;
    private List<LZNews> newsList;
    private NewsAdapter newsAdapter;
    private NewsData newsData;
    private BroadcastReceiver removeNewsForFlodReceiver;

    /**
     * Shared by the scroll listener, the delayed redraw and the adapter. It is true during touch
     * scrolling and flinging.
     */
    private boolean isBusy = false;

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
                // Every post with a matching id is removed through the iterator, which avoids the
                // ConcurrentModificationException that removal inside a for-each would raise.
                // Before the first page arrives the broadcast is ignored.
                if (intent.hasExtra("pid") && newsList != null && newsList.size() > 0) {
                    long pid = Long.valueOf(intent.getStringExtra("pid"));
                    Iterator<LZNews> iterator = newsList.iterator();
                    while (iterator.hasNext()) {
                        LZNews news = iterator.next();
                        if (news.getId() == pid) {
                            iterator.remove();
                        }
                    }
                    newsAdapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("removeNewForFoldAction");
        // Because a broadcast permission is given, only senders holding APP_BROADCAST can deliver
        // "removeNewForFoldAction" here.
        registerReceiver(removeNewsForFlodReceiver, filter, com.melrerex.erciyuan.Manifest.permission.APP_BROADCAST, null);
    }

    private void initData() {
        // The adapter is created before refreshing starts because both response callbacks and the
        // receiver call newsAdapter.notifyDataSetChanged.
        newsAdapter = new NewsAdapter();
        hotPostListView.setAdapter(newsAdapter);
        pullToRefreshListView.setRefreshing();
    }

    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.hot_post_listview);
        // The list starts in pull-from-start mode only, so loadMore, which reads newsData, cannot
        // run before a refresh response has stored newsData.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        //titlebar初始化参数
        setTitleMode(1);
        if (!TextUtils.isEmpty(lastActivityName)) {
            titleBar.setLeftButtonText(lastActivityName);
        }
        //设置标题
        setTitle("高能帖子");

        hotPostListView = pullToRefreshListView.getRefreshableView();

        hotPostListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:// 空闲状态
                        // After 60 ms the rows are rebound with isBusy false, but only if no new
                        // scroll has set isBusy again in the meantime.
                        isBusy = false;
                        //重新加载listItem
                        hotPostListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (newsAdapter != null && !isBusy) {
                                    newsAdapter.notifyDataSetChanged();
                                }
                            }
                        }, 60);
                        break;
                    case SCROLL_STATE_FLING:// 滚动状态
                        isBusy = true;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:// 触摸后滚动
                        isBusy = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private BaseResponseCallBack<NewsData> refreshNewsCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData datas) {
            // The refresh indicator is stopped on success and on error alike, so the list never
            // stays stuck in the refreshing state.
            pullToRefreshListView.onRefreshComplete();
            if (datas != null) {
                // The whole page is replaced: repost entries are removed and thumbnail urls are
                // set. The cast requires getNewsList to return an ArrayList.
                newsData = datas;
                newsList = datas.getNewsList();
                NewsOperateUtil.removeRepostNews(newsList);
                newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) newsList);
                newsAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(errorData);
        }
    };

    private BaseResponseCallBack<NewsData> loadMoreNewsCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData datas) {
            pullToRefreshListView.onRefreshComplete();
            if (datas != null) {
                // The cursor is advanced before appending, so changeListViewMode below sees the
                // new cursor.
                newsData.setNextCursor(datas.getNextCursor());
                List<LZNews> list = NewsOperateUtil.removeRepostNews(datas.getNewsList());
                list = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) list);
                newsData.addNewsList(list);
                newsAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(errorData);
        }
    };

    private void refresh() {
        // Cursor "0" requests the first page.
        NewsManager.getInstance().loadHotPosts("0", refreshNewsCallback);
    }

    private void loadMore() {
        NewsManager.getInstance().loadHotPosts(newsData.getNextCursor(), loadMoreNewsCallback);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (newsList == null) {
                return 0;
            }
            return newsList.size();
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
            // Recycled rows are reused. Each bind passes the current isBusy state along with the
            // post.
            if (convertView == null) {
                convertView = new NewsItemView(ExploreHotPostListActivity.this);
            }
            ((NewsItemView) convertView).setNews(newsList.get(position), isBusy);
            return convertView;
        }

    }

    private void changeListViewMode() {
        // A next cursor of "0" means there are no more pages, so only pull-down stays enabled. Any
        // other value, for example "35", enables both directions so a pull-up calls loadMore.
        if (newsData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset stop the receiver being unregistered twice, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        if (removeNewsForFlodReceiver != null) {
            unregisterReceiver(removeNewsForFlodReceiver);
            removeNewsForFlodReceiver = null;
        }
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
