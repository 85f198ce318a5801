/*
 * Shows one user's posts in a pull-to-refresh list, loaded through NewsManager.getUserNewsList in
 * pages of NewsData.DEFAULT_PAGE_COUNT items. The user id comes from the fragment's "userId"
 * argument. A pull down loads cursor "0" and replaces newsList; a pull up sends the last
 * NewsData's next cursor and appends to it. updateRefreshMode turns pull-up on or off from that
 * cursor. newsList stays null until the first page succeeds, so the adapter treats null as empty.
 */
package com.melrerex.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.data.NewsData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.news.NewsItemView;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.UIHelper;

import java.util.List;

public class ListUserPostFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    NewsData newsData;

    PostAdapter adapter;

    /**
     * Null until the first successful page; nextPageCallback appends to it, so a next page needs a
     * first page to have succeeded.
     */
    List<LZNews> newsList;
    PullToRefreshListView pullRefreshList;
    /**
     * Stays 0 when the argument is missing, and 0 is then sent as the user id.
     */
    private long userId = 0;
    /**
     * Passed to each NewsItemView; it starts false and nothing in this class changes it.
     */
    boolean showTopic = false;
    private View rootView;
    private Context context;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept so the adapter can build row views after onCreateView returns.
        this.context = getActivity();

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("userId"))
                userId = bundle.getLong("userId");
        }

        // Inflated without a parent, so the container's layout params are not applied to the root.
        rootView = inflater.inflate(R.layout.list_user_post_fragment_view, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        findViews();
        // findViews must run first, because setupAdapter needs listView.
        setupAdapter();
    }

    private void findViews() {
        pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.post_listview);

        // Pull-down only at first, which keeps loadNextPage from running before newsData exists.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setOnRefreshListener(this);

        listView = pullRefreshList.getRefreshableView();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void setupAdapter() {
        adapter = new PostAdapter();
        listView.setAdapter(adapter);
        // Puts the list into its refreshing state; loadFirstPage runs only from
        // onPullDownToRefresh.
        pullRefreshList.setRefreshing();
    }


    @Override
    public void clearVisibleItems(boolean firstShow) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        loadFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        loadNextPage();
    }

    /**
     * 用来捕获第一页数据
     */
    private NewsManager.NewsListCallback firstPageCallback = new NewsManager.NewsListCallback() {

        @Override
        public void onSucceed(NewsData newsData, List<LZNews> newsList) {
            // The indicator is stopped before the null check, so a null list still ends the
            // refresh but changes no data.
            pullRefreshList.onRefreshComplete();
            if (newsList == null) return;
            // The first page replaces the list object outright; the previous rows are dropped.
            ListUserPostFragment.this.newsList = newsList;
            ListUserPostFragment.this.newsData = newsData;
            adapter.notifyDataSetChanged();


            updateRefreshMode();
        }

        @Override
        public void onError(int error_code) {
            pullRefreshList.onRefreshComplete();
            UIHelper.ToastErrorMessage(error_code);
        }
    };

    /**
     * 用来捕获下一页数据
     */
    private NewsManager.NewsListCallback nextPageCallback = new NewsManager.NewsListCallback() {

        @Override
        public void onSucceed(NewsData newsData, List<LZNews> newsList) {
            pullRefreshList.onRefreshComplete();
            if (newsList == null) return;
            // Appends after the existing rows; this relies on newsList having been set by an
            // earlier first-page success.
            ListUserPostFragment.this.newsList.addAll(newsList);
            adapter.notifyDataSetChanged();
            ListUserPostFragment.this.newsData = newsData;

            updateRefreshMode();
        }

        @Override
        public void onError(int error_code) {
            pullRefreshList.onRefreshComplete();
            UIHelper.ToastErrorMessage(error_code);
        }
    };

    /**
     * 加载第一页的数据
     */
    private void loadFirstPage() {
        // The first page always uses cursor "0" and the fixed page size.
        NewsManager.getInstance().getUserNewsList(userId, String.valueOf(0), NewsData.DEFAULT_PAGE_COUNT, firstPageCallback);
    }

    /**
     * 加载下一页的数据
     */
    private void loadNextPage() {
        // Uses the next cursor from the last successful response, so pages are fetched in order.
        NewsManager.getInstance().getUserNewsList(userId, newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, nextPageCallback);
    }

    /**
     * 更新刷新状态
     */
    final void updateRefreshMode() {
        // 修改刷新列表状态
        if (newsData != null) {
            // A next cursor of "0" means there are no more pages. Any other value enables pull-up
            // for the next page.
            if (newsData.getNextCursor().equals("0")) {
                pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else
                pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);

        }

    }

    class PostAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while no page has loaded, so the adapter can be attached before data
            // exists.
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
        public View getView(int position, View rawView, ViewGroup parent) {

            // Casting a null rawView is allowed, and the check below then replaces it with a new
            // view.
            NewsItemView view = (NewsItemView) rawView;
            if (rawView == null) {
                view = new NewsItemView(context);
            }

            // news_item_view还有部分数据需要设置
            view.setNews(newsList.get(position), showTopic);
            // Sets the post's topic on the row, in addition to the call above.
            view.setTopic(newsList.get(position).getTopic());

            return view;
        }
    }

    public void onVisible() {
    }

    /** Redraws the rows, e.g. when the user comes back to this tab. */
    public void notifyAdapterChanged() {
        // The adapter exists only after onCreateView, so an earlier call does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
