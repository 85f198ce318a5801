/*
 * Shows the users who liked a news post, or a single comment when a comment id is passed, as a
 * pull-to-refresh list that pages by cursor. onCreate reads the ids from the intent, binds the
 * list and starts a refresh; pull-down calls loadFirstPage and pull-up calls loadNextPage. Their
 * callbacks store the returned UserData, refresh the adapter and then switch the list's pull mode
 * from the next cursor. Tapping a row opens that user's info card.
 */
package com.melrerex.news.timeline;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.user.UserItemView;
import com.melrerex.util.InfoCardOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class LikerListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private ListView listView;
    private PullToRefreshListView pullRefreshList;
    private LikerAdapter adapter;
    /**
     * Backing list for the adapter; each successful first-page result replaces it with the list
     * from the returned UserData.
     */
    private List<LZUser> users = new ArrayList<LZUser>();

    /**
     * Last first-page response, kept for its next cursor and as the target that later pages are
     * merged into; stays null until a first page succeeds.
     */
    private UserData userData;

    /**
     * Both ids default to "" when the intent lacks the extra; a non-empty commentId decides the
     * source, so pid is used only when commentId is empty.
     */
    private String pid = "";
    private String commentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liker_list);
        if (getIntent().hasExtra("pid"))
            pid = getIntent().getStringExtra("pid");
        if (getIntent().hasExtra("commentId"))
            commentId = getIntent().getStringExtra("commentId");
        initialize();
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void clearMemory() {

    }

    private void initialize() {
        findViews();
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new LikerAdapter();
        listView.setAdapter(adapter);
        // triggers the first page load through the refresh listener
        pullRefreshList.setRefreshing();
    }

    private void findViews() {
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.liker_listview);
        // Starting with pull-down only keeps pull-up, whose loadNextPage reads userData, from
        // firing before a first page has arrived.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setOnRefreshListener(this);
        setTitleBarMode(1);
        setTitleText("赞过的人");
        listView = pullRefreshList.getRefreshableView();
    }

    private class LikerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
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
                convertView = new UserItemView(LikerListActivity.this);
            }
            // The click listener is reattached on every bind so that a recycled row opens the user
            // it now shows, not the one it was created for.
            final LZUser user = users.get(position);
            ((UserItemView) convertView).setUpData(user, null);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onUserSelected(user);
                }
            });
            return convertView;
        }
    }

    private void loadFirstPage() {
        // Both requests start from cursor "0" and share firstPageCallback, so a refresh behaves
        // the same for post likers and comment likers.
        if (TextUtils.isEmpty(commentId)) {
            UserManager.getInstance().getNewsLikers(pid, "0", firstPageCallback);
        } else {
            UserManager.getInstance().getCommentLikers(commentId, "0", firstPageCallback);
        }
    }

    /**
     * Expects userData to be set; this is only reachable once updateRefreshMode has enabled
     * pull-up after a successful page.
     */
    private void loadNextPage() {
        if (TextUtils.isEmpty(commentId)) {
            UserManager.getInstance().getNewsLikers(pid, userData.getNextCursor(), nextPageCallback);
        } else {
            UserManager.getInstance().getCommentLikers(commentId, userData.getNextCursor(), nextPageCallback);
        }
    }

    private void updateRefreshMode() {
        // A next cursor of "0" means no further page: for example "0" leaves only pull-down, while
        // "25" switches to BOTH so pull-up can request the page at cursor "25".
        if (userData.getNextCursor().equals("0")) {
            pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadNextPage();
    }

    private UserManager.UserDataCallback firstPageCallback = new UserManager.UserDataCallback() {

        @Override
        public void onResult(UserData userData) {
            // The spinner is stopped whatever the outcome; a null result or an error leaves the
            // current rows and cursor unchanged.
            pullRefreshList.onRefreshComplete();
            if (userData != null) {
                LikerListActivity.this.userData = userData;
                LikerListActivity.this.users = userData.getUserList();
                adapter.notifyDataSetChanged();
                updateRefreshMode();
            }
        }

        @Override
        public void onError(ErrorData errorData) {
            pullRefreshList.onRefreshComplete();
        }
    };

    private UserManager.UserDataCallback nextPageCallback = new UserManager.UserDataCallback() {

        @Override
        public void onResult(UserData userData) {
            pullRefreshList.onRefreshComplete();
            if (userData != null) {
                // Later pages update the held UserData in place, moving its cursor forward and
                // appending the new users, rather than replacing it.
                LikerListActivity.this.userData.setNextCursor(userData.getNextCursor());
                LikerListActivity.this.userData.addUserList(userData.getUserList());
                adapter.notifyDataSetChanged();
                updateRefreshMode();
            }
        }

        @Override
        public void onError(ErrorData errorData) {
            pullRefreshList.onRefreshComplete();
        }
    };

    private void onUserSelected(LZUser user) {
        InfoCardOpenHelper.openUserCard(LikerListActivity.this, user.getId());
    }
}
