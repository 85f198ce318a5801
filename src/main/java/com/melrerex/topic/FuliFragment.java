/*
 * Shows a paged list of "fuli" news inside a fragment, using the same cursor scheme as the topic
 * lists. Building the view attaches the adapter and starts a refresh, which requests the page for
 * cursor "0" through firstPageCallback. Pull-up asks for newsData's next cursor through
 * nextPageCallback. updateLoadMode allows pull-up only while that cursor is not "0". onLazyLoad
 * restarts the first load when the fragment is shown again with nothing loaded.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.data.NewsData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.SingleMyGroupItemView;

import java.util.List;

public class FuliFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private View rootView;
    private ListView listView;
    PullToRefreshListView refreshListView;
    NewsData newsData;
    List<LZNews> newsList;

    FuliNewsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not applied against a
        // container.
        rootView = layoutInflater.inflate(R.layout.fu_li_view, null);
        initViews();
        return rootView;
    }

    /**
     * No row state is cleared when visibility changes, and selection triggers nothing.
     */
    @Override
    public void clearVisibleItems(boolean isVisibleToUser) {
    }

    public void onSelected() {
    }

    /**
     * Shown again after another tab: loads the first page when nothing has been loaded yet.
     */
    public void onLazyLoad() {
        // refreshListView is null before onCreateView, and newsList stays null until a page is
        // stored, so this fires only on a created view with no data.
        if (newsList == null && refreshListView != null) {
            refreshListView.setRefreshing();
        }
    }

    private void initViews() {
        // setupListView must come first, because updatePullMode uses the refreshListView it
        // assigns.
        setupListView();
        updatePullMode();
    }

    private void setupListView() {
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.fuli_listview);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(FuliFragment.this);
        listView = refreshListView.getRefreshableView();
        adapter = new FuliNewsAdapter();
        listView.setAdapter(adapter);
    }

    private void updatePullMode() {
        // Despite the name, it only starts the refresh; the pull mode is set in setupListView and
        // updateLoadMode.
        refreshListView.setRefreshing();
    }

    /**
     * Both callbacks are built during field initialisation with this fragment and are reused for
     * every request.
     */
    private NewsManager.NewsListCallback firstPageCallback = new FuliRefreshCallback(this);

    private NewsManager.NewsListCallback nextPageCallback = new FuliLoadMoreCallback(this);

    private void requestFirstPage() {
        // Cursor "0" asks for the first page.
        NewsManager.getInstance().getFuliNewsList("0", firstPageCallback);
    }

    private void requestNextPage() {
        // newsData must not be null here; pull-up is enabled only by updateLoadMode after newsData
        // has been set and its cursor is not "0".
        NewsManager.getInstance().getFuliNewsList(newsData.getNextCursor(), nextPageCallback);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        requestNextPage();
    }

    // a next cursor of "0" means there is no further page to load
    final void updateLoadMode() {
        // Before any page is stored, the mode stays as setupListView left it, pull-down only.
        if (newsData == null) {
            return;
        }
        // For example, a cursor of "15" sets BOTH so the next pull-up sends "15", and "0" leaves
        // pull-down only.
        if (newsData.getNextCursor().equals("0")) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    class FuliNewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the list can be drawn before the first page arrives.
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
                // A row view is created only when none is recycled; setNews then rebinds it on
                // every call, so reused rows show the current item.
                convertView = new SingleMyGroupItemView(getActivity());
            }
            ((SingleMyGroupItemView) convertView).setNews(newsList.get(position), false, "");
            return convertView;
        }

    }
}
