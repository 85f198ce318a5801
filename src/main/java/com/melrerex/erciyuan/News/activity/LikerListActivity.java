/*
 * Shows the users who liked either a news item or one of its comments, in a pull-to-refresh list.
 * The intent supplies a pid and may supply a commentId; a non-empty commentId switches every
 * request to the comment liker list. Pull-down asks again from cursor "0" and replaces the paging
 * state, while pull-up sends the saved next cursor and appends. After each successful response
 * updateLoadMode turns pull-up on only while the server returns a cursor other than "0", so load
 * more never runs before a refresh has stored userData.
 */
package com.melrerex.erciyuan.News.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.infoCard.GroupChatLauncher;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.melrerex.base.bean.LZUser;

import java.util.ArrayList;
import java.util.List;

public class LikerListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {


    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private LikerListAdapter adapter;

    /**
     * Read by the adapter. A refresh points it at the list in the response, and load more leaves
     * the reference as it is.
     */
    private List<LZUser> userList = new ArrayList<LZUser>();

    /**
     * Both ids default to empty, so a missing extra falls through to the news query with an empty
     * pid.
     */
    private String pid = "";
    private String commentId = "";
    /**
     * Paging state from the last refresh, including the next cursor. It stays null until the first
     * successful refresh.
     */
    private UserData userData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liker_list);

        if (getIntent().hasExtra("pid")) {
            pid = getIntent().getStringExtra("pid");
        }
        if (getIntent().hasExtra("commentId")) {
            commentId = getIntent().getStringExtra("commentId");
        }
        init();
    }

    private void init() {
        initView();
        initAdapter();
    }

    private void initAdapter() {
        adapter = new LikerListAdapter();
        listView.setAdapter(adapter);
        // Opens in the refreshing state. Requests in this class start only from
        // onPullDownToRefresh or onPullUpToLoadMore.
        pullToRefreshListView.setRefreshing();
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.liker_listview);
        // Pull-up stays off until a response shows that another page exists.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);

        setTitleMode(1);
        setTitle("赞过的人");

        listView = pullToRefreshListView.getRefreshableView();

    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void requestRefresh() {
        if (TextUtils.isEmpty(commentId)) {
            // Cursor "0" asks for the first page.
            UserManager.getInstance().getNewsLikerList(pid, "0", refreshCallback);
        } else {
            UserManager.getInstance().getCommentLikerList(commentId, "0", refreshCallback);
        }
    }

    /**
     * Needs userData from an earlier refresh. That always holds, because only updateLoadMode turns
     * pull-up on, and it runs after a refresh has stored userData.
     */
    private void requestLoadMore() {
        if (TextUtils.isEmpty(commentId)) {
            UserManager.getInstance().getNewsLikerList(pid, userData.getNextCursor(), loadMoreCallback);
        } else {
            UserManager.getInstance().getCommentLikerList(commentId, userData.getNextCursor(), loadMoreCallback);
        }
    }

    private UserManager.UserListCallback refreshCallback = new UserManager.UserListCallback() {
        @Override
        public void onResponse(UserData userData) {
            // Stops the indicator first so it ends even when the response is null or an error. A
            // null response keeps the old list and mode.
            pullToRefreshListView.onRefreshComplete();
            if (userData != null) {
                LikerListActivity.this.userData = userData;
                userList = userData.getUserList();
                adapter.notifyDataSetChanged();
                updateLoadMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
        }
    };

    private UserManager.UserListCallback loadMoreCallback = new UserManager.UserListCallback() {
        @Override
        public void onResponse(UserData userData) {
            pullToRefreshListView.onRefreshComplete();
            if (userData != null) {
                // Merges into the existing paging object instead of replacing it, so the cursor
                // moves on and the new users are added to the stored data.
                LikerListActivity.this.userData.setNextCursor(userData.getNextCursor());
                LikerListActivity.this.userData.addUserList(userData.getUserList());
                adapter.notifyDataSetChanged();
                updateLoadMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
        }
    };

    private void updateLoadMode() {
        // A next cursor of "0" means the last page was reached, so only pull-down stays on. Any
        // other cursor, for example "20", sets BOTH, and the next pull-up sends it.
        if (userData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestRefresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        requestLoadMore();
    }

    private class LikerListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userList.size();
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
            // Rows are recycled: a new UserItemView is built only when the list has none to reuse,
            // and every row is rebound to the user at its position.
            if (convertView == null) {
                convertView = new UserItemView(LikerListActivity.this, true);
            }
            ((UserItemView) convertView).setUser(userList.get(position), null);
            ((UserItemView) convertView).setSelectUserListener(selectUserListener);
            return convertView;
        }
    }

    private UserItemView.SelectUserListener selectUserListener = new UserItemView.SelectUserListener() {
        @Override
        public void onSelectUser(LZUser user) {
            // Tapping a row opens that user's card by id.
            GroupChatLauncher.openUserCard(LikerListActivity.this, user.getId());
        }
    };
}
