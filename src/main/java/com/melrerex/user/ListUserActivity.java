/*
 * Shows recommended users in a pull-to-refresh list, fetched a page at a time through
 * TopicManager.getRecommendUsers with a cursor. A pull down calls loadFirstPage with cursor "0",
 * and firstPageCallback replaces the rows and stores the returned UserData. A pull up calls
 * loadNextPage with that UserData's next cursor, and nextPageCallback appends the rows. After each
 * successful page, updateRefreshMode allows pulling up only while the next cursor is not "0". The
 * list starts in pull-down-only mode, so no next page can be requested before a first page has set
 * userData.
 */
package com.melrerex.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.data.UserData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.UIHelper;
import com.melrerex.view.SearchUserItemView;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class ListUserActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Reads the shared users field on every call, so each callback must update users before
     * calling notifyDataSetChanged.
     */
    UserAdapter adapter;
    /**
     * Holds the paging state from the last successful load; loadNextPage and updateRefreshMode
     * dereference it, so both need a first page to have succeeded.
     */
    UserData userData;
    List<LZUser> users = new ArrayList<LZUser>();
    PullToRefreshListView pullRefreshList;
    private ListView listView;
    private String customTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_user_view);

        // setContentView must come first, because initViews looks up views in this layout.
        initData();
    }

    private void initData() {
        initViews();
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new UserAdapter();
        // The adapter is attached before any data arrives; getCount then reports the initially
        // empty users list.
        listView.setAdapter(adapter);

        // Puts the list into its refreshing state; loadFirstPage runs only from
        // onPullDownToRefresh.
        pullRefreshList.setRefreshing();
    }

    private void initViews() {
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.user_listview);
        // Pull-down only at first, which keeps loadNextPage from running while userData is still
        // null.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setOnRefreshListener(this);

        listView = pullRefreshList.getRefreshableView();

        // Sets the default title; customTitle replaces it only when non-empty.
        setTitleText("推荐用户");
        if (!TextUtils.isEmpty(customTitle))
            titleBar.setTitle(customTitle);

        setTitleBarMode(TitleBarView.MODE_LEFT);
    }

    /**
     * 用来捕获第一页数据
     */
    private UserManager.UserListCallback firstPageCallback = new UserManager.UserListCallback() {

        @Override
        public void onSucceed(UserData userData, List<LZUser> userList) {
            // A null list returns before anything changes, so the old rows, userData and mode all
            // stay as they were.
            if (userList == null) return;
            pullRefreshList.onRefreshComplete();
            // The field now refers to the list object passed in, so later pages are appended to
            // that same object.
            users = userList;
            ListUserActivity.this.userData = userData;

            adapter.notifyDataSetChanged();

            // Resets the title bar to left-button mode after each first-page load.
            setTitleBarMode(TitleBarView.MODE_LEFT);

            updateRefreshMode();

        }

        @Override
        public void onError(int error_code) {
            pullRefreshList.onRefreshComplete();
            // An error leaves the current rows and cursor in place, so the user can pull again to
            // retry.
            UIHelper.ToastErrorMessage(error_code);
        }
    };

    /**
     * 用来捕获下一页数据
     */
    private UserManager.UserListCallback nextPageCallback = new UserManager.UserListCallback() {

        @Override
        public void onSucceed(UserData userData, List<LZUser> userList) {
            // The refresh indicator is stopped before the null check, so it stops even when a null
            // list is returned.
            pullRefreshList.onRefreshComplete();
            if (userList == null) return;
            // Appends to the list received by the last first-page success; earlier rows stay in
            // order ahead of the new ones.
            users.addAll(userList);
            adapter.notifyDataSetChanged();
            ListUserActivity.this.userData = userData;
            updateRefreshMode();
        }

        @Override
        public void onError(int error_code) {
            pullRefreshList.onRefreshComplete();
            UIHelper.ToastErrorMessage(error_code);
        }
    };

    class UserAdapter extends BaseAdapter {
        public int getCount() {
            return users.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row by casting it, so every row this adapter hands out must be a
         * SearchUserItemView; a new view is built only when none is offered.
         */
        public View getView(int position, View rawView, ViewGroup viewGroup) {
            SearchUserItemView view;
            if (rawView == null) {
                view = new SearchUserItemView(ListUserActivity.this);
            } else
                view = (SearchUserItemView) rawView;
            view.setUser(users.get(position));
            return view;
        }
    }

    /**
     * 加载第一页的数据
     */
    private void loadFirstPage() {
        // Cursor "0" always asks for the first page.
        TopicManager.getInstance().getRecommendUsers("0", firstPageCallback);
    }

    /**
     * 加载下一页的数据
     */
    private void loadNextPage() {
        // Passes the cursor from the last successful response, so pages are fetched strictly in
        // sequence.
        TopicManager.getInstance().getRecommendUsers(userData.getNextCursor(), nextPageCallback);
    }

    /**
     * 更新刷新状态
     */
    final void updateRefreshMode() {
        // 修改刷新列表状态
        if (userData.getNextCursor().equals("0")) {
            // A next cursor of "0" means there are no more pages, so pull-up is turned off. Any
            // other value, for example "20", enables BOTH directions.
            pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else
            pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // A pull down always restarts from the first page and replaces all rows.
        loadFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // Reached only while the mode is BOTH, which updateRefreshMode sets only after userData
        // holds a non-"0" cursor.
        loadNextPage();
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }
}
