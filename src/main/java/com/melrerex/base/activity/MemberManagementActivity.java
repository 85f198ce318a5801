/*
 * Shows a topic's members in a pinned-section list with pull-up paging, in one of three modes
 * chosen by the "type" extra: managing members, picking users to invite into a group chat, or
 * picking users to hand back to the caller. onCreate reads the extras, then init builds the
 * section markers and views and starts two requests at once, one for core members and one for
 * followers. Each reply sets its own completion flag, and checkIsAllRefreshOperationComplete
 * rebuilds dataList only after both flags are set. MemberManagementAdapter draws dataList by item
 * type, and SearchMemberAdapter takes its place while the search bar is active. Results from the
 * child screens replace coreMemberList or drop users, and then dataList is rebuilt.
 */
package com.melrerex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZMessage;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.helper.CiyuanMemberManagementPopHelper;
import com.melrerex.widget.popup.PopupMemberManagement;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.ListUtil;
import com.melrerex.base.utils.NewsOperateUtil;
import com.melrerex.base.utils.TopicColorUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.MemberManagementAddMemberView;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SearchViewGroup;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.IM.manager.IMManager;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.utils.NewsItemUtils;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the pull-to-refresh listener. Only pull-up does anything, because the list is only ever put
 * in PULL_FROM_END or DISABLED mode.
 */
