/*
 * Shows a topic's hottest news in a pull-to-refresh list that is paged by a cursor. The first
 * display and each pull-down call refresh, which requests the page at cursor "0" and replaces
 * newsData and newsList. A pull-up calls loadMore, which requests from the stored next cursor and
 * merges the result into the existing NewsData. After each successful response, changeListViewMode
 * allows pull-up only while the server reports another page. NewsAdapter reads the shared newsList
 * field and draws each item as an original or a reposted item view; tapping an item opens its
 * detail screen.
 */
package com.melrerex.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.logger.Logger;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

public class NewsListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private ListView newsListView;
    private NewsAdapter newsAdapter;
    private NewsData newsData;
    private List<LZNews> newsList;
    private View newsView;
    private long tid;
    private PullToRefreshListView pullToRefreshListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        newsView = inflater.inflate(R.layout.news_list_fragment_view, null);
        // Requires fragment arguments: getArguments() is null without them and this line throws. A
        // bundle with no "tid" yields 0.
        tid = getArguments().getLong("tid");
        // initView must run first, because initData uses newsListView, which initView assigns.
        initView();
        initData();
        return newsView;
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) newsView.findViewById(R.id.news_listview);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);

        // The stored value is the last refresh time in seconds. 0 means no refresh was ever
        // recorded, and the label is then left as it is.
        long time = AppSettings.loadLongPreferenceByKey("news", 0L);
        updateRefreshTime(time);

        newsListView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(), "readpost");
                Intent newsDetail = new Intent(getActivity(), NewsDetailActivity.class);
                // Header views take the first list positions, so their count is subtracted to get
                // the newsList index. For example, with one header, tapping position 3 opens
                // newsList.get(2).
                newsDetail.putExtra("news", (Serializable) newsList.get(position - newsListView.getHeaderViewsCount()));
                startActivity(newsDetail);
            }
        });
    }

    /**
     * Takes a time in seconds; values of 0 or below are ignored. Otherwise it updates the pull
     * header's label and persists the time, so the next creation shows it.
     */
    private void updateRefreshTime(long time) {
        if (time > 0) {
            pullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateUtil.timestampToStr(time, "yyyy-MM-dd HH:mm"));
            AppSettings.saveLongPreferenceByKey("news", time);
        }
    }

    private void initData() {
        newsAdapter = new NewsAdapter();
        newsListView.setAdapter(newsAdapter);
        // Do work to refresh the list here.
        pullToRefreshListView.setRefreshing();
        refresh();
    }

    private void refresh() {
        // Cursor "0" asks for the first page.
        NewsManager.getInstance().getTopicHottestNews(tid, String.valueOf(0), NewsData.DEFAULT_PAGE_COUNT,
                refreshNewsCallback);
    }

    private void loadMore() {
        // newsData is non-null here: pull-up is enabled only by changeListViewMode, which runs
        // only after a successful response has set newsData.
        NewsManager.getInstance().getTopicHottestNews(tid, newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT,
                loadMoreNewsCallback);
    }

    private NewsManager.GetNewsListCallback refreshNewsCallback = new NewsManager.GetNewsListCallback() {

        @Override
        public void onResponse(NewsData newsData) {
            // The spinner is stopped before the null check, so it also ends when the response
            // carries no data.
            pullToRefreshListView.onRefreshComplete();
            if (newsData != null) {
                // The parameter shadows the field, hence the qualified assignment; a refresh
                // replaces the whole data set instead of merging.
                NewsListFragment.this.newsData = newsData;
                newsList = NewsListFragment.this.newsData.getNewsList();
                // The adapter reads newsList directly, so it is told that its data has changed.
                newsAdapter.notifyDataSetChanged();
                // Converts milliseconds to the seconds that updateRefreshTime and the stored
                // preference use; for example, 1,500 ms becomes 1.
                updateRefreshTime(System.currentTimeMillis() / 1000);
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(error);
        }
    };

    private NewsManager.GetNewsListCallback loadMoreNewsCallback = new NewsManager.GetNewsListCallback() {

        @Override
        public void onResponse(NewsData newsData) {
            pullToRefreshListView.onRefreshComplete();
            if (newsData != null) {
                // Only the next cursor and the items of the new page are merged into the existing
                // data.
                NewsListFragment.this.newsData.setNextCursor(newsData.getNextCursor());
                NewsListFragment.this.newsData.addNewsList(newsData.getNewsList());
                newsAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(error);
        }
    };

    private void changeListViewMode() {
        // A next cursor of "0" marks the last page, so only pull-down stays available. Any other
        // cursor enables pull-up for the next page.
        if (newsData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Draws rows from the fragment's newsList field, so any code that replaces or changes that
     * list must call notifyDataSetChanged.
     */
    class NewsAdapter extends BaseAdapter {
        @Override
        public int getItemViewType(int position) {
            // An item with a reposted news uses the forward layout; all other items use the
            // original layout.
            if (newsList.get(position).getRepostedNews() == null) {
                return LZNews.NewsItemType.ORIGINAL.type;
            } else {
                return LZNews.NewsItemType.FORWARD.type;
            }
        }

        @Override
        public int getViewTypeCount() {
            // ListView recycles a view only into rows of the same type, so a recycled view's
            // holder always has the field for its own type set.
            return 2;
        }

        @Override
        public int getCount() {
            // newsList stays null until the first successful response, and until then the list
            // shows no rows.
            return newsList == null ? 0 : newsList.size();
        }

        @Override
        public Object getItem(int position) {
            return newsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return newsList.get(position).getId();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;

            int type = getItemViewType(position);
            // A new view and holder are built only when nothing is recycled; the holder stores
            // only the reference that matches the row type.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = createViewWithItemType(type);
                if (type == LZNews.NewsItemType.ORIGINAL.type) {
                    viewHolder.newsItemView = (NewsItemView) view;
                } else if (type == LZNews.NewsItemType.FORWARD.type) {
                    viewHolder.newsForwardItemView = (NewsForwardItemView) view;
                }
                view.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) view.getTag();
            if (type == LZNews.NewsItemType.ORIGINAL.type) {
                // The callbacks capture the position at bind time. A successful delete removes
                // that index from newsList and redraws the list.
                viewHolder.newsItemView.setUpData(newsList.get(position), new NewsItemFooterView.DeleteNewsCallback() {
                    @Override
                    public void onDelete(boolean issuccess) {
                        if (issuccess) {
                            newsList.remove(position);
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new NewsItemFooterView.LikeNewsCallback() {
                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike, position, likeCount);
                    }
                }, false, true);
            } else if (type == LZNews.NewsItemType.FORWARD.type) {
                viewHolder.newsForwardItemView.setUpData(newsList.get(position), new NewsItemFooterView.DeleteNewsCallback() {
                    @Override
                    public void onDelete(boolean issuccess) {
                        if (issuccess) {
                            newsList.remove(position);
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new NewsItemFooterView.LikeNewsCallback() {
                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike, position, likeCount);
                    }
                }, false);
            }

            return view;
        }

        /**
         * Records the new like state on the item, so a later rebind shows it.
         */
        private void likeCallback(boolean isLike, int position, int likeCount) {
            LZNews news = newsList.get(position);
            news.setLike(isLike);
        }

        private View createViewWithItemType(final int type) {
            View view = null;
            if (type == LZNews.NewsItemType.ORIGINAL.type) {
                view = new NewsItemView(getActivity());
            } else if (type == LZNews.NewsItemType.FORWARD.type) {
                view = new NewsForwardItemView(getActivity());
            }
            return view;
        }
    }

    static class ViewHolder {
        NewsItemView newsItemView;
        NewsForwardItemView newsForwardItemView;
    }

    /**
     * Pull-down always reloads from the first page.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    /**
     * Pull-up is reachable only in BOTH mode, which changeListViewMode sets when another page
     * exists.
     */
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }
}
