/*
 * Shows a pull-to-refresh list of users, where the "type" extra (default 1) picks the list:
 * followees, followers, blacklist, topic members, passed-in voting members, schedule joiners or
 * option voters. Types 5 makes no request: the serialized "localUserData" extra goes straight into
 * refreshCallback, and pulling is then disabled. Other types load from cursor "0" on refresh and
 * from userData's next cursor on load-more, through UserManager or NewsManager. After each
 * response, updateLoadMoreMode enables pull-up only while the cursor is not "0".
 */
package com.melrerex.erciyuan.User.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的，关注我的人
 *
 */

public class ListMyFollowActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Logged-in user id from the "uid" preference, default 0; it is only compared with
	 * targetUserId to pick the type 1 title.
	 */
	private long currentUid;
	// View
	private PullToRefreshListView refreshListView;
	/**
	 * Inner ListView of refreshListView; the adapter is set on it.
	 */
	private ListView listView;

	// data
	private UserData userData;
	/**
	 * Stays 0 when the "userId" extra is absent; it is used for types 1 and 2.
	 */
	private long targetUserId;

	// 话题id
	private long topicId;
	// 活动ID
	private long scheduleId;
	// 投票ID
	private long votingId;
	/**
	 * Used together with votingId to find one option's voters for type 7.
	 */
	private long optionId;

	/**
	 * Rows the adapter reads; each refresh replaces it with the response's list.
	 */
	private List<LZUser> userList = new ArrayList<LZUser>();
	/**
	 * Row adapter; both callbacks call notifyDataSetChanged on it after updating the data.
	 */
	private ListMyFollowUserAdapter adapter;
	// 列表展示什么 1我关注的，2关注我的,3黑名单,4次元成员,5投票成员(使用传入的数据) 6活动参与者 7投票参与者
	private int type = 1;

	/**
	 * Back arrow from the layout; tapping it finishes the activity.
	 */
	private ImageView backButton;
	private TextView titleText;

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar is styled before the layout is set.
		setStatusBarTransparent(0);
		ErCiYuanApp.getInstance().clearStatusBarTint(this);
		ErCiYuanApp.getInstance().setLightStatusBar(this,true);

		setContentView(R.layout.list_my_follow);
	

		currentUid = AppSettings.loadLongPreferenceByKey("uid", 0l);

		if (getIntent().hasExtra("userId")) {
			targetUserId = getIntent().getLongExtra("userId", -1);
		}
		if (getIntent().hasExtra("topicId")) {
			topicId = getIntent().getLongExtra("topicId", -1);
		}
		if (getIntent().hasExtra("localUserData")) {
			// Only type 5 shows this data directly; other types replace userData with their first
			// response.
			userData = (UserData) getIntent().getSerializableExtra(
					"localUserData");
		}
		if (getIntent().hasExtra("scheduleId")) {
			scheduleId = getIntent().getLongExtra("scheduleId", -1);
		}
		if (getIntent().hasExtra("votingId")) {
			votingId = getIntent().getLongExtra("votingId", 0);
		}
		if (getIntent().hasExtra("optionId")) {
			optionId = getIntent().getLongExtra("optionId", 0);
		}

		// Read whether or not the extra is present, so a missing type falls back to 1.
		type = getIntent().getIntExtra("type", 1);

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
		adapter = new ListMyFollowUserAdapter();
		listView.setAdapter(adapter);
		// refreshUsers has no case for type 5, so the local data is fed straight into
		// refreshCallback, which also updates the empty view and disables pulling.
		if (type != 5)
			refreshListView.setRefreshing();
		else {
			refreshCallback.onResponse(userData);
		}
	}

	/**
	 * 初始化视图和标题
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleText = (TextView) findViewById(R.id.title);

		refreshListView = (PullToRefreshListView) findViewById(R.id.my_follow_listview);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
		listView = refreshListView.getRefreshableView();
		// Type 1 titles differ for one's own follow list and another user's; types 5 and 7 share a
		// title, and any other value keeps the layout's title.
		switch (type) {
		case 1:
			if (targetUserId == currentUid) {
				titleText.setText(StringUtil
						.getResourceString(R.string.title_my_follow));
			} else {
				titleText.setText(StringUtil
						.getResourceString(R.string.title_other_follow));
			}
			break;
		case 2:
			titleText.setText(StringUtil
					.getResourceString(R.string.title_other_fans));
			break;
		case 3:
			titleText.setText(StringUtil
					.getResourceString(R.string.title_my_block));
			break;
		case 4:
			titleText.setText(StringUtil
					.getResourceString(R.string.title_ciyo_members));
			break;
		case 5:
			titleText.setText(StringUtil
					.getResourceString(R.string.title_voting_member));
			break;
		case 6:
			titleText.setText(StringUtil
					.getResourceString(R.string.title_participant));
			break;
		case 7:
			titleText.setText(StringUtil
					.getResourceString(R.string.title_voting_member));
			break;
		default:
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshUsers();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMoreUsers();
	}

	/**
	 * Cursor "0" asks for the first page; types 1 and 4 ask for 50 users per page, and type 5 or
	 * unknown types send no request.
	 */
	private void refreshUsers() {
		switch (type) {
		case 1:
			UserManager.getInstance().getFollowees(targetUserId, "0",
					50, refreshCallback);
			break;
		case 2:
			UserManager.getInstance().getFollowers(String.valueOf(targetUserId),
					"0", refreshCallback);
			break;
		case 3:
			UserManager.getInstance().getBlacklist("0", refreshCallback);
			break;
		case 4:
			UserManager.getInstance().getTopicFollowers(topicId, "0",
					50, refreshCallback);
			break;
		case 6:
			NewsManager.getInstance().loadScheduleJoiners("0",
					String.valueOf(scheduleId), refreshCallback);
			break;
		case 7:
			NewsManager.getInstance().loadOptionVoters("0",
					String.valueOf(votingId), String.valueOf(optionId),
					refreshCallback);
			break;
		default:
			break;
		}
	}

	/**
	 * Same sources as refreshUsers, but continuing from userData's cursor and replying to
	 * loadMoreCallback.
	 */
	private void loadMoreUsers() {
		switch (type) {
		case 1:
			UserManager.getInstance().getFollowees(targetUserId,
					userData.getNextCursor(),
					50, loadMoreCallback);
			break;
		case 2:
			UserManager.getInstance().getFollowers(String.valueOf(targetUserId),
					userData.getNextCursor(), loadMoreCallback);
			break;
		case 3:
			UserManager.getInstance().getBlacklist(userData.getNextCursor(),
					loadMoreCallback);
			break;
		case 4:
			UserManager.getInstance().getTopicFollowers(topicId,
					userData.getNextCursor(), 50,
					loadMoreCallback);
			break;
		case 6:
			NewsManager.getInstance().loadScheduleJoiners(
					userData.getNextCursor(), String.valueOf(scheduleId),
					loadMoreCallback);
			break;
		case 7:
			NewsManager.getInstance().loadOptionVoters(
					userData.getNextCursor(), String.valueOf(votingId),
					String.valueOf(optionId), loadMoreCallback);
			break;
		default:
			break;
		}
	}

	private BaseResponseCallBack<UserData> refreshCallback = new BaseResponseCallBack<UserData>(
			getCallbackPool()) {

		@Override
		public void onResponse(UserData response) {
			handleResponse(response);
		}

		public void handleResponse(UserData response) {
			// The refresh state ends before the null check, so a null response still stops the
			// spinner.
			refreshListView.onRefreshComplete();
			if (response != null) {
				userData = response;
				userList = response.getUserList();

				// Only the refresh path updates the empty view; load-more adds to a list that
				// already has rows.
				updateEmptyView(userList, refreshListView);
				adapter.notifyDataSetChanged();
				updateLoadMoreMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			// Failures only end the refresh state; no message is shown.
			refreshListView.onRefreshComplete();
		}
	};

	private BaseResponseCallBack<UserData> loadMoreCallback = new BaseResponseCallBack<UserData>(
			getCallbackPool()) {

		@Override
		public void onResponse(UserData response) {
			handleResponse(response);
		}

		public void handleResponse(UserData response) {
			refreshListView.onRefreshComplete();
			if (response != null) {
				// Keeps the userData from the last refresh, moves its cursor forward, and adds the
				// page to it.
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

	/**
	 * Type 5 has no cursor-based source, so both pull directions are disabled; for other types,
	 * "0" means the last page was reached.
	 */
	private void updateLoadMoreMode() {
		if (type != 5)
			if (userData.getNextCursor().equals("0")) {
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {

				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		else {
			if (refreshListView != null) {
				refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}

	/**
	 * Has one UserItemView per row, with the chat icon made visible and the selection listener
	 * attached.
	 */
	private class ListMyFollowUserAdapter extends BaseAdapter {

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
				convertView = new UserItemView(ListMyFollowActivity.this, true);
			}
			((UserItemView) convertView).setUser(userList.get(position), null);
			((UserItemView) convertView).setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
			((UserItemView) convertView).setSelectUserListener(selectUserListener);
			return convertView;
		}

	}

	private UserItemView.SelectUserListener selectUserListener = new UserItemView.SelectUserListener() {

		// Opens the tapped user's info card by user id.
		public void onSelectUser(LZUser user) {
			InfoCardManager.openUserCard(ListMyFollowActivity.this ,user.getId() );
		}

	};

	/**
	 * Empty here, so no views are released when clearMemory is called.
	 */
	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

}
