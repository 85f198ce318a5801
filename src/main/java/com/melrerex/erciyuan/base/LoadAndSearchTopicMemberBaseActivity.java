/*
 * Shows a topic's members in a pull-to-refresh list and lets the user search them, swapping the
 * list between two adapters that the subclass supplies. onCreate reads the topic, builds the views
 * and asks for the first member page. Each TopicManager request answers one of four callbacks,
 * which store the returned UserData, pass the page to populateMembers, refresh the adapter and
 * work out again whether pull-up paging is offered. Search mode decides which adapter is shown and
 * which cursor onPullUpToLoadMore follows.
 */
package com.melrerex.erciyuan.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SearchViewGroup;

import java.util.List;

public abstract class LoadAndSearchTopicMemberBaseActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView memberListView;
    private ListView listView;
    private BaseAdapter memberAdapter;
    private BaseAdapter searchAdapter;
    private LZProgressDialog progressDialog;
    private SearchViewGroup searchViewGroup;
    protected SearchView searchView;

    /**
     * searchKeyword is the keyword of the last search that succeeded, and it is what paging sends.
     * pendingSearchKeyword holds the keyword of a search still in flight, so a failed search
     * leaves paging on the previous keyword.
     */
    private String searchKeyword = "";
    private String pendingSearchKeyword = "";
    private boolean isSearchMode = false;
    /**
     * Stays true from searchMembers until searchCallback answers, and doSearch ignores new
     * keywords until then.
     */
    private boolean isSearchRequesting = false;
    /**
     * searchGeneration counts started searches, and searchMoreGeneration records that count when a
     * search page is requested. A page that arrives after a newer search began is then dropped
     * instead of appended: a load-more sent at generation 2, followed by a new search that makes
     * it 3, is ignored.
     */
    private int searchGeneration = 0;
    private int searchMoreGeneration = 0;
    protected LZTopic topic;
    protected List<LZUser> userList;
    protected List<LZUser> searchUserList;
    protected UserData topicMemberData;
    protected UserData searchData;

    @Override
    protected void onCreate(Bundle savedInstanceStae) {
        super.onCreate(savedInstanceStae);
        // The topic extra must be present, because every request reads topic.getId().
        topic = (LZTopic) getIntent().getSerializableExtra("topic");
        setContentView(R.layout.load_and_search_topic_member_base_view);
        // Views and adapters are built before the first request because the callbacks use
        // memberListView and memberAdapter.
        init();
    }

    private void init() {
        initViews();
        loadTopicMembers();
    }

    private void initViews() {
        progressDialog = new LZProgressDialog(this);
        memberListView = (PullToRefreshListView) findViewById(R.id.member_listview);
        // Paging stays off until a response with a next cursor arrives, and only updateLoadMode
        // turns it on.
        memberListView.setMode(PullToRefreshBase.Mode.DISABLED);
        memberListView.setOnRefreshListener(this);
        listView = memberListView.getRefreshableView();

        searchViewGroup = (SearchViewGroup) findViewById(R.id.search_view_group);
        searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
        searchView.setHintText("\u641c\u7d22\u6210\u5458");
        searchView.setNeedCancleChange(0);
        searchView.setBackImageviewOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow hands off to the search view's own stopSearch.
                searchView.stopSearch();
            }
        });

        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void startSearch() {
                isSearchMode = true;
                // Entering search mode shows the search adapter and switches paging to
                // searchData's cursor.
                listView.setAdapter(searchAdapter);
                updateLoadMode();
            }

            @Override
            public void stopSearch() {
                isSearchMode = false;
                listView.setAdapter(memberAdapter);
                updateLoadMode();
            }

            @Override
            public void doSearch(String content) {
                // Empty input, and input typed while a search is outstanding, are ignored, so only
                // one first-page search runs at a time.
                if (!TextUtils.isEmpty(content) && !isSearchRequesting) {
                    // Kept as the paging keyword only once this search succeeds.
                    pendingSearchKeyword = content;
                    searchMembers(pendingSearchKeyword);
                }
            }
        });

        // Both adapters come from the subclass and must exist before the search listener can swap
        // them in.
        memberAdapter = createMemberAdapter();
        searchAdapter = createSearchAdapter();

        listView.setAdapter(memberAdapter);
    }

    private void loadTopicMembers() {
        showProgressDialog(progressDialog, true);
        // Cursor "0" asks for the first page, while a response cursor of "0" marks the end, which
        // is how updateLoadMode reads it.
        TopicManager.getInstance().getTopicMembers(String.valueOf(topic.getId()), "0", topicMemberCallback);
    }

    private void loadMoreMembers() {
        // Reached only from pull-up, which updateLoadMode enables in member mode only once
        // topicMemberData holds a cursor other than "0".
        TopicManager.getInstance().getTopicMembers(String.valueOf(topic.getId()),
                topicMemberData.getNextCursor(), loadMoreMemberCallback);
    }

    private void searchMembers(String keyword) {
        isSearchRequesting = true;
        // Bumping the generation marks any search page already in flight as stale.
        searchGeneration++;
        TopicManager.getInstance().searchTopicMembers(String.valueOf(topic.getId()), keyword, "0", searchCallback);
    }

    private void loadMoreSearchResults(String keyword) {
        // Records which search this page belongs to, so searchMoreCallback can tell whether a
        // newer search has started since.
        searchMoreGeneration = searchGeneration;
        TopicManager.getInstance().searchTopicMembers(String.valueOf(topic.getId()), keyword,
                searchData.getNextCursor(), searchMoreCallback);
    }

    /**
     * Called with every fetched page, first or later, before the matching adapter is notified.
     */
    protected abstract void populateMembers(List<LZUser> userList);

    protected abstract BaseAdapter createMemberAdapter();

    protected abstract BaseAdapter createSearchAdapter();

    private UserManager.UserDataCallback topicMemberCallback = new UserManager.UserDataCallback() {

        @Override
        public void onSuccess(UserData data) {
            showProgressDialog(progressDialog, false);
            // Stored even when null, which keeps paging disabled.
            LoadAndSearchTopicMemberBaseActivity.this.topicMemberData = data;
            if (data != null) {
                userList = data.getUserList();
                populateMembers(userList);
            } else {
                userList = null;
            }

            memberAdapter.notifyDataSetChanged();

            updateLoadMode();
        }

        @Override
        public void onError(final ErrorData error) {
            topicMemberData = null;
            userList = null;
            showProgressDialog(progressDialog, false);
        }
    };

    private UserManager.UserDataCallback loadMoreMemberCallback = new UserManager.UserDataCallback() {

        @Override
        public void onSuccess(UserData data) {
            if (data != null) {
                populateMembers(data.getUserList());
                // The page's cursor replaces the old one, so the next pull-up continues after this
                // page, and a "0" here ends paging.
                topicMemberData.setNextCursor(data.getNextCursor());
                topicMemberData.addUserList(data.getUserList());
            }
            // The pull indicator is released on success and on error alike.
            memberListView.onRefreshComplete();
            updateLoadMode();
            memberAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(final ErrorData error) {
            memberListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error.getErrors().get(0)));
        }
    };

    private UserManager.UserDataCallback searchCallback = new UserManager.UserDataCallback() {

        @Override
        public void onSuccess(UserData data) {
            isSearchRequesting = false;
            // A new search replaces the earlier results, cursor and keyword rather than appending.
            searchKeyword = pendingSearchKeyword;
            // Stored even when null, which turns pull-up off in search mode.
            searchData = data;
            if (data != null) {
                searchUserList = data.getUserList();
                populateMembers(searchUserList);
            } else {
                searchUserList = null;
            }

            searchAdapter.notifyDataSetChanged();

            updateLoadMode();
        }

        @Override
        public void onError(final ErrorData error) {
            isSearchRequesting = false;
            memberListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error.getErrors().get(0)));
        }
    };

    private UserManager.UserDataCallback searchMoreCallback = new UserManager.UserDataCallback() {

        @Override
        public void onSuccess(UserData data) {
            // A page for an older search still releases the pull indicator and refreshes the mode,
            // but its users are not added.
            if (data != null && searchMoreGeneration == searchGeneration) {
                populateMembers(data.getUserList());
                searchData.setNextCursor(data.getNextCursor());
                searchData.addUserList(data.getUserList());
            }
            memberListView.onRefreshComplete();
            updateLoadMode();
            searchAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(ErrorData error) {
            memberListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error.getErrors().get(0)));
        }
    };

    // A next cursor of "0" means there are no more pages to load
    private void updateLoadMode() {
        if (memberListView != null) {
            // Each mode pages only its own data. For example, in search mode with a searchData
            // cursor of "20", pull-up is offered even if the member list has reached "0".
            if (isSearchMode) {
                if (searchData == null) {
                    memberListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else if (searchData.getNextCursor().equals("0")) {
                    memberListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    memberListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            } else {
                if (topicMemberData == null) {
                    memberListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else if (topicMemberData.getNextCursor().equals("0")) {
                    memberListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    memberListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
        }
    }

    /**
     * Left empty because updateLoadMode only ever sets DISABLED or PULL_FROM_END, so pull-down
     * never fires.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Search paging reuses searchKeyword, the last keyword that succeeded, not text typed
        // since then.
        if (isSearchMode) {
            loadMoreSearchResults(searchKeyword);
        } else {
            loadMoreMembers();
        }
    }

}
