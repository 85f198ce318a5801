/*
 * An activity that lists the group chats of the topic passed in the "topic" intent extra, as a
 * joined section and a paged not-joined section under pinned headers. Loading is a chain:
 * loadMyTopicGroupChats fills joinedGroups, and its callback, on success or error, then requests
 * all groups from cursor "0". Only that second callback builds dataList, after removing any joined
 * groups from the all-groups list. Pulling up at the end appends the next page using
 * allGroupChatData's cursor. The chain runs in onCreate, again in onResume, and on the refresh
 * broadcast.
 */
package com.melrerex.erciyuan.IM.groupchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.GroupChatData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.utils.ItemTypeUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.PinnedSectionListView.PinnedSectionListAdapter;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.erciyuan.IM.groupchat.GroupChatItemView.GroupChatSelectListener;
import com.melrerex.erciyuan.IM.groupchat.GroupChatItemView.OnJoinClickListener;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.News.manager.NewsManager.GroupJoinCallback;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListGroupChatInTopicActivity extends BaseActivity implements OnRefreshListener2<ListView> {

	// the type of section head view
	private static final int JOINED_GROUP_CHAT_SECTION_TYPE = 0;
	/**
	 * These constants double as adapter view types, so together they must stay within 0..3 to
	 * match getViewTypeCount returning 4.
	 */
	private static final int ALL_GROUP_CHAT_SECTION_TYPE = 1;

	// the type of group chat
	private static final int JOINED_GROUP_NORMAL_TYPE = 2;
	/**
	 * Set on not-joined group items by ItemTypeUtil, so getItemViewType maps them to rows that
	 * have a join button.
	 */
	private static final int ALL_GROUP_NORMAL_TYPE = 3;

	private LZTopic topic;

	private PullToRefreshPinnedSectionListView pullToRefreshPinnedSectionListView;
	private ListView groupChatListView;
	
	private GroupChatAdapter adapter;

	/**
	 * A flat adapter backing list that mixes the section marker objects with LZGroupChatData
	 * items; each entry reports its view type through getItemType.
	 */
	private List<GetItemTypeable> dataList = new ArrayList<GetItemTypeable>();
	
	// all the group chat
	private List<LZGroupChatData> allGroups;

	// the joined group chat
	private List<LZGroupChatData> joinedGroups;

	// whether finish refresh the data
	private boolean isGetAllGroupChatComplete = false;
	
	/**
	 * Fixed marker objects placed in dataList where a header row belongs; setItemType is a no-op,
	 * so their type cannot change.
	 */
	private GetItemTypeable joinedGroupchatSection;
	private GetItemTypeable allGroupChatSection;
	
	private RefreshReceiver refreshReceiver;
	/**
	 * The joined response as a whole; only its group list is read in this file.
	 */
	private GroupChatData joinedGroupChatData;
	/**
	 * Holds the paging cursor and accumulates the loaded pages; stays null until the first
	 * all-groups response arrives with data.
	 */
	private GroupChatData allGroupChatData;
	// get the joined group chat in the topic callback
	private BaseResponseCallBack<GroupChatData> refreshIamJoinedGroupChatCallback = new BaseResponseCallBack<GroupChatData>(getCallbackPool()) {

		@Override
		public void onResponse(GroupChatData groupChatData) {
			// A success replaces joinedGroups, even with null, while the error path below leaves
			// the previous list in place.
			joinedGroupChatData = groupChatData;
			if (groupChatData != null) {
				joinedGroups = groupChatData.getGroups();
			} else {
				joinedGroups = null;
			}
			// next, get all the group chat
			NewsManager.getInstance().loadTopicGroupChats(String.valueOf(topic.getId()), "0", refreshAllGroupChatCallback);
		}

		// The all-groups request still runs after an error, so the list is rebuilt from the
		// earlier joinedGroups.
		@Override
		public void onErrorResponse(ErrorData errorData) {
			// next, get all the group chat
			NewsManager.getInstance().loadTopicGroupChats(String.valueOf(topic.getId()), "0", refreshAllGroupChatCallback);
		}

	};

	private BaseResponseCallBack<GroupChatData> refreshAllGroupChatCallback = new BaseResponseCallBack<GroupChatData>(getCallbackPool()) {

		@Override
		public void onResponse(GroupChatData groupChatData) {
			// Set on both success and error and never cleared, so every later refresh rebuilds the
			// list as soon as its all-groups response arrives.
			isGetAllGroupChatComplete = true;

			allGroupChatData = groupChatData;
			if (groupChatData != null) {
				allGroups = groupChatData.getGroups();
			} else {
				allGroups = null;
			}
			checkIsAllRefreshOperationComplete();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			isGetAllGroupChatComplete = true;
			// Reads the first error entry, so it expects errorData to carry at least one error.
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
			checkIsAllRefreshOperationComplete();
		}
	};

	private BaseResponseCallBack<GroupChatData> loadMoreAllGroupChatCallback = new BaseResponseCallBack<GroupChatData>(getCallbackPool()) {

		@Override
		public void onResponse(GroupChatData groupChatData) {
			// A page that arrives before any all-groups response has been stored is dropped, since
			// there is no cursor holder yet.
			if (groupChatData != null && allGroupChatData != null) {
				// remove all repeat group chat
				removeRepeatGroupChat(groupChatData.getGroups());
				// The raw List cast lets the typed group list be passed to ItemTypeUtil.
				ItemTypeUtil.setItemType((List) groupChatData.getGroups(), ALL_GROUP_NORMAL_TYPE);
				allGroupChatData.setNextCursor(groupChatData.getNextCursor());
				allGroupChatData.addGroups(groupChatData.getGroups());
				// New rows are appended to the end of dataList rather than rebuilt, so earlier
				// rows and headers stay in place.
				dataList.addAll(groupChatData.getGroups());
			}
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			// The pull mode is recomputed from the new cursor; a cursor of "0" turns paging off.
			changeListviewMode();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			// On error the mode is left unchanged, so the user can pull again to retry the same
			// cursor.
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The topic may be null if the extra is missing; onTitleRightClick and onResume check for
		// that.
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		setContentView(R.layout.list_group_chat_in_topic);
		init();
		
		// 收到刷新广播时重新加载列表
		IntentFilter intentFilter = new IntentFilter();
		// This broadcast restarts the same load chain as onCreate by calling getData.
		intentFilter.addAction("refresh_groupchat_in_topic_action");
		refreshReceiver = new RefreshReceiver();
		// Unregistered in onDestroy, which keeps the receiver in step with the activity's
		// lifetime.
		registerReceiver(refreshReceiver, intentFilter);
	}

	private void init() {
		initViews();
		// The section markers must exist before the load callbacks run setUpDatalist and place
		// them in dataList.
		initSection();
		getData();
	}

	private void initViews() {
		setTitle("公开群聊");

		// The right title button leads to group creation through onTitleRightClick.
		titleBar.setRightButtonDrawable(R.drawable.ciyuan_add);
		
		pullToRefreshPinnedSectionListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.group_chat_listview);
		pullToRefreshPinnedSectionListView.setOnRefreshListener(this);
		groupChatListView = pullToRefreshPinnedSectionListView.getRefreshableView();
		
		adapter = new GroupChatAdapter();		
		groupChatListView.setAdapter(adapter);
	}
	
	private void initSection(){
		joinedGroupchatSection = new GetItemTypeable() {

			@Override
			public void setItemType(int type) {
			}

			@Override
			public int getItemType() {
				return JOINED_GROUP_CHAT_SECTION_TYPE;
			}
		};

		allGroupChatSection = new GetItemTypeable() {
			
			@Override
			public void setItemType(int type) {
			}
			
			@Override
			public int getItemType() {
				return ALL_GROUP_CHAT_SECTION_TYPE;
			}
		};

	}

	private void getData() {
		// Cursor "0" asks for the first page, and its callback then chains the all-groups request.
		NewsManager.getInstance().loadMyTopicGroupChats(String.valueOf(topic.getId()), "0", refreshIamJoinedGroupChatCallback);
	}
	
	private void loadMore() {
		// Needs allGroupChatData to be non-null; pull-up is only enabled by changeListviewMode
		// after it exists with a cursor other than "0".
		NewsManager.getInstance().loadTopicGroupChats(String.valueOf(topic.getId()), allGroupChatData.getNextCursor(), loadMoreAllGroupChatCallback);
	}

	/**
	 * 当未加入的和已加入的群网络请求都已经完成了，再展示数据
	 */
	private void checkIsAllRefreshOperationComplete() {
		// Rebuilding waits until the all-groups request, the last step of the chain, has finished.
		if (!isGetAllGroupChatComplete) {
			return;
		}
		setUpDatalist();
		adapter.notifyDataSetChanged();
		changeListviewMode();
	}

	private void setUpDatalist(){
		// The list is rebuilt from scratch; for example, joined [A,B] and all [B,C] give [joined
		// header, A, B, not-joined header, C].
		dataList.clear();
		if (joinedGroups != null && joinedGroups.size() > 0){
			dataList.add(joinedGroupchatSection);
			// The type tag on each item is what getItemViewType uses to choose the row layout.
			ItemTypeUtil.setItemType((List) joinedGroups, JOINED_GROUP_NORMAL_TYPE);
			dataList.addAll(joinedGroups);
		}
		if (allGroups != null){
			//first, remove repeat data
			removeRepeatGroupChat(allGroups);
			//second, make sure has data
			if (allGroups.size() > 0){
				dataList.add(allGroupChatSection);
				ItemTypeUtil.setItemType((List) allGroups, ALL_GROUP_NORMAL_TYPE);
				dataList.addAll(allGroups);
			}
			
		}
		
	}
	
	/**
	 * 将和已加入群的 联 重复的去掉
	 * @param groupChatDatas
	 */
	private void removeRepeatGroupChat(List<LZGroupChatData> groupChatDatas){
		// Empty or null input, or no joined groups, means there is nothing to filter.
		if (groupChatDatas == null || groupChatDatas.size() == 0){
			return;
		}
		if (joinedGroups == null || joinedGroups.size() == 0){
			return;
		}
		// Each joined group is compared by id with every entry; for example, joined ids [1,2]
		// against page [2,3,1] leave [3].
		for (int i = 0; i < joinedGroups.size(); i++) {
			Iterator<LZGroupChatData> iterator = groupChatDatas.iterator();
			while (iterator.hasNext()) {
				LZGroupChatData LZMessageData = iterator.next();
				if (LZMessageData.getId() == joinedGroups.get(i).getId()) {
					// Removing through the iterator avoids a ConcurrentModificationException that
					// list.remove would cause during iteration.
					iterator.remove();
				}
			}
		}
	}
	
	private void changeListviewMode()
	{
		if (pullToRefreshPinnedSectionListView == null) return;
		
		// This is null before the first all-groups response with data, so paging stays off.
		if (allGroupChatData == null){
			pullToRefreshPinnedSectionListView.setMode(Mode.DISABLED);
			return;
		}
		// A next cursor of "0" means there are no more pages; the same value is sent to request
		// the first page.
		if(allGroupChatData.getNextCursor().equals("0"))
		{
			pullToRefreshPinnedSectionListView.setMode(Mode.DISABLED);
		}
		else
		{
			pullToRefreshPinnedSectionListView.setMode(Mode.PULL_FROM_END);
		}
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onTitleLeftClick() {
		finish();
	}

	@Override
	public void onTitleRightClick() {
		if (topic == null) {
			UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
			return;
		}
		ActivityLauncher.startToCreateGroupChatActivity(this, topic);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reload the joined group chat list
		if (topic != null) {
			// Rerunning the whole chain makes groups joined or created on other screens appear
			// when the user returns.
			NewsManager.getInstance().loadMyTopicGroupChats(String.valueOf(topic.getId()), "0", refreshIamJoinedGroupChatCallback);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null-checked and nulled so that unregisterReceiver runs at most once.
		if (refreshReceiver != null){
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
			
	}

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void reLoadAfterMemory() {
	}
	
	private class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
		}
		
	}
	
	private class GroupChatAdapter extends BaseAdapter implements PinnedSectionListAdapter{

		@Override
		public int getViewTypeCount() {
			// Two header types and two group row types.
			return 4;
		}
		
		@Override
		public int getItemViewType(int position) {
			return dataList.get(position).getItemType();
		}
		
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only the two header types stay pinned at the top while scrolling.
			return viewType == JOINED_GROUP_CHAT_SECTION_TYPE || viewType == ALL_GROUP_CHAT_SECTION_TYPE;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads dataList directly, so getItem is not relied on here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private View createViewByItemType(int itemType){
			View view = null;
			switch (itemType) {
			case JOINED_GROUP_CHAT_SECTION_TYPE:
				view = new SectionHeadView(ListGroupChatInTopicActivity.this);
				break;				
			case ALL_GROUP_CHAT_SECTION_TYPE:
				view = new SectionHeadView(ListGroupChatInTopicActivity.this);
				break;
			case JOINED_GROUP_NORMAL_TYPE:
				view = new GroupChatItemView(ListGroupChatInTopicActivity.this);
				break;
			case ALL_GROUP_NORMAL_TYPE:
				view = new GroupChatItemView(ListGroupChatInTopicActivity.this);
				break;
			default:
				break;
			}
			
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// ListView only passes back a recycled view of the same view type, so the casts below
			// match the view that was created.
			if(convertView == null)
				convertView = createViewByItemType(type);
			
			switch (type) {
			case JOINED_GROUP_CHAT_SECTION_TYPE:
				((SectionHeadView)convertView).setHeadIndex("已加入群聊");
				break;		
			case ALL_GROUP_CHAT_SECTION_TYPE:
				((SectionHeadView)convertView).setHeadIndex("未加入群聊");
				break;
			case JOINED_GROUP_NORMAL_TYPE:
				GroupChatItemView groupChatItemView = (GroupChatItemView) convertView;
				// Every listener and visibility flag is set on each bind, because a recycled row
				// may still hold settings from an earlier item.
				groupChatItemView.setJoinBtnVisibility(false);
				groupChatItemView.setOnJoinClickListener(null);
				groupChatItemView.setGroupChat((LZGroupChatData) dataList.get(position));
				groupChatItemView.setGroupChatSelectListener(joinedChatSelectListener);
				break;
			case ALL_GROUP_NORMAL_TYPE:
				GroupChatItemView groupChatItemView1 = (GroupChatItemView) convertView;
				groupChatItemView1.setJoinBtnVisibility(true);
				groupChatItemView1.setOnJoinClickListener(onJoinClickListener);
				groupChatItemView1.setGroupChat((LZGroupChatData) dataList.get(position));
				groupChatItemView1.setGroupChatSelectListener(allGroupChatSelectListener);
				break;
			default:
				break;
			}
			
			return convertView;
		}
	}
	
	/**
	 * 点击已经加入的群聊
	 */
	private GroupChatSelectListener joinedChatSelectListener = new GroupChatSelectListener() {
		
		@Override
		public void onGroupChatSelect(LZGroupChatData groupChatData) {
			// Joined groups open straight into the chat through TopicAndNewsPrivacyUtil.
			TopicAndNewsPrivacyUtil.enterGroupChat(groupChatData, ListGroupChatInTopicActivity.this);
		}
	};

	/**
	 * 点击还未加入的群聊
	 */
	private GroupChatSelectListener allGroupChatSelectListener = new GroupChatSelectListener() {

		@Override
		public void onGroupChatSelect(LZGroupChatData groupChatData) {
			// Not-joined groups open their info card by id instead of the chat.
			InfoCardManager.openGroupChatCard(ListGroupChatInTopicActivity.this, groupChatData.getId());
		}
	};
	
	/**
	 * Holds the group from the most recent join click; a second click before the first response
	 * replaces it, so the callback enters the later group.
	 */
	private LZGroupChatData groupChatData = null;
	private OnJoinClickListener onJoinClickListener = new OnJoinClickListener() {
		@Override
		public void onJoinClickListener(LZGroupChatData groupChat) {
			groupChatData = groupChat;
			NewsManager.getInstance().joinGroupChat(String.valueOf(groupChat.getId()), joinGroupChatCallback);
		}
	};
	
	private GroupJoinCallback joinGroupChatCallback = new GroupJoinCallback() {
		
		@Override
		public void onResponse(boolean isSucceedJoinChatGroup) {
			// A response that reports failure shows nothing to the user.
			if(isSucceedJoinChatGroup)
			{
				if (groupChatData == null){
					UIHelper.ToastBadMessage(R.string.toast_empty_group_chat);
					return;
				}
				TopicAndNewsPrivacyUtil.enterGroupChat(groupChatData, ListGroupChatInTopicActivity.this);
				
			}
			
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			// This reads the first error entry, as the other error callbacks do.
			UIHelper.ToastMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
		}
	};
}
