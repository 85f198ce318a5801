/*
 * A base screen that lists the members of one topic, pages them in from the server and searches
 * them by key, while subclasses supply both adapters and a per-page list filter. The topic comes
 * from the "topic" Intent extra. The first followers page is requested at start with cursor "0". A
 * new search replaces searchUserData and searchUsers. Pull-up appends the next page of either the
 * followers or the last committed search, depending on isSearchMode. Each response runs fliterList
 * on its page, notifies the matching adapter and calls changeListviewMode, which turns pull-up on
 * only while the active data's next cursor is not "0".
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SearchViewGroup;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.util.List;

public abstract class LoadAndSearchTopicMemberBaseActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private ListView memberListView;
    private SearchViewGroup searchViewGroup;
    /**
     * Protected so that subclasses can drive the search bar.
     */
    protected SearchView searchView;
    private PullToRefreshListView pullToRefreshListView;
    private LZProgressDialog progressDialog;
    private BaseAdapter adapter;
    private BaseAdapter searchAdapter;
    /**
     * The last key whose first search page succeeded; pull-up paging in search mode sends this
     * key.
     */
    private String query = "";
    private String pendingQuery = "";

    /**
     * These fields are protected so that subclass adapters can read the current followers and
     * search results.
     */
    protected UserData followersData;
    protected List<LZUser> followers;
    protected UserData searchUserData;
    protected List<LZUser> searchUsers;
    protected LZTopic topic;

    /*状态*/
    private boolean isSearchMode = false;
    private boolean isSearching = false;
    /**
     * Increased on every new search, so that a page request can tell whether a newer search has
     * replaced it.
     */
    private int searchGeneration = 0;
    /**
     * A copy of searchGeneration taken when a search page request is sent.
     */
    private int searchMoreGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before init, because every request uses topic.getId().
        topic = (LZTopic)getIntent().getSerializableExtra("topic");
        setContentView(R.layout.load_and_search_topic_member_base_view);
        init();
    }

    private void init() {
        initViews();
        getNewData();
    }

    private void initViews() {
        progressDialog = new LZProgressDialog(this);
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.member_listview);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setOnRefreshListener(this);
        memberListView = pullToRefreshListView.getRefreshableView();

        searchViewGroup = (SearchViewGroup)findViewById(R.id.search_view_group);
        searchView = (SearchView)searchViewGroup.findViewById(R.id.search_bar_view);
        searchView.setHintText("搜索成员");
        searchView.setNeedCancleChange(0);
        searchView.setTheSearchTextCenter();
        // A click on the bar switches into search mode through startSearch instead of the view's
        // own click handling.
        searchView.interruptOriginalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.startSearch();
            }
        });
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void stopSearch() {
                isSearchMode = false;
                memberListView.setAdapter(adapter);
                changeListviewMode();
            }

            @Override
            public void startSearch() {
                isSearchMode = true;
                memberListView.setAdapter(searchAdapter);
                changeListviewMode();
            }

            @Override
            public void doSearch(String newSearchKey) {
                // An empty key is ignored and the previous results stay on screen.
                if (TextUtils.isEmpty(newSearchKey)) {
                    return;
                }
                // A key entered while a search is in flight is dropped.
                if (isSearching) {
                    return;
                }

                // Held until the search succeeds, so pull-up paging continues the same search the
                // results came from.
                pendingQuery = newSearchKey;
                searchUser(newSearchKey);
            }
        });

        adapter = getBaseMemberBaseAdapter();
        searchAdapter = getBaseMemberSearchAdapter();

        memberListView.setAdapter(adapter);
    }

    private void getNewData() {
        showOrDimissDialogInBase(progressDialog, true);
        // Cursor "0" asks for the first page of followers.
        TopicManager.getInstance().getTopicFollowers(String.valueOf(topic.getId()), "0", followersRefreshUserListCallback);
    }

    private void loadMore() {
        // Requires followersData to be set, which the pull-up mode guarantees, since pull-up is
        // enabled only when it is non-null.
        TopicManager.getInstance().getTopicFollowers(String.valueOf(topic.getId()), followersData.getNextCursor(), followersLoadMoreUserListCallback);
    }

    private void searchUser(String query) {
        isSearching = true;
        // For example, the second search moves the counter from 1 to 2.
        searchGeneration++;
        TopicManager.getInstance().searchUsersInTopic(String.valueOf(topic.getId()), query, "0", searchUserListCallback);
    }

    private void loadMoreSearchUser(String query) {
        // If a page is requested at generation 2 and a new search raises the counter to 3 before
        // the reply arrives, the reply no longer matches and is dropped.
        searchMoreGeneration = searchGeneration;
        TopicManager.getInstance().searchUsersInTopic(String.valueOf(topic.getId()), query, searchUserData.getNextCursor(), loadSearchUserListCallback);
    }

    private void changeListviewMode() {
        if (pullToRefreshListView == null) {
            return;
        }
        if (isSearchMode) {
            // With no search reply stored yet, there is no cursor to page from.
            if (searchUserData == null) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                return;
            }
            if (searchUserData.getNextCursor().equals("0")) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else {
            if (followersData == null) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                return;
            }
            if (followersData.getNextCursor().equals("0")) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }
    }

    private UserManager.UserDataCallback followersRefreshUserListCallback = new UserManager.UserDataCallback() {
        @Override
        public void onResponse(UserData userData) {
            showOrDimissDialogInBase(progressDialog, false);
            // The field is stored even when null, so that changeListviewMode disables pull-up.
            followersData = userData;
            if (userData != null) {
                followers = userData.getUserList();
                // The filter runs before the adapter is notified, so unfiltered users are never
                // drawn.
                fliterList(followers);
            } else {
                followers = null;
            }
            adapter.notifyDataSetChanged();
            changeListviewMode();
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            followersData = null;
            followers = null;
            showOrDimissDialogInBase(progressDialog, false);
        }
    };

    private UserManager.UserDataCallback followersLoadMoreUserListCallback = new UserManager.UserDataCallback() {
        @Override
        public void onResponse(UserData userData) {
            if (userData != null) {
                // The page is filtered before it is appended into followersData.
                fliterList(userData.getUserList());
                followersData.setNextCursor(userData.getNextCursor());
                followersData.addUserList(userData.getUserList());
            }
            pullToRefreshListView.onRefreshComplete();
            // Runs after the cursor update, so a last page with cursor "0" turns pull-up off.
            changeListviewMode();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            // Shows the tips string for the first error in the list.
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    private UserManager.UserDataCallback searchUserListCallback = new UserManager.UserDataCallback() {
        @Override
        public void onResponse(UserData userData) {
            isSearching = false;
            // The key is committed only on success, so a failed search leaves paging on the
            // previous key.
            query = pendingQuery;
            searchUserData = userData;
            if (userData != null) {
                searchUsers = userData.getUserList();
                fliterList(searchUsers);
            } else {
                searchUsers = null;
            }
            searchAdapter.notifyDataSetChanged();
            changeListviewMode();
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            isSearching = false;
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    private UserManager.UserDataCallback loadSearchUserListCallback = new UserManager.UserDataCallback() {
        @Override
        public void onResponse(UserData userData) {
            // A stale page is discarded, but the refresh indicator is still ended and the adapter
            // still redrawn.
            if (userData != null && searchMoreGeneration == searchGeneration) {
                fliterList(userData.getUserList());
                searchUserData.setNextCursor(userData.getNextCursor());
                searchUserData.addUserList(userData.getUserList());
            }
            pullToRefreshListView.onRefreshComplete();
            changeListviewMode();
            searchAdapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
        }
    };

    /**
     * initViews calls this once for the normal member list.
     */
    protected abstract BaseAdapter getBaseMemberBaseAdapter();

    protected abstract BaseAdapter getBaseMemberSearchAdapter();

    /**
     * Called with each page's list before the page is stored or drawn.
     */
    protected abstract void fliterList(List<LZUser> userList);

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // The committed query is sent, not pendingQuery, so paging continues the results currently
        // on screen.
        if (isSearchMode) {
            loadMoreSearchUser(query);
        } else {
            loadMore();
        }
    }
}
