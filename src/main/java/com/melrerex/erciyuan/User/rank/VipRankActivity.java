/*
 * Standalone screen with a pull-to-refresh list of ranked users, loading the VIP rank by default.
 * onCreate sets the layout, initViews titles the screen and finds the list, and bindAdapter
 * attaches a VipRankAdapter and enters the refreshing state. Pull-downs call loadUsers, whose
 * results arrive in userCallback. ActivityRankActivity and BigManRankActivity override initViews
 * to retitle the screen after calling super, and override loadUsers to request another ranking.
 */
package com.melrerex.erciyuan.User.rank;

import android.os.Bundle;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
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

public class VipRankActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private VipRankAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_rank_activity_view);
        initialize();
    }

    private void initialize() {
       initViews();
        bindAdapter();
    }

    protected void initViews() {
        setTitle("VIP榜");
        // titleBar may be absent, so the back icon is set only when it exists.
        if (titleBar != null) {
            titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        }
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);

        listView = refreshListView.getRefreshableView();
    }

    private void bindAdapter() {
        adapter = new VipRankAdapter(this);
        listView.setAdapter(adapter);
        refreshListView.setRefreshing();
    }

    protected void loadUsers() {
        // Overridden by subclasses, which must pass userCallback so the results reach this list.
        UserManager.getInstance().loadVipRank(userCallback);
    }

    protected ResponseCallback<LZUser[]> userCallback = new ResponseCallback<LZUser[]>() {
        @Override
        public void onResponse(LZUser[] responseObj) {
            onUsersLoaded(responseObj);
        }

        public void onUsersLoaded(LZUser[] responseObj) {
            if (refreshListView != null)
                refreshListView.onRefreshComplete();

            // On null, a toast is shown and the current list stays as it was.
            if (responseObj == null) {
                UIHelper.ToastBadMessage("获取数据失败");
                return;
            }
            List<LZUser> users = new ArrayList<>(Arrays.asList(responseObj));
            adapter.setUsers(users);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // The base handler runs first, and then the spinner is stopped, as on a normal
            // response.
            super.onErrorResponse(errorData);
            if (refreshListView != null)
                refreshListView.onRefreshComplete();
        }
    };

    @Override
    public void onTitleLeftClick() {
        // The back button closes the screen after the base handling.
        super.onTitleLeftClick();
        finish();
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        loadUsers();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }

}
