/*
 * Shows a searchable, pull-to-refresh list of users fetched page by page from UserManager.
 * onCreate builds the views and then starts the first fetch. A refresh happens on start, on
 * pull-down or on a search: it requests 50 users from cursor "0" with the current keyword and
 * replaces the stored UserData. Pulling up asks for the next page from the stored cursor and
 * appends it. The shared userList field backs UserAdapter, so every successful response reassigns
 * it before notifying the adapter, then recomputes the pull mode from the next cursor.
 */
package com.melrerex.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.logger.Logger;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DateUtil;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.TitleBarView;

import java.util.List;

public class SelectUserActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, SearchView.OnSearchListener {

	private TitleBarView titleBarView;

	private PullToRefreshListView pullToRefreshListView;
	private ListView userListView;

	private SearchView searchView;
	private View headerView;

	private UserAdapter userAdapter;

	/**
	 * Search term from the last doSearch call, null until the user searches; it is sent with every
	 * refresh and load-more so paging stays within the same search.
	 */
	private String keyword;

	/**
	 * Accumulated result: replaced wholesale by refresh, then extended in place by loadMore with
	 * the new cursor and users.
	 */
	private UserData userData;

	private List<LZUser> userList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_user_view);

		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		titleBarView.setTitle(getResources().getString(R.string.add_user));
		titleBarView.setOnItemClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.select_user_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		// The last successful refresh time persists under the "select_user" key so the label
		// survives restarts; 0 means nothing is stored.
		long lastUpdateTime = AppSettings.loadLongPreferenceByKey("select_user", 0);
		updateRefreshTime(lastUpdateTime);
		userListView = pullToRefreshListView.getRefreshableView();

		headerView = LayoutInflater.from(this).inflate(R.layout.search_view, null);
		searchView = (SearchView) headerView.findViewById(R.id.search_bar_view);
		searchView.setHintText(getResources().getString(R.string.search_user_hint));
		searchView.setOnTextChangedSearch(false);
		searchView.setOnSearchListener(this);
		// The search box is a non-selectable list header, so it scrolls with the users and cannot
		// be clicked as a row.
		userListView.addHeaderView(headerView, null, false);

	}

	/**
	 * Shows the time as the pull-down label and saves it; values of 0 or below are ignored, so
	 * with nothing stored no label is set. refresh passes seconds (currentTimeMillis / 1000).
	 */
	private void updateRefreshTime(long lastUpdateTime) {
		if (lastUpdateTime > 0) {
			pullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
					DateUtil.timestampToStr(lastUpdateTime, "yyyy-MM-dd HH:mm"));
			AppSettings.saveLongPreferenceByKey("select_user", lastUpdateTime);
		}
	}

	@Override
	public void onTitleBarItemClick(int index) {
		switch (index) {
		// Index 1 closes the screen; other indices are ignored.
		case 1:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void startSearch() {
	}

	@Override
	public void doSearch(String key) {
		// The keyword is stored before refresh so this request and later page loads use it, and
		// results restart from the first page.
		keyword = key;
		refresh();
	}

	@Override
	public void stopSearch() {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	private void initData() {
		userAdapter = new UserAdapter();
		userListView.setAdapter(userAdapter);

		// Shows the refreshing indicator for the first load; refresh clears it through
		// onRefreshComplete.
		pullToRefreshListView.setRefreshing();
		refresh();
	}

	private void refresh() {
		// Cursor "0" asks for the first page. The indicator is stopped on success and on error
		// alike, so it does not stay spinning after a failure.
		UserManager.getInstance().searchUsers(String.valueOf(0), 50, keyword, new UserManager.GetUserListCallback() {

			@Override
			public void onResponse(UserData userData) {
				pullToRefreshListView.onRefreshComplete();
				if (userData != null) {
					SelectUserActivity.this.userData = userData;

					userList = SelectUserActivity.this.userData.getUserList();
					userAdapter.notifyDataSetChanged();

					// Only a successful, non-null response updates the stored refresh time.
					updateRefreshTime(System.currentTimeMillis() / 1000);

					changeListViewMode();
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				pullToRefreshListView.onRefreshComplete();
				Logger.getInstance().error(errorData);
			}
		});
	}

	private void loadMore() {
		// Continues from the cursor kept from the previous response; new users are appended to the
		// stored UserData, and the list field is re-read from it.
		UserManager.getInstance().searchUsers(userData.getNextCursor(), 50, keyword, new UserManager.GetUserListCallback() {

			@Override
			public void onResponse(UserData userData) {
				pullToRefreshListView.onRefreshComplete();
				if (userData != null) {
					SelectUserActivity.this.userData.setNextCursor(userData.getNextCursor());
					SelectUserActivity.this.userData.addUserList(userData.getUserList());

					userList = SelectUserActivity.this.userData.getUserList();
					userAdapter.notifyDataSetChanged();

					changeListViewMode();
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				pullToRefreshListView.onRefreshComplete();
				Logger.getInstance().error(errorData);
			}
		});
	}

	private void changeListViewMode() {
		// A next cursor of "0" turns pull-up off and any other cursor enables both directions,
		// e.g. a page returning "50" gives BOTH, and a later page returning "0" leaves only
		// PULL_FROM_START.
		if (userData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, covering the time before the first response.
			return userList == null ? 0 : userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return userList.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView; a holder is created only for fresh views and is otherwise
			// read back from the tag.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				viewHolder.userItemView = new UserItemView(SelectUserActivity.this);
				convertView = viewHolder.userItemView;
				convertView.setTag(viewHolder);
			}

			viewHolder = (ViewHolder) convertView.getTag();
			// The follow outcome is written back to the list item, so the model keeps it when this
			// row is rebound after scrolling.
			viewHolder.userItemView.setUpData(userList.get(position), new UserItemView.FollowCallback() {

				@Override
				public void followed(boolean isSuccess) {
					userList.get(position).setFollowed(isSuccess);
				}
			});
			viewHolder.userItemView.setFollowVisibility(View.VISIBLE);

			return convertView;
		}

	}

	class ViewHolder {
		UserItemView userItemView;
	}

}
