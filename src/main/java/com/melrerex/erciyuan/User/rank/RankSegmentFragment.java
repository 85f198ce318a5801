/*
 * A pull-to-refresh list of ranked users, used as one ViewPager page. onCreateView inflates the
 * layout, finds the list, binds a VipRankAdapter and starts the refreshing state. A pull-down
 * calls loadUsers, whose request reports back through userCallback, and the callback fills the
 * adapter. The base class loads the VIP rank, and subclasses change only loadUsers to pick another
 * ranking.
 */
package com.melrerex.erciyuan.User.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RankSegmentFragment extends BaseFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private View rootView;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private VipRankAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vip_rank_activity_view_v2, container, false);
        setup();
        return rootView;
    }

    private void setup() {
       // initViews must run first, because bindAdapter uses the listView and refreshListView it
       // sets.
       initViews();
        bindAdapter();
    }

    protected void initViews() {
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
    }

    private void bindAdapter() {
        adapter = new VipRankAdapter(getContext());
        listView.setAdapter(adapter);
        // Shows the refresh spinner right away; the data itself is fetched when
        // onPullDownToRefresh calls loadUsers.
        refreshListView.setRefreshing();
    }

    protected void loadUsers() {
        UserManager.getInstance().loadVipRank(userCallback);
    }

    /**
     * Protected so subclasses can pass it to their own UserManager calls; it reads refreshListView
     * and adapter, so it expects the views to be set up.
     */
    protected ResponseCallback<LZUser[]> userCallback = new ResponseCallback<LZUser[]>() {
        @Override
        public void onResponse(LZUser[] responseObj) {
            onUsersLoaded(responseObj);
        }

        public void onUsersLoaded(LZUser[] responseObj) {
            // The spinner is stopped before the null check so it also ends when no data arrives.
            if (refreshListView != null)
                refreshListView.onRefreshComplete();

            if (responseObj == null) {
                UIHelper.ToastBadMessage("获取数据失败");
                return;
            }
            // Copies the array into a mutable list, e.g. 3 users become a 3-element ArrayList,
            // which replaces the adapter's previous list.
            List<LZUser> users = new ArrayList<>(Arrays.asList(responseObj));
            adapter.setUsers(users);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            super.onErrorResponse(errorData);
            if (refreshListView != null)
                refreshListView.onRefreshComplete();
        }
    };

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        loadUsers();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void clearMemory(boolean isLowMemory) {

    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

}