public class MemberManagementActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Screen modes, read from the "type" extra into currentType. They decide the title, the row
	 * widgets and what the right title button does.
	 */
	public static final int MANAGE_TYPE = 100;
	public static final int INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE = 101;
	public static final int SELECT_TOPIC_USERS = 102;
	/**
	 * Request codes for child screens. onActivityResult switches on them, and each child returns
	 * its list under a fixed extra name.
	 */
	public static final int ADD_USER_TOPIC_TITLE_REQUEST_CODE = 10;
	public static final int REMOVE_CORE_MEMEBER_REQUEST_CODE = 11;
	public static final int EDIT_CORE_MEMBER_TOPIC_TITLE_REQUEST_CODE = 12;
	public static final int SORT_CORE_MEMBER_REQUEST_CODE = 13;
	public static final int REMOVE_MEMEBER_REQUEST_CODE = 14;

	/**
	 * Item types carried by every dataList entry. The adapter uses them directly as view types, so
	 * they must stay inside 0..4 to match getViewTypeCount returning 5.
	 */
	private final static int CORE_MEMBER_SECTION_TYPE = 0;
	private final static int CORE_MEMBER_TYPE = 1;
	private final static int NORMAL_MEMBER_SECTION_TYPE = 2;
	private final static int NORMAL_MEMBER_TYPE = 3;
	private final static int ADD_CORE_MEMBER_TYPE = 4;
	
	private SearchViewGroup searchViewGroup;
	private SearchView searchView;
	private LZGroupChatData groupChatData;
	private LZTopic topic;
	private MemberManagementAdapter adapter;
	private SearchMemberAdapter searchMemberAdapter;
	/**
	 * Flat rows for the main adapter: section markers, user objects and the add-member row, in
	 * display order. It is rebuilt by setUpDatalist and extended in place by follower load-more.
	 */
	private List<GetItemTypeable> dataList = new ArrayList<GetItemTypeable>();
	private ListView memberListView;
	private PullToRefreshPinnedSectionListView pullToRefreshPinnedSectionListView;
	/**
	 * isSearching drops new search keys while a search request is pending. isSearchMode selects
	 * the adapter and which cursor changeListviewMode checks.
	 */
	private boolean isSearching = false;
	private boolean isSearchMode = false;
	/**
	 * Last key actually sent to the server, reused by loadMoreSearchData so later pages match the
	 * first.
	 */
	private String query = "";
	private GetItemTypeable coreMemberSection;
	private GetItemTypeable normalMemberSection;
	private GetItemTypeable addMemberViewType;
	private UserData searchUserData;
	private UserData followersData;
	private UserData coreMemberData;
	private List<LZUser> searchUsers;
	private List<LZUser> followers;
	private List<LZUser> coreMemberList;
	/**
	 * Users ticked in the two selection modes. It is matched by id in isUserSelected and sent or
	 * returned on the right-button click.
	 */
	private List<LZUser> selectUsers = new ArrayList<LZUser>();
	
	private boolean isManager = false;
	private boolean isCoreMember = false;
	/**
	 * Join flags for the two parallel first-page requests. Both are reset in getNewData and set by
	 * the success and error callbacks alike.
	 */
	private boolean isGetCoreMemberComplete = false;
	private boolean isGetNormalMemberComplete = false;
	private CiyuanMemberManagementPopHelper memberManagementPopHelper;
	private LZProgressDialog progressDialog;
	
	/**
	 * Topic manager, kept so it can be put back at index 0 of the core lists that child screens
	 * return, because those screens get the list without the manager.
	 */
	private LZUser manager;
	private int topicColor;

	private int currentType = MANAGE_TYPE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a "type" extra the screen stays in MANAGE_TYPE.
		if (getIntent().hasExtra("type")) {
			currentType = getIntent().getIntExtra("type", MANAGE_TYPE);
		}
		if (getIntent().hasExtra("groupChatData")) {
			groupChatData = (LZGroupChatData) getIntent().getSerializableExtra("groupChatData");
		}
		if (getIntent().hasExtra("topic")) {
			topic = (LZTopic) getIntent().getSerializableExtra("topic");
		}
		// Manager status comes from comparing the stored "uid" preference (default -1) with the
		// manager's id.
		if (topic != null && topic.getManager() != null) {
			manager = topic.getManager();
			if (AppSettings.loadLongPreferenceByKey("uid", -1L) == topic.getManager().getId())
				isManager = true;
			else
				isManager = false;
		}
		// Must be computed before init, because initViews colors the title bar, the status bar and
		// the add-member row with it.
		if (topic != null) {
			topicColor = TopicColorUtil.getTopicColor(topic);
		}
		setContentView(R.layout.member_management_view);
		init();
	}

	private void init() {
		initSectionTypeModel();
		initViews();
		getNewData();
	}

	/**
	 * Fixed section marker and add-row objects. setItemType is ignored on purpose so their type
	 * cannot be overwritten, and setUpDatalist reuses the same three instances on every rebuild.
	 */
	private void initSectionTypeModel() {
		coreMemberSection = new GetItemTypeable() {

			@Override
			public void setItemType(int type) {

			}

			@Override
			public int getItemType() {
				return CORE_MEMBER_SECTION_TYPE;
			}
		};
		normalMemberSection = new GetItemTypeable() {

			@Override
			public void setItemType(int type) {

			}

			@Override
			public int getItemType() {
				return NORMAL_MEMBER_SECTION_TYPE;
			}
		};
		addMemberViewType = new GetItemTypeable() {

			@Override
			public void setItemType(int type) {

			}

			@Override
			public int getItemType() {
				return ADD_CORE_MEMBER_TYPE;
			}
		};
	}

	private void initViews() {
		progressDialog=new LZProgressDialog(this);
		pullToRefreshPinnedSectionListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.member_listview);
		pullToRefreshPinnedSectionListView.setOnRefreshListener(this);
		// Starting mode only. changeListviewMode switches it to DISABLED once a reply shows there
		// is no next page.
		pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		memberListView = pullToRefreshPinnedSectionListView.getRefreshableView();
		NewsItemUtils.addFooterSpacer(this, memberListView);
		searchViewGroup = (SearchViewGroup) findViewById(R.id.search_view_group);
		searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
		searchView.setHintText("搜索成员");
		searchView.setNeedCancleChange(0);
		searchView.setTheSearchTextCenter();
		// Tapping the bar enters search mode, which triggers startSearch below and swaps the
		// adapter.
		searchView.interruptOriginalClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchView.startSearch();
			}
		});
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {

			// Leaving search restores the member adapter and re-checks paging against
			// followersData instead of searchUserData.
			@Override
			public void stopSearch() {
				isSearchMode = false;
				memberListView.setAdapter(adapter);
				changeListviewMode();
			}

			@Override
			public void startSearch() {
				isSearchMode = true;
				memberListView.setAdapter(searchMemberAdapter);
				changeListviewMode();
			}

			@Override
			public void doSearch(String key) {
				// Empty keys are ignored. While a search is pending, a new key is dropped rather
				// than queued, so query only changes when a request is actually sent.
				if (TextUtils.isEmpty(key)) {
					return;
				}
				if (isSearching)
					return;
				query = key;
				searchUser(key);
			}
		});

		setTitleMode(0);
		titleBar.setLeftButtonDrawable(R.drawable.white_close_icon);
		titleBar.setTitleTextColor(getResources().getColor(R.color.white));
		titleBar.setRightButtonTextColor(getResources().getColor(R.color.white));
		titleBar.setBackgroundColor(topicColor);
		// In manage mode the first call passes false for core membership because the core list has
		// not arrived yet. checkIsAllRefreshOperationComplete calls it again with the real value.
		switch (currentType) {
		case MANAGE_TYPE:
			setTitleBarForManageType(isManager,false);
			break;
		case INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE:
			setTitle("选择成员");
			break;
		case SELECT_TOPIC_USERS:
			setTitle("选择用户");
			break;
		}
		setStatusBarTintColor(topicColor);
		adapter = new MemberManagementAdapter();
		searchMemberAdapter = new SearchMemberAdapter();
		memberListView.setAdapter(adapter);
	}

	/**
	 * Shows the progress dialog, resets both join flags, then asks for the first page ("0" cursor)
	 * of core members and of followers. The replies may arrive in either order.
	 */
	private void getNewData() {
		showOrDimissDialogInBase(progressDialog, true);
		isGetCoreMemberComplete = false;
		isGetNormalMemberComplete = false;
		TopicManager.getInstance().getCoreMembers(String.valueOf(topic.getId()), "0", coreMemberRefreshUserListCallback);
		TopicManager.getInstance().getTopicFollowers(String.valueOf(topic.getId()), "0", followersRefreshUserListCallback);
	}

	private void setTitleBarForManageType(boolean isManager, boolean isCoreMember) {
		if (isManager || isCoreMember) {
			setTitle("成员管理");
			titleBar.setRightButtonDrawable(R.drawable.white_vertical_three_dot);
			titleBar.setBothSizeViewRangeBigger();

		} else {
			setTitle("次元成员");
			titleBar.setRightButtonDrawable(R.drawable.member_management_add_icon);
			titleBar.setBothSizeViewRangeBigger();
		}
	}

	/**
	 * Asks for the next follower page using the cursor from the last follower reply. It runs only
	 * through pull-up, which changeListviewMode enables only when followersData is present and its
	 * cursor is not "0".
	 */
	private void loadMoreData() {
		TopicManager.getInstance().getTopicFollowers(String.valueOf(topic.getId()), followersData.getNextCursor(), followersLoadMoreUserListCallback);
	}

	/**
	 * Sets isSearching before the request so doSearch rejects keys until searchUserListCallback
	 * clears it. The search always starts at cursor "0".
	 */
	private void searchUser(String key) {
		isSearching = true;
		TopicManager.getInstance().searchUsersInTopic(String.valueOf(topic.getId()), key, "0", searchUserListCallback);
	}

	private void loadMoreSearchData(String key) {
		TopicManager.getInstance().searchUsersInTopic(String.valueOf(topic.getId()), key, searchUserData.getNextCursor(), loadSearchUserListCallback);
	}

	/**
	 * Join point for the two first-page requests. It does nothing until both flags are set, then
	 * hides the dialog, updates the title, rebuilds the rows and the paging mode.
	 */
	private void checkIsAllRefreshOperationComplete() {
		if (!isGetCoreMemberComplete || !isGetNormalMemberComplete)
			return;
		showOrDimissDialogInBase(progressDialog, false);
		// Core membership can only be known once the core list is non-empty. Otherwise the title
		// set in initViews stays.
		if(currentType==MANAGE_TYPE&&coreMemberList!=null&&coreMemberList.size()>0){
			isCoreMember=NewsOperateUtil.isCoreMember(coreMemberList);
			setTitleBarForManageType(isManager, isCoreMember);
		}
		setUpDatalist();
		adapter.notifyDataSetChanged();
		changeListviewMode();
	}
	
	/**
	 * Builds the rows in this order: core section and core members, the add row (manager in manage
	 * mode only), then the normal section and the followers that are not core members. Example:
	 * core [A,B], followers [B,C], manager view gives [coreSection,A,B,addRow,normalSection,C]. A
	 * section header is left out when its list is empty after filtering.
	 */
	private void setUpDatalist(){
		dataList.clear();
		if (coreMemberList != null && coreMemberList.size() > 0) {
			dataList.add(coreMemberSection);
			setUsersItemType(coreMemberList, CORE_MEMBER_TYPE);
			dataList.addAll(coreMemberList);
		}
		if(isManager&&currentType==MANAGE_TYPE)
			dataList.add(addMemberViewType);
		if (followers != null) {
			removeRepeatMember(followers);
			if (followers.size() > 0) {
				dataList.add(normalMemberSection);
				setUsersItemType(followers, NORMAL_MEMBER_TYPE);
				dataList.addAll(followers);
			}
		}
		
	}
	
	/**
	 * Removes in place every user whose id equals any core member's id. It loops the core list
	 * outside and iterates the users with an Iterator so removal is allowed mid-loop. It returns
	 * at once if either list is null or empty.
	 */
	private void removeRepeatMember(List<LZUser> users){
		if(users==null||users.size()==0||coreMemberList==null||coreMemberList.size()==0){
			return;
		}
		for(int i=0;i<coreMemberList.size();i++){
			Iterator<LZUser> it =users.iterator();
			while(it.hasNext()){
				LZUser user=it.next();
				if(user.getId()==coreMemberList.get(i).getId()){
					it.remove();
				}
			}
		}
	}

	/**
	 * Paging is allowed only when the active data set exists and its next cursor is not "0".
	 * Example: a follower reply with cursor "0" disables pull-up, while any other cursor
	 * re-enables it.
	 */
	private void changeListviewMode() {
		if(pullToRefreshPinnedSectionListView==null)
			return;
		if (isSearchMode) {
			if (searchUserData == null) {
				pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				if (searchUserData.getNextCursor().equals("0"))
					pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
				else
					pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}

		} else {
			if (followersData == null) {
				pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				if (followersData.getNextCursor().equals("0"))
					pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
				else
					pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		}
	}
	/**
	 * In the two selection modes, drops the current user (matched by the "uid" preference) so they
	 * cannot pick themselves. In manage mode the list is left untouched.
	 */
	private void removeUsersByType(List<LZUser> users) {
		if(users==null||users.size()==0){
			return;
		}
		switch (currentType) {
		case INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE:
		case SELECT_TOPIC_USERS:
			long uid = AppSettings.loadLongPreferenceByKey("uid", -1L);
			Iterator<LZUser> it=users.iterator();
			while(it.hasNext()){
				LZUser user=it.next();
				if(user.getId()==uid){
					it.remove();
				}
			}
			break;

		case MANAGE_TYPE:
			
			break;
		}
	}

	/**
	 * Tags each user so the adapter's getItemViewType tells core rows from normal rows. It must
	 * run before the users are added to dataList.
	 */
	private void setUsersItemType(List<LZUser> users, int type) {
		for (int i = 0; i < users.size(); i++) {
			LZUser user = users.get(i);
			user.setItemType(type);
		}
	}

	/**
	 * Matches by id, so a different LZUser instance for the same person, such as one from a search
	 * result, still shows as selected.
	 */
	private boolean isUserSelected(LZUser user) {
		boolean isSelected = false;
		for (int i = 0; i < selectUsers.size(); i++) {
			LZUser tempUser = selectUsers.get(i);
			if (tempUser.getId() == user.getId()) {
				isSelected = true;
				break;
			}
		}
		return isSelected;
	}

	private UserManager.UserDataCallback followersRefreshUserListCallback = new UserManager.UserDataCallback() {

		@Override
		public void onResponse(UserData data) {
			// The flag is set before the null check, so a null reply still counts as finished and
			// the join point can run.
			isGetNormalMemberComplete = true;
			followersData = data;
			if (data != null) {
				removeUsersByType(data.getUserList());
				followers = data.getUserList();
			} else
				followers = null;
			checkIsAllRefreshOperationComplete();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			isGetNormalMemberComplete = true;
			followersData = null;
			followers = null;
			changeListviewMode();
			checkIsAllRefreshOperationComplete();
		}
	};
	private UserManager.UserDataCallback followersLoadMoreUserListCallback = new UserManager.UserDataCallback() {

		@Override
		public void onResponse(UserData data) {
			// The new page is filtered against the core list and the current user, then tagged,
			// then appended straight to dataList without a full rebuild. New rows therefore land
			// at the end, after the existing followers.
			if (data != null) {
				removeRepeatMember(data.getUserList());
				removeUsersByType(data.getUserList());
				setUsersItemType(data.getUserList(), NORMAL_MEMBER_TYPE);
				// Storing the new cursor is what lets the next pull continue, or lets
				// changeListviewMode stop paging at "0".
				followersData.setNextCursor(data.getNextCursor());
				followersData.addUserList(data.getUserList());
				dataList.addAll(data.getUserList());
			}
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			changeListviewMode();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			// Only the first error in the reply is turned into a toast.
			LZError error = (LZError) errorData.getErrors().get(0);
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error));
		}
	};

	private UserManager.UserDataCallback coreMemberRefreshUserListCallback = new UserManager.UserDataCallback() {

		@Override
		public void onResponse(UserData data) {
			// Core list reply. It is filtered like the followers, and it is also the list that
			// setUpDatalist later removes from the followers.
			isGetCoreMemberComplete = true;
			coreMemberData = data;
			if (data != null) {
				removeUsersByType(data.getUserList());
				coreMemberList = data.getUserList();
			} else
				coreMemberList = null;
			checkIsAllRefreshOperationComplete();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			isGetCoreMemberComplete = true;
			checkIsAllRefreshOperationComplete();
		}
	};
	private View.OnClickListener addCoreMemberClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The current core list is passed along, and the child's result arrives under
			// ADD_USER_TOPIC_TITLE_REQUEST_CODE.
			ActivityLauncher.startToAddCoreMemberActivityWithResult(MemberManagementActivity.this,topic,coreMemberList,ADD_USER_TOPIC_TITLE_REQUEST_CODE);
		}
	};
	/**
	 * Draws dataList with five view types, and pins the two section headers while scrolling.
	 */
	private class MemberManagementAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows never go through getItem. getView reads dataList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 5;
		}

		@Override
		public int getItemViewType(int position) {
			return dataList.get(position).getItemType();
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only the two section header types stay pinned at the top. User rows and the add row
			// scroll normally.
			return viewType == CORE_MEMBER_SECTION_TYPE || viewType == NORMAL_MEMBER_SECTION_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// A view is built only when none is recycled. ListView reuses views only within the
			// same view type, so the casts below match the view that was created.
			if (convertView == null) {
				convertView = createViewByItemType(type);
			}
			switch (type) {
			case CORE_MEMBER_TYPE:
				setUserAndTopicForConvertView(convertView, position);
				break;
			case CORE_MEMBER_SECTION_TYPE:
				SectionHeadView headView = (SectionHeadView) convertView;
				headView.setHeadIndex("管理员");
				break;
			case NORMAL_MEMBER_TYPE:
				setUserAndTopicForConvertView(convertView, position);
				break;
			case NORMAL_MEMBER_SECTION_TYPE:
				headView = (SectionHeadView) convertView;
				headView.setHeadIndex("普通成员");
				break;
			// The add row needs no binding per position, because its listener and color were set
			// when createViewByItemType built it.
			case ADD_CORE_MEMBER_TYPE:
				
				break;
			}
			return convertView;
		}

		/**
		 * Binds one user row. Manage mode shows the chat button, and the selection modes show a
		 * check circle whose state comes from selectUsers.
		 */
		private void setUserAndTopicForConvertView(View convertView, int position) {
			boolean isSelected;
			UserItemView userItemView=(UserItemView) convertView;
			userItemView.setUser((LZUser) dataList.get(position),topic);
			switch (currentType) {
			case MANAGE_TYPE:
				userItemView.setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
				userItemView.setChatUserListener(chatUserListener);
				break;
			case INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE:
			case SELECT_TOPIC_USERS:
				isSelected = isUserSelected((LZUser) dataList.get(position));
				userItemView.setSelectOrUnSelectUserListener(selectOrUnSelectUserListener);
				userItemView.setCircleImageviewVisibility(View.VISIBLE);
				userItemView.setCircleImageSelected(isSelected);
				break;
			}
		}

		private View createViewByItemType(int type) {
			UserItemView userItemView;
			SectionHeadView headView;
			switch (type) {
			case CORE_MEMBER_TYPE:
				userItemView = new UserItemView(MemberManagementActivity.this, true);
				return userItemView;
			case CORE_MEMBER_SECTION_TYPE:
				headView = new SectionHeadView(MemberManagementActivity.this);
				return headView;
			case NORMAL_MEMBER_TYPE:
				userItemView = new UserItemView(MemberManagementActivity.this, true);
				return userItemView;
			case NORMAL_MEMBER_SECTION_TYPE:
				headView = new SectionHeadView(MemberManagementActivity.this);
				return headView;
			case ADD_CORE_MEMBER_TYPE:
				MemberManagementAddMemberView addView=new MemberManagementAddMemberView(MemberManagementActivity.this);
				addView.setOnClickListener(addCoreMemberClickListener);
				addView.setBackgroundColor(topicColor);
				return addView;
			}
			// Reached only for a type outside the five constants.
			return null;
		}
	};

	/**
	 * Draws searchUsers as a flat list of user rows with nothing pinned, using the same row
	 * binding rules as the main adapter.
	 */
	private class SearchMemberAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		@Override
		public int getCount() {
			return searchUsers == null ? 0 : searchUsers.size();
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
		public int getViewTypeCount() {

			return 2;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserItemView userItemView;
			boolean isSelected;
			if (convertView == null) {
				// Every search row is a UserItemView, so any recycled view can be cast back
				// safely.
				userItemView = new UserItemView(MemberManagementActivity.this,true);
				convertView = userItemView;
			}
			userItemView = (UserItemView) convertView;
			userItemView.setUser((LZUser) searchUsers.get(position),topic);
			switch (currentType) {
			case MANAGE_TYPE:
				userItemView.setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
				userItemView.setChatUserListener(chatUserListener);
				break;
			case INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE:
			case SELECT_TOPIC_USERS:
				isSelected = isUserSelected((LZUser) searchUsers.get(position));
				userItemView.setSelectOrUnSelectUserListener(selectOrUnSelectUserListener);
				userItemView.setCircleImageviewVisibility(View.VISIBLE);
				userItemView.setCircleImageSelected(isSelected);
				break;
			}
			return convertView;
		}

	};

	private UserManager.UserDataCallback searchUserListCallback = new UserManager.UserDataCallback() {

		@Override
		public void onResponse(UserData data) {
			// Cleared on success and on error alike so the next key can be searched.
			isSearching = false;
			// Replacing searchUserData restarts paging from this reply's cursor.
			searchUserData = data;
			if (data != null) {
				removeUsersByType(data.getUserList());
				searchUsers = data.getUserList();
			} else {
				searchUsers = null;
			}

			changeListviewMode();
			searchMemberAdapter.notifyDataSetChanged();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			isSearching = false;
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			LZError error = (LZError) errorData.getErrors().get(0);
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error));
		}
	};
	private UserManager.UserDataCallback loadSearchUserListCallback = new UserManager.UserDataCallback() {

		@Override
		public void onResponse(UserData data) {
			// The next page is appended to searchUserData and its cursor moves forward. A null
			// reply only ends the refresh animation.
			if (data != null) {
				searchUserData.setNextCursor(data.getNextCursor());
				searchUserData.addUserList(data.getUserList());
			}
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			changeListviewMode();
			searchMemberAdapter.notifyDataSetChanged();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			LZError error = (LZError) errorData.getErrors().get(0);
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error));
		}
	};

	@Override
	protected void reLoadAfterMemory() {

	}

	@Override
	protected void clearMemory() {

	}

	/**
	 * Popup menu actions, shown only to the manager or core members. Each one first hides the
	 * popup.
	 */
	private PopupMemberManagement.MemberManagementCallback memberManagementCallback=new PopupMemberManagement.MemberManagementCallback() {
		
		@Override
		public void onSortCoreMember() {
			memberManagementPopHelper.hideSharePopup();
			List<LZUser> users=getCoreMemberWithoutTopicManager();
			ActivityLauncher.startToSortTopicMemberActivityWithResult(MemberManagementActivity.this, topic, users, SORT_CORE_MEMBER_REQUEST_CODE);
		}
		
		@Override
		public void onRemoveNormalMember() {
			memberManagementPopHelper.hideSharePopup();
			List<LZUser> exceptionalUsers=null;
			// A core member who is not the manager passes a copy of the core list as exceptional
			// users to the removal screen. The manager passes null.
			if(!isManager&&isCoreMember&&coreMemberList!=null&&coreMemberList.size()>0){
				exceptionalUsers=new ArrayList<LZUser>();
				for (int i = 0; i < coreMemberList.size(); i++) {
					exceptionalUsers.add(coreMemberList.get(i));
				}
			}
			ActivityLauncher.startToRemoveNormalMemberActivityWithResult(MemberManagementActivity.this, topic,exceptionalUsers, REMOVE_MEMEBER_REQUEST_CODE);
		}
		
		@Override
		public void onRemoveCoreMember() {
			memberManagementPopHelper.hideSharePopup();
			gotoCoreMemberEditOrRemoveActivity(0);
		}
		@Override
		public void onInviteMember() {
			memberManagementPopHelper.hideSharePopup();
			ActivityLauncher.startToInvitePeopleJoinCiyuanActivity(MemberManagementActivity.this, topic);
		}
		@Override
		public void onEditMemberTag() {
			memberManagementPopHelper.hideSharePopup();
			gotoCoreMemberEditOrRemoveActivity(1);
		}
		@Override
		public void onCancel() {
			memberManagementPopHelper.hideSharePopup();
		}
	
		// type 0 removes core members, type 1 edits their topic titles
		private void gotoCoreMemberEditOrRemoveActivity(int type){
			switch (type) {
			case 0:
				ActivityLauncher.startToCoreMemberEditOrRemoveActivityWithResult(MemberManagementActivity.this,getCoreMemberWithoutTopicManager(),topic, type, REMOVE_CORE_MEMEBER_REQUEST_CODE);
				break;
			case 1:
				ActivityLauncher.startToCoreMemberEditOrRemoveActivityWithResult(MemberManagementActivity.this,getCoreMemberWithoutTopicManager(),topic, type, EDIT_CORE_MEMBER_TOPIC_TITLE_REQUEST_CODE);
				break;
			}
		}
		//获取除topic创建人以外的核心成员
		private List<LZUser> getCoreMemberWithoutTopicManager(){
			List<LZUser> users=new ArrayList<LZUser>();
			
			for(int i=0;i<coreMemberList.size();i++){
				if(coreMemberList.get(i).getId()!=topic.getManager().getId())
					users.add(coreMemberList.get(i));
			}
			return users;
		}
	};
	
	
	private UserItemView.ChatUserListener chatUserListener=new UserItemView.ChatUserListener() {
		
		@Override
		public void onChat(LZUser user) {
			// A null user shows a toast instead of opening the chat.
			if(user==null){
				UIHelper.ToastBadMessage(R.string.toast_empty_user);
				return;
			}
			ActivityLauncher.startToIMActivity(MemberManagementActivity.this, user);
		}
	};
	
	
	private UserItemView.SelectOrUnSelectUserListener selectOrUnSelectUserListener=new UserItemView.SelectOrUnSelectUserListener() {
		
		// Removing before adding means selecting the same user again does not add a second entry,
		// and deselecting just removes it.
		@Override
		public void onSelect(boolean isSelect,LZUser user) {
			selectUsers.remove(user);
			if(isSelect)
				selectUsers.add(user);
			switch (currentType) {
			case MANAGE_TYPE:
			
				break;
			case INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE:
			case SELECT_TOPIC_USERS:
				// The right button shows the completion label with the count in parentheses, for
				// example "(3)" after three picks. An empty selection blanks the button.
				if(selectUsers.size()>0)
					titleBar.setRightButtonText("完成("+String.valueOf(selectUsers.size())+")");
				else
					titleBar.setRightButtonText("");
				break;
			}
		}
	};

	/**
	 * Never fires, because the list mode never allows pulling from the start.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Pull-up pages whichever data set is on screen: search results with the last sent key, or
		// the followers.
		if (isSearchMode)
			loadMoreSearchData(query);
		else
			loadMoreData();
	}

	@Override
	public void onTitleRightClick() {
		switch (currentType) {
		case MANAGE_TYPE:
			// A member who is neither manager nor core member goes straight to the invite screen
			// instead of the management popup.
			if(!isManager&&!isCoreMember){
				ActivityLauncher.startToInvitePeopleJoinCiyuanActivity(MemberManagementActivity.this, topic,false);
				return;
			}
			// The popup helper is built once on first use and reused, with the callback attached
			// only at creation.
			if(memberManagementPopHelper==null){
				memberManagementPopHelper=new CiyuanMemberManagementPopHelper(this);
				memberManagementPopHelper.setMemberManagementCallback(memberManagementCallback);
			}
			memberManagementPopHelper.showSharePopup(isManager);
			break;
		case INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE:
			boolean isSuccess = false;
			// For each selected user, a JSON card describing the group chat is built (thumbnail,
			// name, link, type, and the topic color when set). It is wrapped in an LZMessage
			// addressed to that user, stored locally through DatabaseControl, then sent through
			// IMManager. The time is in seconds.
			if (selectUsers != null && selectUsers.size() > 0 && groupChatData != null) {
				try {
					String groupResourceLink = String.format("erciyuan://?action=view_group_chat_detail&group_id=%1$s", String.valueOf(groupChatData.getId()));
					for (int i = 0; i < selectUsers.size(); i++) {
						LZUser user = selectUsers.get(i);
						JSONObject contentBody = new JSONObject();
						contentBody.put("resource_thumb", groupChatData.getCoverUrl() == null ? "" : groupChatData.getCoverUrl());
						contentBody.put("resource_title", groupChatData.getName());
						contentBody.put("resource_link", groupResourceLink);
						contentBody.put("resource_content", "");
						contentBody.put("resource_type", "1");
						if (topic != null && !TextUtils.isEmpty(topic.getColor())) {
							contentBody.put("color", topic.getColor());
						}
						LZMessage message = new LZMessage();
						message.setContentType(4);
						message.setContentBody(contentBody.toString());
						message.setMessageType(0);
						message.setTime(System.currentTimeMillis() / 1000);
						message.setReaded(true);
						message.setTo(user.getId());
						message.setChatUserId(user.getId());
						DatabaseControl.handleIncomingMessage(message, user, false);
						IMManager.getInstance().sendMessage(message, null);
					}
					// Reached only after the whole loop. A JSONException leaves isSuccess false,
					// so no toast or refresh broadcast happens, but the screen still closes.
					isSuccess = true;
				} catch (JSONException e) {

				}
			}
			ErCiYuanApp.getInstance().finishNamedActivities();
			if (isSuccess) {
				UIHelper.ToastGoodMessage(R.string.toast_share_success);
				BroadCastUtil.refreshConversation(ErCiYuanApp.getInstance());
			}
			finish();
			break;
		case SELECT_TOPIC_USERS:
			// The picks are returned as "users" with RESULT_OK. With no picks the screen closes
			// without setting a result.
			if(selectUsers!=null&&selectUsers.size()>0){
				Intent intent=new Intent();
				intent.putExtra("users", (Serializable)selectUsers);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results are ignored. Each case also returns early if its expected extra is
		// missing.
		if(resultCode!=RESULT_OK)
			return;
		switch (requestCode) {
		case ADD_USER_TOPIC_TITLE_REQUEST_CODE:
			if(!data.hasExtra("coreMemberList"))
				return;
			List<LZUser> addUsers=(List<LZUser>) data.getSerializableExtra("coreMemberList");
			// The returned list replaces the core list only when there was none or it grew.
			// Example: 3 current and 4 returned replaces the list, while 3 returned keeps it.
			if(coreMemberList==null||addUsers.size()>coreMemberList.size())
				replaceCoreMemberUsersAndRefreshData(addUsers);
			break;
		case REMOVE_CORE_MEMEBER_REQUEST_CODE:
			if(!data.hasExtra("coreMemberList"))
				return;
			List<LZUser> users=(List<LZUser>) data.getSerializableExtra("coreMemberList");
			//当用户列表中有因为过滤掉topic创建人而导致当前列表总数已经比从CoreMemberEditOrRemoveActivity中返回来的列表总数要大时，
			//必须再添加一个topic创建人的信息进去。
			if(users.size()<coreMemberList.size()){
				if(manager!=null)
					users.add(0, manager);
				// Core members missing from the returned list are demoted: their topic title is
				// cleared and they are put at the front of the followers, so they head the normal
				// section after the rebuild. Example: core [M,A,B], returned [A] becomes [M,A],
				// and B moves to the followers.
				List<LZUser> removeUsers=new ArrayList<LZUser>();
				for(int i=0;i<coreMemberList.size();i++){
					if(!users.contains(coreMemberList.get(i))){
						coreMemberList.get(i).setTopicTitle("");
						removeUsers.add(coreMemberList.get(i));
					}
				}
				if(followers!=null)
					followers.addAll(0, removeUsers);
				replaceCoreMemberUsersAndRefreshData(users);
			}
			break;
		case EDIT_CORE_MEMBER_TOPIC_TITLE_REQUEST_CODE:
			if(!data.hasExtra("coreMemberList"))
				return;
			List<LZUser> users2=(List<LZUser>) data.getSerializableExtra("coreMemberList");
			// Accepted only when the reply is exactly one shorter than the core list, meaning the
			// manager was left out. The manager is then put back first. Example: 4 core members
			// and 3 returned gives manager plus those 3.
			if(users2.size()==coreMemberList.size()-1){
				if(manager!=null)
					users2.add(0, manager);
				replaceCoreMemberUsersAndRefreshData(users2);
			}
			break;
		case SORT_CORE_MEMBER_REQUEST_CODE:
			if(!data.hasExtra("coreMemberList"))
				return;
			List<LZUser> users3=(List<LZUser>) data.getSerializableExtra("coreMemberList");
			// Same size check as the title edit. The returned order is kept, with the manager
			// fixed at the head.
			if(users3.size()==coreMemberList.size()-1){
				if(manager!=null)
					users3.add(0, manager);
				replaceCoreMemberUsersAndRefreshData(users3);
			}
			break;
		case REMOVE_MEMEBER_REQUEST_CODE:
			// Each removed user is dropped from the followers, the search results and the core
			// list. The rows are then rebuilt and both adapters refreshed, so whichever one is
			// showing updates.
			if(!data.hasExtra("removedUsers"))return;
			List<LZUser> removedUsers=(List<LZUser>) data.getSerializableExtra("removedUsers");
			for (int i = 0; i < removedUsers.size(); i++) {
				if (followers != null) {
					ListUtil.removeUserFromList(removedUsers.get(i), followers);
				}
				if (searchUsers != null) {
					ListUtil.removeUserFromList(removedUsers.get(i), searchUsers);
				}
				if (coreMemberList != null) {
					ListUtil.removeUserFromList(removedUsers.get(i), coreMemberList);
				}
			}
			setUpDatalist();
			adapter.notifyDataSetChanged();
			searchMemberAdapter.notifyDataSetChanged();
			break;
		}
	}
	/**
	 * Swaps in the new core list and rebuilds the rows, which also re-filters the followers
	 * against it, then refreshes the main adapter and the paging mode.
	 */
	private void replaceCoreMemberUsersAndRefreshData(List<LZUser> users){
		coreMemberList=users;
		setUpDatalist();
		adapter.notifyDataSetChanged();
		changeListviewMode();
	}
}
