/*
 * Searches either topics or users for a keyword typed into the search bar, and shows the results
 * in one pull-to-refresh list that swaps its adapter when the tab changes. A search, a tab change
 * or a broadcast leads to refresh, which asks the matching manager for the first page with cursor
 * "0". The refresh callbacks replace the stored page and list, while the load-more callbacks
 * append to it using the stored next cursor. After each response the list mode and the "nothing
 * found" tip are recomputed from the current type's data. The receiver for "refresh_user_data" is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.melrerex.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.data.TopicData;
import com.melrerex.data.UserData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.view.SearchUserItemView;
import com.melrerex.base.view.SearchView;

import java.util.ArrayList;
import java.util.List;

public class ExploreSearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private View exploreSearchView;

    private PullToRefreshListView pullToRefreshListView;
    private LinearLayout tipsLinearLayout;
    private TextView tipsTextView;
    private TextView userTextView;
    private TextView ciyuanTextView;
    private View dividerTopic;
    private View dividerUser;
    private RelativeLayout searchTopicRelativeLayout;
    private RelativeLayout searchUserRelativeLayout;

    private ListView searchListView;

    private SearchView searchBarView;

    private SearchUserAdapter searchUserAdapter;
    private SearchTopicAdapter searchTopicAdapter;
    private UserData userData;
    /**
     * Backing list for SearchUserAdapter, which reads this field on every call. Each user refresh
     * response replaces it with the response's list, so the adapter sees the new rows after
     * notifyDataSetChanged.
     */
    private List<LZUser> users = new ArrayList<LZUser>();
    private TopicData topicData;
    /**
     * Backing list for SearchTopicAdapter, replaced by each topic refresh response in the same way
     * as users.
     */
    private List<LZTopic> topics = new ArrayList<LZTopic>();

    private static final int SEARCH_USER = 1;
    private static final int SEARCH_TOPIC = 2;
    /**
     * Starts on topics, matching the topic adapter that initData installs first; switch statements
     * below handle only these two values.
     */
    private int currentSearchType = SEARCH_TOPIC;

    private RefreshUserDataReceiver refreshUserDataReceiver;

    /**
     * Last term from the search bar; null until the first search. Tab switches and broadcasts
     * reuse it, and while it is empty refresh only hides the list.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exploreSearchView = LayoutInflater.from(this).inflate(R.layout.explorer_serach_view, null);
        setContentView(exploreSearchView);
        init();
        refreshUserDataReceiver = new RefreshUserDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Any sender must use exactly this action string for the current search to be rerun.
        intentFilter.addAction("refresh_user_data");
        // Registered with the activity context, so it must be unregistered in onDestroy to avoid
        // leaking the receiver.
        registerReceiver(refreshUserDataReceiver, intentFilter);
    }

    private void init() {
        initViews();
        initData();
    }

    private void initData() {
        searchUserAdapter = new SearchUserAdapter();
        searchTopicAdapter = new SearchTopicAdapter();
        // Topic adapter first, consistent with the default currentSearchType of SEARCH_TOPIC.
        searchListView.setAdapter(searchTopicAdapter);

        // Posted on the root view, so it runs on the UI thread 500 ms after setup, when it opens
        // the keyboard and focuses the search field.
        exploreSearchView.postDelayed(new Runnable() {

            @Override
            public void run() {
                showKeyBoard();
                searchBarView.searchEditEditTextRequestFoues();
            }
        }, 500);
    }

    private void initViews() {
        searchBarView = (SearchView) findViewById(R.id.search_bar_view);

        searchTopicRelativeLayout = (RelativeLayout) findViewById(R.id.rl_search_topic);
        searchUserRelativeLayout = (RelativeLayout) findViewById(R.id.rl_search_user);

        tipsLinearLayout = (LinearLayout) findViewById(R.id.ll_tips);
        dividerTopic = findViewById(R.id.divider_topic);
        dividerUser = findViewById(R.id.divider_user);
        tipsTextView = (TextView) findViewById(R.id.tv_tips);
        userTextView = (TextView) findViewById(R.id.tv_user);
        ciyuanTextView = (TextView) findViewById(R.id.tv_ciyuan);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.serach_listview);
        // Only pull-down at first; changeListViewMode later switches to BOTH once a response
        // carries a next cursor other than "0".
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        searchListView = pullToRefreshListView.getRefreshableView();

        // Kept hidden until refresh sees a nonempty keyword; INVISIBLE keeps its space in the
        // layout.
        pullToRefreshListView.setVisibility(View.INVISIBLE);

        searchBarView.setHintText("把名字写在这里搜搜看");
        searchBarView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void stopSearch() {
                // Cancelling the search bar closes the whole screen.
                finish();
            }

            @Override
            public void startSearch() {
            }

            @Override
            public void doSearch(String key) {
                // Stored before refresh because refresh, loadMore and selectSearchType all read
                // the field rather than a parameter.
                keyword = key;
                refresh();
            }
        });

        searchTopicRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectSearchType(SEARCH_TOPIC);
            }
        });
        searchUserRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectSearchType(SEARCH_USER);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state: 0 requests no forced show, and HIDE_NOT_ALWAYS
        // lets a later toggle hide a keyboard opened this way.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Switches the list to the chosen type: swaps the adapter, divider, highlight colours and
     * marker. It puts the list into the refreshing state only when a keyword exists, so tapping a
     * tab before any search changes the look and nothing else.
     */
    private void selectSearchType(int selectType) {

        currentSearchType = selectType;
        // Hides a tip left from the other type; the next response for this type decides whether it
        // shows again.
        tipsLinearLayout.setVisibility(View.INVISIBLE);
        switch (currentSearchType) {

            case SEARCH_USER:
                searchListView.setAdapter(searchUserAdapter);
                dividerTopic.setVisibility(View.INVISIBLE);
                dividerUser.setVisibility(View.VISIBLE);
                // User rows get no separator and topic rows a 1 px one, so the height must be
                // reset on every switch.
                searchListView.setDividerHeight(0);
                userTextView.setTextColor(getResources().getColor(R.color.timeline_top));
                ciyuanTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                break;

            case SEARCH_TOPIC:
                searchListView.setAdapter(searchTopicAdapter);
                dividerTopic.setVisibility(View.VISIBLE);
                dividerUser.setVisibility(View.INVISIBLE);
                searchListView.setDividerHeight(1);
                userTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                ciyuanTextView.setTextColor(getResources().getColor(R.color.timeline_top));
                break;
        }

        if (!TextUtils.isEmpty(keyword)) {
            pullToRefreshListView.setRefreshing();
        }
    }

    /**
     * Starts a first-page search, cursor "0", for the current type. Results arrive through the
     * refresh handles, which replace the stored data instead of appending to it.
     */
    private void refresh() {

        if (TextUtils.isEmpty(keyword)) {
            pullToRefreshListView.setVisibility(View.INVISIBLE);
        } else {
            pullToRefreshListView.setVisibility(View.VISIBLE);
            switch (currentSearchType) {

                case SEARCH_USER:
                    // searchUsers takes the cursor first and the keyword third, whereas
                    // searchTopics takes the keyword first; the page size here comes from
                    // NewsData.
                    UserManager.getInstance().searchUsers("0", NewsData.DEFAULT_PAGE_COUNT, keyword,
                            searchUserRefreshHandle);
                    break;

                case SEARCH_TOPIC:
                    TopicManager.getInstance().searchTopics(keyword, "0", TopicData.DEFAULT_PAGE_COUNT,
                            searchTopicRefreshHandle);
                    break;

            }
        }

    }

    /**
     * Continues from the next cursor of the current type's stored page. If no page has arrived
     * yet, it only ends the pull gesture, so no request goes out without a cursor.
     */
    private void loadMore() {

        switch (currentSearchType) {

            case SEARCH_USER:
                if (userData == null) {
                    pullToRefreshListView.onRefreshComplete();
                    break;
                }
                UserManager.getInstance().searchUsers(userData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, keyword,
                        searchUserLoadMoreHandle);
                break;

            case SEARCH_TOPIC:
                if (topicData == null) {
                    pullToRefreshListView.onRefreshComplete();
                    break;
                }
                TopicManager.getInstance().searchTopics(keyword, topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT,
                        searchTopicLoadMoreHandle);
                break;

        }

    }

    /**
     * Derives the pull mode from the current type's next cursor. "0" means no more pages, so only
     * pull-down stays on. For example, a next cursor of "20" gives BOTH and allows pull-up to load
     * more. With no data yet the mode is left unchanged.
     */
    private void changeListViewMode() {

        boolean isToEnd = false;
        switch (currentSearchType) {
            case SEARCH_USER:
                if (userData == null) {
                    return;
                }
                isToEnd = userData.getNextCursor().equals("0");
                break;

            case SEARCH_TOPIC:
                if (topicData == null) {
                    return;
                }
                isToEnd = topicData.getNextCursor().equals("0");
                break;
        }

        if (isToEnd) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Shows the tip with the type-specific text when the current type's list is empty after a
     * response, and hides it otherwise.
     */
    private void disPlayEmptyViewWhenDataEmpty() {
        switch (currentSearchType) {
            case SEARCH_USER:
                if (users.size() == 0) {
                    tipsTextView.setText("没有找到该用户哦");
                    tipsLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    tipsLinearLayout.setVisibility(View.INVISIBLE);
                }
                break;

            case SEARCH_TOPIC:
                if (topics.size() == 0) {
                    tipsTextView.setText("没有找到该次元哦");
                    tipsLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    tipsLinearLayout.setVisibility(View.INVISIBLE);
                }
                break;

        }
    }

    /**
     * 加载更多数据接口
     */
    private TopicManager.GetTopicListCallback searchTopicLoadMoreHandle = new TopicManager.GetTopicListCallback() {

        // Ends the pull indicator first, so the gesture stops even when the response is null or an
        // error.
        @Override
        public void onResponse(TopicData response) {
            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                // topicData is non-null here because loadMore only sends this request after a
                // refresh has stored a page.
                topicData.setNextCursor(response.getNextCursor());
                topicData.addTopicList(response.getTopicList());
                searchTopicAdapter.notifyDataSetChanged();

                // ------------------------- 显示空view
                disPlayEmptyViewWhenDataEmpty();

                // Recomputed after each page; a last page with cursor "0" turns off pull-up.
                changeListViewMode();// 修改ListView模式

            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
        }

    };

    /** A topic row tapped opens its page, or its profile (TopicAndNewsPrivacyUtil). */
    private TopicListviewItemView.OnSelectTopicListener openTopicListener = new TopicListviewItemView.OnSelectTopicListener() {
        @Override
        public void onTopicSelected(LZTopic topic) {
            TopicAndNewsPrivacyUtil.startTopicDetailOrInfoActivity(ExploreSearchActivity.this, topic);
        }
    };

    /**
     * Draws rows from the topics field by position.
     */
    private class SearchTopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topics.size();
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                // There is a single view type, so any recycled view is a TopicListviewItemView.
                convertView = new TopicListviewItemView(ExploreSearchActivity.this);
                ((TopicListviewItemView) convertView).setOnSelectTopicListener(openTopicListener);
            }

            ((TopicListviewItemView) convertView).setTopic(topics.get(position));
            return convertView;
        }

    }

    /**
     * Handles a first-page topic search: the response replaces topicData and topics outright,
     * which discards earlier pages.
     */
    private TopicManager.GetTopicListCallback searchTopicRefreshHandle = new TopicManager.GetTopicListCallback() {

        @Override
        public void onResponse(TopicData response) {
            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                // Keeps the whole response so loadMore can read its next cursor.
                topicData = response;
                topics = topicData.getTopicList();
                searchTopicAdapter.notifyDataSetChanged();

                // ------------------------- 显示空view
                disPlayEmptyViewWhenDataEmpty();

                changeListViewMode();// 修改ListView模式
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
        }

    };

    /**
     * 加载更多数据接口
     */
    private UserManager.GetUserListCallback searchUserLoadMoreHandle = new UserManager.GetUserListCallback() {
        // Appends a further page of users to userData; loadMore sends this request only once
        // userData is set, so the dereference below has a page to extend.
        @Override
        public void onResponse(UserData response) {
            pullToRefreshListView.onRefreshComplete();
            if (response != null) {

                userData.setNextCursor(response.getNextCursor());
                userData.addUserList(response.getUserList());
                searchUserAdapter.notifyDataSetChanged();
                // ------------------------- 显示空view
                disPlayEmptyViewWhenDataEmpty();

                changeListViewMode();// 修改ListView模式

            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Draws rows from the users field by position; the item view receives the user on every bind,
     * including recycled views.
     */
    private class SearchUserAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A single view type is used, so any recycled view is a SearchUserItemView.
                convertView = new SearchUserItemView(ExploreSearchActivity.this);
            }

            ((SearchUserItemView) convertView).setUser(users.get(position));

            return convertView;
        }

    }

    /**
     * Handles a first-page user search: the response replaces userData and users, discarding
     * earlier pages and resetting the cursor.
     */
    private UserManager.GetUserListCallback searchUserRefreshHandle = new UserManager.GetUserListCallback() {
        @Override
        public void onResponse(UserData response) {
            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                userData = response;
                users = userData.getUserList();
                searchUserAdapter.notifyDataSetChanged();

                // ------------------------- 显示空view
                disPlayEmptyViewWhenDataEmpty();
                changeListViewMode();// 修改ListView模式
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
        }
    };
    /**
     * Reruns the current search with the stored keyword and type whenever the broadcast arrives;
     * with no keyword it only hides the list.
     */
    private class RefreshUserDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }

    }

    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that failed before the receiver was created, so
        // unregisterReceiver is not called with null.
        if (refreshUserDataReceiver != null) {
            unregisterReceiver(refreshUserDataReceiver);
        }
        super.onDestroy();
    }
}
