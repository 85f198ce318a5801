/*
 * Shows a pull-to-refresh list of topic participants, followees or fans, chosen by the "type"
 * argument, loading 50 users per request. refresh asks for cursor "0" and replaces userData.
 * loadMore asks for the saved next cursor and appends to it. Both callbacks then point userList at
 * userData's list and notify the adapter. changeListViewMode allows pulling up only while the next
 * cursor is not "0". A receiver for "user_focus_change" reloads the first page whenever a row or
 * profile view follows or unfollows someone. initView must run before initData, because initData
 * uses userListView.
 */
package com.melrerex.user;

import android.content.Intent;
import android.content.IntentFilter;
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
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.UserFocusChangedReceiver;
import com.melrerex.logger.Logger;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DateUtil;

import java.util.List;

public class UserListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Points at userData's list. It is null until the first response, and the adapter shows zero
	 * rows while it is null.
	 */
	private List<LZUser> userList;

	private UserData userData;

	private View userFragentView;

	private ListView userListView;

	private PullToRefreshListView pullToRefreshListView;

	private UserAdapter userAdapter;

	private UserFocusChangedReceiver userFocusChangedReceiver;

    private int type;
	/**
	 * Only one of tid and uid is read, depending on type. The other stays 0.
	 */
	private long tid; //topic id
	private long uid; //user id

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		userFragentView = inflater.inflate(R.layout.user_list_fragment_view, null);

		// Without arguments, type stays 0, which equals UserType.PARTICIPATE.type.
		if (getArguments() != null) {
		    type = getArguments().getInt("type", UserType.PARTICIPATE.type);
		}
		
		initView();
		initData();
		registerFocusReceiver();
		
		return userFragentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registered in onCreateView and unregistered here, through the same activity.
		if (userFocusChangedReceiver != null) {
			getActivity().unregisterReceiver(userFocusChangedReceiver);
		}
	}
	
    /**
     * These int codes are what callers pass in the "type" intent extra and the fragment argument.
     */
    public enum UserType {
        PARTICIPATE(0), FOLLOW(1), FAN(2);

        public int type;

        UserType(int type) {
            this.type = type;
        }
    }
    
	private void initView() {
		if (type == UserType.PARTICIPATE.type) {
            tid = getArguments().getLong("tid", -1);
        } else if (type == UserType.FOLLOW.type) {
            uid = getArguments().getLong("uid", -1);
        } else if (type == UserType.FAN.type) {
            uid = getArguments().getLong("uid", -1);
        }
		
		pullToRefreshListView = (PullToRefreshListView) userFragentView.findViewById(R.id.user_listview);

		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);

		// The "users" timestamp is shared by every list type. 0 means it was never set, and the
		// label is then left as is.
		long lastUpdateTime = AppSettings.loadLongPreferenceByKey("users", 0);
		updateRefreshTime(lastUpdateTime);

		userListView = pullToRefreshListView.getRefreshableView();
	}

	private void registerFocusReceiver() {
		IntentFilter userIntentFilter = new IntentFilter();
		userIntentFilter.addAction("user_focus_change");
		userFocusChangedReceiver = new UserFocusChangedReceiver(new UserFocusChangedReceiver.UserFocusChangedCallback() {

			@Override
			public void focusChanged(Intent intent) {
				refresh();
			}
		});
		getActivity().registerReceiver(userFocusChangedReceiver, userIntentFilter);
	}

	/**
	 * Only a positive time updates the "last updated" label and is saved. It is in seconds; see
	 * the refresh callback.
	 */
	private void updateRefreshTime(long lastUpdateTime) {
		if (lastUpdateTime > 0) {
			pullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateUtil.timestampToStr(lastUpdateTime, "yyyy-MM-dd HH:mm"));

			AppSettings.saveLongPreferenceByKey("users", lastUpdateTime);
		}
	}

	private void initData() {
		userAdapter = new UserAdapter();
		userListView.setAdapter(userAdapter);
		
		// Shows the refresh indicator before the first request. Every callback path calls
		// onRefreshComplete to hide it.
		pullToRefreshListView.setRefreshing();
		refresh();
	}

	private void refresh() {
		// Cursor "0" asks for the first page.
		loadUserData(String.valueOf(0), refreshCallback);
	}

	private void loadMore() {
		// Needs userData from an earlier response. Pull-up is only turned on by changeListViewMode
		// after one has arrived.
		loadUserData(userData.getNextCursor(), loadMoreCallback);
	}
	
    private void loadUserData(String cursor, UserManager.GetUserListCallback callback) {
        if (type == UserType.PARTICIPATE.type) {
            UserManager.getInstance().getTopicUsers(tid, cursor, 50, callback);
        } else if (type == UserType.FOLLOW.type) {
            UserManager.getInstance().getFollowees(uid, cursor, 50, callback);
        } else if (type == UserType.FAN.type) {
            UserManager.getInstance().getFollowers(uid, cursor, 50, callback);
        }
    }

    /**
     * Replaces all data with the first page. A null response leaves the old data but still stops
     * the indicator.
     */
    private UserManager.GetUserListCallback refreshCallback = new UserManager.GetUserListCallback() {

		@Override
		public void onResponse(UserData userData) {
			pullToRefreshListView.onRefreshComplete();
			if (userData != null) {
				UserListFragment.this.userData = userData;
				UserListFragment.this.userList = userData.getUserList();

				userAdapter.notifyDataSetChanged();

				// Milliseconds are divided by 1000, so the saved timestamp is in seconds.
				updateRefreshTime(System.currentTimeMillis() / 1000);

				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};

	/**
	 * Appends the new page to the existing userData and moves the cursor forward. For example, two
	 * full pages give 100 rows.
	 */
	private UserManager.GetUserListCallback loadMoreCallback = new UserManager.GetUserListCallback() {

		@Override
		public void onResponse(UserData loadUserData) {
			pullToRefreshListView.onRefreshComplete();
			if (loadUserData != null) {
				UserListFragment.this.userData.setNextCursor(loadUserData.getNextCursor());
				UserListFragment.this.userData.addUserList(loadUserData.getUserList());
				UserListFragment.this.userList = UserListFragment.this.userData.getUserList();

				userAdapter.notifyDataSetChanged();

				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};

	class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
			// Rows are reused through the tag. Each call rebinds the row to the user at this
			// position.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				viewHolder.userItemView = new UserItemView(getActivity());
				convertView = viewHolder.userItemView;
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();
			// Writes each follow result back into the list, so the toggle is correct the next time
			// this row is rebound.
			viewHolder.userItemView.setUpData(userList.get(position), new UserItemView.FollowCallback() {

				@Override
				public void followed(boolean followed) {
					userList.get(position).setFollowed(followed);
				}
			});
			viewHolder.userItemView.setFollowVisibility(View.VISIBLE);

			return convertView;
		}
	}

	class ViewHolder {
		UserItemView userItemView;
	}

	private void changeListViewMode() {
		// A next cursor of "0" means there are no more pages, so only pull-down stays on. Any
		// other value turns on pull-up too.
		if (userData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}
}
