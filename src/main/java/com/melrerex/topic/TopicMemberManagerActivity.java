/*
 * Lists the members of the topic passed in the intent extra "topic", with pull-to-refresh and
 * cursor-based paging, and lets the viewer switch a manage mode for every row. Pull-down requests
 * the first page with cursor "0", and pull-up requests the page after userData's cursor. Both
 * requests go through TopicManager.getMembers, each with its own callback built on this activity.
 * updateRefreshMode turns pull-up on or off from the cursor, and toggleManageMode re-binds the
 * rows with the new mode.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.data.UserData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.SearchUserItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员管理界面
 */
public class TopicMemberManagerActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    //下拉组建
    PullToRefreshListView refreshListView;
    //下拉列表视图
    private ListView listView;
    //成员数据
    UserData userData;

    LZTopic topic;
    LZUser user;

    MemberAdapter adapter;

    List<LZUser> members = new ArrayList<>();
    private boolean manageMode = false;
    /**
     * Stays 0 when the topic or its manager is missing; it is passed to each row together with the
     * member.
     */
    private long managerId = 0;

    private UserManager.UserListCallback refreshCallback = new MemberRefreshCallback(this);

    private UserManager.UserListCallback loadMoreCallback = new MemberLoadMoreCallback(this);



    private SearchUserItemView.KickoutMemberCallback itemListener = new MemberItemListener(this);


    @Override
    protected void clearMemory() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_member_manager_view);

        // topic is null-checked only here; refreshMembers and loadMoreMembers read its id without
        // a check.
        topic = (LZTopic) getIntent().getSerializableExtra("topic");
        if (topic != null && topic.getManager() != null) {
            managerId = topic.getManager().getId();
        }

        setupViews();
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void setupViews() {
        initViews();

        loadData();
    }

    private void initViews() {
        setTitleBarMode(0);
        titleBar.setRightButtonText("管理");
        setTitleText("成员管理");
        refreshListView = (PullToRefreshListView) findViewById(R.id.topic_member_listview);
        // Pull-down only at first, because loading more needs userData; updateRefreshMode reads
        // userData before it ever enables pull-up.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);

        listView = refreshListView.getRefreshableView();
    }

    private void loadData() {
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);

        // No request is sent here directly; member loading runs through the refresh listener,
        // onPullDownToRefresh.
        refreshListView.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshMembers();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMoreMembers();
    }

    private void refreshMembers() {
        TopicManager.getInstance().getMembers(String.valueOf(topic.getId()), "0", refreshCallback);
    }

    private void loadMoreMembers() {
        // Continues from the cursor of the last response held in userData.
        TopicManager.getInstance().getMembers(String.valueOf(topic.getId()), userData.getNextCursor(), loadMoreCallback);
    }

    final void updateRefreshMode() {
        // A next cursor of "0" is treated as no further page. Example: cursor "0" leaves pull-down
        // only, while any other cursor, such as "40", enables both directions.
        if (userData.getNextCursor().equals("0")) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    //点击管理的实现
    //管理模式的开启和关闭
    @Override
    public void onRightButtonClick() {
        toggleManageMode();
    }

    public void toggleManageMode() {
        // The button text names the action the next tap will take: "管理" while manage mode is off,
        // "取消" while it is on.
        if (manageMode) {
            manageMode = false;
            titleBar.setRightButtonText("管理");
        } else {
            manageMode = true;
            titleBar.setRightButtonText("取消");

        }
        //数据的更新
        if (adapter != null) {
            // notifyDataSetChanged makes getView run again, passing the new manageMode to every
            // visible row.
            adapter.notifyDataSetChanged();
        }
    }

    //移除逻辑
    void removeMember(List<LZUser> users, LZUser user) {
        // Removes at most the first member whose id matches; a null list or null user leaves
        // everything unchanged.
        if (user == null || users == null)
            return;

        for (LZUser tempUser : users) {
            if (tempUser.getId() == user.getId()) {
                users.remove(tempUser);
                // Stopping right after removal is required, since continuing a for-each loop over
                // a modified list such as an ArrayList throws ConcurrentModificationException.
                break;
            }
        }
    }

    class MemberAdapter extends BaseAdapter {

        private MemberAdapter() {}

        @Override
        public int getCount() {
            // members starts as an empty list, so the list shows no rows until it is filled.
            return members.size();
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
                convertView = new SearchUserItemView(TopicMemberManagerActivity.this);
            }

            ((SearchUserItemView) convertView).setTopicMemberManager(members.get(position), manageMode, managerId, itemListener);
            return convertView;
        }

    }

}
