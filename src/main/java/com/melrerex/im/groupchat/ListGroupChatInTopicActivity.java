/*
 * Shows a topic's group chats in a list with pinned section headers, split into two groups: chats
 * matched to the topic, then paged chats that carry a join button. Loading is chained. The topic
 * request runs from initViews, from onResume and on each refresh broadcast, and it always ends by
 * requesting the first page with cursor "0", on success or error. Only the page callbacks set
 * pageLoaded and rebuild listItems. Pulling up from the end fetches later pages with the stored
 * next cursor. updateRefreshMode turns that pull off once the cursor is "0" or no page data is
 * held. listItems is shared by the adapter and every callback.
 */
package com.melrerex.im.groupchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.GroupChatData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.util.InfoCardOpenHelper;
import com.melrerex.util.ItemTypeUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SectionHeadView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 话题中的群聊列表
 */
public class ListGroupChatInTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Read from the "topic" intent extra; its id keys every group chat request made here.
	 */
	private LZTopic topic;

	private PullToRefreshPinnedSectionListView pullToRefreshListView;

	private ListView listView;

	// 匹配的群聊
	private GroupChatData topicGroupChatData;
	/**
	 * Groups of the latest topic response, or null when that response was null; a topic request
	 * error leaves the previous value in place.
	 */
	private List<LZGroupChatData> topicGroupChats;

	// 分页获取的群聊
	private GroupChatData groupChatPageData;
	/**
	 * Set only by handlePage; rebuildItemList filters this list in place against topicGroupChats.
	 */
	private List<LZGroupChatData> pageGroupChats;

	// 在listview中要展现的数据
	private List<GetItemTypeable> listItems = new ArrayList<GetItemTypeable>();

	/**
	 * Reads listItems directly, so any change to listItems must be followed by
	 * notifyDataSetChanged.
	 */
	private GroupChatAdapter groupChatAdapter;

	// 标题
	private GetItemTypeable topicSectionHeader;
	/**
	 * Marker entries carrying view types 0 and 1; they hold no chat data and only make the adapter
	 * draw a section header.
	 */
	private GetItemTypeable groupSectionHeader;

	// 分页数据请求是否已经结束
	private boolean pageLoaded = false;

	// 接收刷新群聊列表广播
	private RefreshReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before initViews, because initViews starts the first request with this topic's id.
		topic = (LZTopic) getIntent().getSerializableExtra("topic");

		setContentView(R.layout.list_group_chat_in_topic);

		// Must follow setContentView, since initListView looks up the list view by id in the
		// inflated layout.
		initViews();

		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_groupchat_in_topic_action");
		refreshReceiver = new RefreshReceiver();
		// Unregistered in onDestroy; each "refresh_groupchat_in_topic_action" broadcast restarts
		// the topic-then-page load chain.
		registerReceiver(refreshReceiver, filter);
	}

	/**
	 * The list, adapter and header markers are set up before loading starts, because the load
	 * callbacks use all three.
	 */
	private void initViews() {
		// 初始化listview
		initListView();

		// 初始化ItemView的类型
		initItemTypes();

		// 获取群聊列表数据
		loadTopicGroupChats();

	}

	private void initListView() {
		setTitleText("");
		titleBar.setRightButtonDrawable(R.drawable.ciyuan_add);

		pullToRefreshListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.group_chat_listview);
		pullToRefreshListView.setOnRefreshListener(this);
		// The adapter goes on the inner refreshable ListView, not on the pull-to-refresh wrapper.
		listView = pullToRefreshListView.getRefreshableView();
		groupChatAdapter = new GroupChatAdapter();
		listView.setAdapter(groupChatAdapter);
	}

	/**
	 * Both headers ignore setItemType, so their types stay fixed at 0 and 1 even when passed to
	 * code that sets types.
	 */
	private void initItemTypes() {
		topicSectionHeader = new GetItemTypeable() {
			@Override
			public void setItemType(int itemType) {

			}

			@Override
			public int getItemType() {
				return 0;
			}
		};
		groupSectionHeader = new GetItemTypeable() {
			@Override
			public void setItemType(int itemType) {

			}

			@Override
			public int getItemType() {
				return 1;
			}
		};
	}

	private void loadTopicGroupChats() {
		// Cursor "0" asks for the first batch; topicGroupChatsCallback then moves on to the page
		// request.
		NewsManager.getInstance().getTopicGroupChats(String.valueOf(topic.getId()), "0", topicGroupChatsCallback);
	}

	private void loadMoreGroupChats() {
		// Uses the cursor of the latest page response; handleLoadMore overwrites it with each new
		// response's next cursor.
		NewsManager.getInstance().getGroupChatPage(String.valueOf(topic.getId()), groupChatPageData.getNextCursor(), loadMoreCallback);
	}

	/**
	 * 根据请求结果重新构造列表显示的item
	 */
	private void onPageLoaded() {
		// Skips everything until a page response or page error has arrived, so the list is never
		// built from topic results alone.
		if (pageLoaded) {
			rebuildItemList();

			groupChatAdapter.notifyDataSetChanged();

			updateRefreshMode();
		}
	}

	private void rebuildItemList() {
		// Rebuilt from scratch on each page load. Example: 2 topic chats and 3 page chats, one of
		// which matches a topic chat, give 6 entries: topic header, t1, t2, group header, p1, p2.
		listItems.clear();

		if (topicGroupChats != null && topicGroupChats.size() > 0) {
			listItems.add(topicSectionHeader);
			// The raw List cast lets the util set the type on the chat entries; 2 selects the
			// topic row branch in the adapter.
			ItemTypeUtil.setItemType((List) topicGroupChats, 2);
			listItems.addAll(topicGroupChats);
		}
		if (pageGroupChats != null) {
			// Filtering runs before the size check, so a page made only of topic chats gets no
			// group header. The duplicates are also removed from the stored page list itself.
			removeDuplicateGroupChats(pageGroupChats);
			if (pageGroupChats.size() > 0) {
				listItems.add(groupSectionHeader);
				ItemTypeUtil.setItemType((List) pageGroupChats, 3);
				listItems.addAll(pageGroupChats);
			}
		}
	}

	/**
	 * 去掉和话题相关的重复项
	 */
	private void removeDuplicateGroupChats(List<LZGroupChatData> pageGroupChats) {
		if (pageGroupChats == null || pageGroupChats.size() == 0 || topicGroupChats == null || topicGroupChats.size() == 0) {
			return;
		}

		// For each topic chat the whole page list is scanned, and every page chat with the same id
		// is removed; the work grows as topic count times page count.
		for (int i = 0; i < topicGroupChats.size(); i++) {
			Iterator<LZGroupChatData> itr = pageGroupChats.iterator();
			while (itr.hasNext()) {
				LZGroupChatData groupChatData = itr.next();
				if (groupChatData.getId() == topicGroupChats.get(i).getId()) {
					itr.remove();
				}
			}
		}
	}

	private void updateRefreshMode() {
		if (pullToRefreshListView != null) {
			// A null page (null response or no page yet) and a next cursor of "0" both mean there
			// are no more pages. Otherwise only pulling from the end is allowed, which triggers
			// onPullUpToLoadMore.
			if (groupChatPageData == null) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else if (groupChatPageData.getNextCursor().equals("0")) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMoreGroupChats();
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		// Without a topic there is nothing to create a chat for, so only a toast is shown.
		if (topic == null) {
			UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
			return;
		}

		ActionRouter.openCreateGroupChat(this, topic);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The whole topic-then-page chain also runs on every return to this activity, for example
		// after group chat creation.
		if (topic != null) {
			NewsManager.getInstance().getTopicGroupChats(String.valueOf(topic.getId()), "0", topicGroupChatsCallback);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The null check and reset keep the receiver from being unregistered a second time.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
	}

	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadTopicGroupChats();
		}
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	/**
	 * Maps each listItems entry to a view by its item type: 0 and 1 give a SectionHeadView, 2 and
	 * 3 give a GroupChatItemView.
	 */
	private class GroupChatAdapter extends BaseAdapter implements PinnedSectionListView.b {

		@Override
		public int getCount() {
			return listItems.size();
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
		public int getItemViewType(int position) {
			// The entry's own item type is its view type, so every value must stay within 0 to 3
			// to match getViewTypeCount.
			return listItems.get(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			int type = getItemViewType(position);

			// ListView hands back a convertView only of the same view type, so the casts in the
			// switch below match the reused view.
			if (convertView == null) {
				view = createView(type);
			} else {
				view = convertView;
			}

			// 0、1：分组标题；2：话题中的群聊；3：分页获取的群聊
			switch (type) {
				case 0 :
					((SectionHeadView) view).setHeadIndex("");
					break;
				case 1 :
					((SectionHeadView) view).setHeadIndex("");
					break;
				// Topic chats show no join button, and tapping one enters the chat directly.
				case 2 :
					((GroupChatItemView) view).setJoinBtnVisibility(false);
					((GroupChatItemView) view).setOnJoinClickListener(null);
					((GroupChatItemView) view).setGroupChat((LZGroupChatData) listItems.get(position));
					((GroupChatItemView) view).setGroupChatSelectListener(enterGroupChatListener);
					break;
				// Paged chats show a join button, and tapping one opens the chat's info card
				// instead of entering it.
				case 3 :
					((GroupChatItemView) view).setJoinBtnVisibility(true);
					((GroupChatItemView) view).setOnJoinClickListener(joinListener);
					((GroupChatItemView) view).setGroupChat((LZGroupChatData) listItems.get(position));
					((GroupChatItemView) view).setGroupChatSelectListener(openGroupChatCardListener);
					break;
			}

			return view;
		}

		private View createView(int type) {
			View view = null;
			switch (type) {
				case 0 :
					view = new SectionHeadView(ListGroupChatInTopicActivity.this);
					break;
				case 1 :
					view = new SectionHeadView(ListGroupChatInTopicActivity.this);
					break;
				case 2 :
					view = new GroupChatItemView(ListGroupChatInTopicActivity.this);
					break;
				case 3 :
					view = new GroupChatItemView(ListGroupChatInTopicActivity.this);
					break;
			}

			return view;
		}

		@Override
		public boolean a(int position) {
			// Returns true only for positions 0 and 1, whatever entry sits there.
			return position == 0 || position == 1;
		}
	}

	/**
	 * Both outcomes go on to the first page request; on error, topicGroupChats keeps whatever it
	 * held before.
	 */
	private ResponseCallback<GroupChatData> topicGroupChatsCallback = new ResponseCallback<GroupChatData>(getCallbackPool()) {
		@Override
		public void onResponse(GroupChatData response) {
			handleTopicGroupChats(response);
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			NewsManager.getInstance().getGroupChatPage(String.valueOf(topic.getId()), "0", pageCallback);
		}
	};

	/**
	 * 话题下的群聊列表
	 */
	protected void handleTopicGroupChats(GroupChatData response) {
		// A null response clears the topic groups, so rebuildItemList then shows no topic section.
		topicGroupChatData = response;
		if (response != null) {
			topicGroupChats = topicGroupChatData.getGroups();
		} else {
			topicGroupChats = null;
		}
		// The topic result is stored first, and the page response that follows does the actual
		// rebuild.
		NewsManager.getInstance().getGroupChatPage(String.valueOf(topic.getId()), "0", pageCallback);
	}

	private ResponseCallback<GroupChatData> pageCallback = new ResponseCallback<GroupChatData>(getCallbackPool()) {
		@Override
		public void onResponse(GroupChatData response) {
			handlePage(response);
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			// Marking the load done even on error still lets the list be built from the data
			// already held. updateRefreshMode then disables pull-up if no page data exists.
			pageLoaded = true;

			// Only the first error entry is turned into toast text.
			UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error.getErrors().get(0)));

			onPageLoaded();
		}
	};

	/**
	 * 首页的群聊列表
	 */
	protected void handlePage(GroupChatData response) {
		// Set before onPageLoaded so its guard passes; nothing resets it afterwards.
		pageLoaded = true;

		groupChatPageData = response;
		if (groupChatPageData != null) {
			pageGroupChats = groupChatPageData.getGroups();
		} else {
			pageGroupChats = null;
		}

		onPageLoaded();
	}

	private ResponseCallback<GroupChatData> loadMoreCallback = new ResponseCallback<GroupChatData>(getCallbackPool()) {
		@Override
		public void onResponse(GroupChatData response) {
			handleLoadMore(response);
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			pullToRefreshListView.onRefreshComplete();

			UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error.getErrors().get(0)));
		}
	};

	/**
	 * 上拉刷新获取的群聊
	 */
	protected void handleLoadMore(GroupChatData response) {
		// Without a response or existing page data nothing is appended, but the refresh indicator
		// is still closed and the mode updated.
		if (response != null && groupChatPageData != null) {
			// Topic chats are removed before appending, so only non-topic chats become new type 3
			// rows. These rows are added to listItems directly, without going through
			// rebuildItemList.
			removeDuplicateGroupChats(response.getGroups());
			ItemTypeUtil.setItemType((List) response.getGroups(), 3);
			// A "0" cursor here makes updateRefreshMode disable further pull-up.
			groupChatPageData.setNextCursor(response.getNextCursor());
			groupChatPageData.addGroups(response.getGroups());
			listItems.addAll(response.getGroups());
		}

		// Ends the pull-up indicator before the mode change and the list redraw.
		pullToRefreshListView.onRefreshComplete();

		updateRefreshMode();

		groupChatAdapter.notifyDataSetChanged();
	}

	private GroupChatItemView.OnGroupChatSelectListener enterGroupChatListener = new GroupChatItemView.OnGroupChatSelectListener() {
		@Override
		public void onGroupChatSelect(LZGroupChatData groupChatData) {
			TopicAndNewsPrivacyUtil.enterGroupChat(groupChatData, ListGroupChatInTopicActivity.this);
		}
	};

	private GroupChatItemView.OnGroupChatSelectListener openGroupChatCardListener = new GroupChatItemView.OnGroupChatSelectListener() {
		@Override
		public void onGroupChatSelect(LZGroupChatData groupChatData) {
			InfoCardOpenHelper.openGroupChatCard(ListGroupChatInTopicActivity.this, groupChatData.getId());
		}
	};

	/**
	 * The chat whose join button was tapped last; joinCallback reads it, so a second tap before
	 * the result replaces it.
	 */
	private LZGroupChatData pendingGroupChat = null;
	private GroupChatItemView.OnJoinClickListener joinListener = new GroupChatItemView.OnJoinClickListener() {
		@Override
		public void onJoinClick(LZGroupChatData groupChatData) {
			pendingGroupChat = groupChatData;
			NewsManager.getInstance().joinGroupChat(String.valueOf(pendingGroupChat.getId()), joinCallback);
		}
	};

	private NewsManager.JoinCallback joinCallback = new NewsManager.JoinCallback() {

		@Override
		public void onJoinResult(boolean isJoined) {
			// On success the joined chat is entered; a false result does nothing.
			if (isJoined) {
				if (pendingGroupChat == null) {
					UIHelper.ToastBadMessage(R.string.toast_empty_group_chat);
				} else {
					TopicAndNewsPrivacyUtil.enterGroupChat(pendingGroupChat, ListGroupChatInTopicActivity.this);
				}
			}
		}

		@Override
		public void onJoinError(ErrorData errorData) {
			UIHelper.ToastMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
		}
	};
}
