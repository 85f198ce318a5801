/*
 * Shows recommended users in a pull-to-refresh list filled by TopicManager.getHotUsers. A refresh
 * asks for cursor "0" and replaces userData and userList, while a load-more asks for userData's
 * next cursor, moves it forward and adds the page. After each response, pull-up is enabled only
 * while the cursor is not "0". Each row is a SearchUserItemView.
 */
package com.melrerex.erciyuan.User.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.view.SearchUserItemView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ListUserActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	// View
	private PullToRefreshListView refreshListView;
	private ListView listView;

	// data
	private UserData userData;
	

	/**
	 * Rows the adapter reads; each refresh replaces it with the response's list.
	 */
	private List<LZUser> userList = new ArrayList<LZUser>();
	private ListUserAdapter adapter;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_user_view);
	

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {

		initViews();
		setupAdapter();
	}

	/**
	 * 初始化Adapter
	 */
	private void setupAdapter() {
		adapter = new ListUserAdapter();
		listView.setAdapter(adapter);
		// The first load runs only through this refreshing state, since nothing else calls
		// refreshUsers at startup.
		refreshListView.setRefreshing();
	}

	/**
	 * 初始化列表和标题栏
	 */
	private void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.user_listview);
		// Pull-up stays disabled until a refresh sets userData, so load-more never reads a null
		// userData.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
		listView = refreshListView.getRefreshableView();

		setTitle("推荐用户");
        // Labels the back button with the previous screen's name when one is set.
        if (!TextUtils.isEmpty(lastActivityName))
        {
            titleBar.setLeftButtonText(lastActivityName);
        }
        setTitleMode(1);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshUsers();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMoreUsers();
	}

	private void refreshUsers() {
		TopicManager.getInstance().getHotUsers("0", refreshCallback);
	}

	private void loadMoreUsers() {
		// Continues from the cursor saved by the last response.
		TopicManager.getInstance().getHotUsers(userData.getNextCursor(), loadMoreCallback);
	}

	/**
	 * These are plain UserManager.UserDataCallback objects, not created with the activity's
	 * callback pool.
	 */
	private UserManager.UserDataCallback refreshCallback = new UserManager.UserDataCallback() {
		@Override
		public void onResponse(UserData response) {
			refreshListView.onRefreshComplete();
			if (response != null) {
				userData = response;
				userList = response.getUserList();
				adapter.notifyDataSetChanged();
				updateLoadMoreMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			// Failures only stop the spinner; no message is shown.
			refreshListView.onRefreshComplete();
		}
	};

	private UserManager.UserDataCallback loadMoreCallback = new UserManager.UserDataCallback() {
		@Override
		public void onResponse(UserData response) {
			refreshListView.onRefreshComplete();
			if (response != null) {
				// Keeps the refreshed userData, moves its cursor forward, and adds the new page to
				// it.
				userData.setNextCursor(response.getNextCursor());
				userData.addUserList(response.getUserList());
				adapter.notifyDataSetChanged();
				updateLoadMoreMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			refreshListView.onRefreshComplete();
		}
	};

	private void updateLoadMoreMode() {
		// "0" means no further page, so only pull-down stays; any other cursor also allows
		// pull-up.
		if (userData.getNextCursor().equals("0")) {
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	private class ListUserAdapter extends BaseAdapter {

		public int getCount() {
			return userList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Views are reused; each row only gets its user set.
				convertView = new SearchUserItemView(ListUserActivity.this);
			}
			((SearchUserItemView) convertView).setUser(userList.get(position));
			return convertView;
		}

	}

	/**
	 * Empty here, so no views or data are released when clearMemory is called.
	 */
	@Override
	protected void clearMemory() {
		
	}

	@Override
	protected void reLoadAfterMemory() {
		
	}
}
