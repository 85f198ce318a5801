/*
 * Shows live rooms in a pull-to-refresh list. onCreateView inflates the layout, wires the list to
 * a LiveVideoAdapter and then puts the list into its refreshing state. A pull-down asks
 * LiveManager.fetchLives for rooms and hands liveCallback over. On success the adapter gets the
 * new list; on error a failure toast is shown and a broadcast updates the explore title. Both
 * paths end the refresh. Only pull-down is enabled, and load-more does nothing.
 */
package com.melrerex.explore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.Scrollable;
import com.melrerex.explore.obnevel.LiveVideoCallback;
import com.melrerex.manager.LiveManager;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;
import com.obnevel.video.models.LivesResultModel;

import java.util.ArrayList;

public class ObnevelVideoFragment extends BaseFragment implements Scrollable, PullToRefreshBase.OnRefreshListener2<ListView> {
    private View rootView;
    private PullToRefreshListView listView;
    private LiveVideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.live_video_activity, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        setupListView();
        // Must run after setupListView, because the callbacks use listView and adapter.
        autoRefresh();
    }

    private void setupListView() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        ListView lv = listView.getRefreshableView();
        adapter = new LiveVideoAdapter(getActivity());
        lv.setAdapter(adapter);
    }

    private void autoRefresh() {
        listView.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadLives();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {

    }

    private void loadLives() {
        LiveManager.fetchLives(liveCallback);
    }

    /**
     * Created with the fragment, before any view exists; it reads adapter only when a result
     * arrives.
     */
    private LiveVideoCallback liveCallback = new LiveVideoCallback() {
        @Override
        public void onSuccess(ArrayList<LivesResultModel> livesResultModels) {
            adapter.setLiveList(livesResultModels);
            stopRefreshing();
        }

        @Override
        public void onError(Throwable t) {
            // The base error handling runs first, then the toast, then the refresh ends.
            super.onError(t);
            UIHelper.ToastBadMessage(R.string.get_live_video_fail);
            stopRefreshing();
            BroadCastUtil.updateExploreTitleBecauseObnevel();
        }
    };

    private void stopRefreshing() {
        // Guards against a result that arrives before the view is built.
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void clearVisibleItems(boolean isGarbage) {

    }

    @Override
    public void scrollToTop() {
        if (listView != null) {
            UIHelper.smoothScrollToTop(listView);
        }
    }
}
