/*
 * Shows a topic's public group chats in two pinned sections: chats already joined, then the rest.
 * Loading is a chain. loadJoinedChats fills joinedChats, and then (even after an error)
 * JoinedChatsCallback asks for the first page of all chats in the topic. NotJoinedChatsCallback
 * stores that page and its cursor, sets dataLoaded, and refreshList flattens both lists into items
 * for the adapter. Pulling up fetches later pages by nextCursor, and a cursor of "0" ends paging.
 * The chain restarts in onResume and on the refresh broadcast. Joined rows open the conversation;
 * the other rows open the chat's card, or join the chat and then enter it.
 */
package com.melrerex.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.api.navigation.GroupChatApi;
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

public class ListGroupChatInTopicActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	PullToRefreshPinnedSectionListView pullToRefreshList;
	private ListView listView;

	LZTopic topic;
	// model
	GroupChatData joinedChatData;
	List<LZGroupChatData> joinedChats;
	GroupChatData nextPageData;
	List<LZGroupChatData> notJoinedChats;

	ChatListAdapter chatAdapter;
	private GetItemTypeable joinedHeader, notJoinedHeader;
	private RefreshReceiver refreshReceiver;
	/**
	 * The flat row list the adapter reads: section headers and chats, each with an item type that
	 * picks its view.
	 */
	List<GetItemTypeable> items = new ArrayList<GetItemTypeable>();
	/**
	 * Stays false until the first page answers, and refreshList does nothing before that. The
	 * joined list therefore never shows on its own.
	 */
	boolean dataLoaded = false;

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		setContentView(R.layout.list_group_chat_in_topic);
		initViews();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_groupchat_in_topic_action");
		refreshReceiver = new RefreshReceiver();
		// Registered here and unregistered in onDestroy, so it lives exactly as long as the
		// activity.
		registerReceiver(refreshReceiver, intentFilter);
	}

	@Override
	protected void reLoadAfterMemory() {
	}

	private void initViews() {
		initList();
		initHeaders();
		loadJoinedChats();
	}

	private void initList() {
		setTitleText("公开群聊");
		titleBar.setRightButtonDrawable(R.drawable.ciyuan_add);
		pullToRefreshList = (PullToRefreshPinnedSectionListView) findViewById(R.id.group_chat_listview);
		pullToRefreshList.setOnRefreshListener(this);
		listView = pullToRefreshList.getRefreshableView();
		chatAdapter = new ChatListAdapter();
		listView.setAdapter(chatAdapter);
	}

	private void initHeaders() {
		joinedHeader = new JoinedChatsHeader(this);
		notJoinedHeader = new NotJoinedChatsHeader(this);
	}

	private void loadJoinedChats() {
		// Requires the topic extra; with no topic, topic.getId() throws here.
		NewsManager.getInstance().getJoinedGroupChatsInTopic(String.valueOf(topic.getId()), "0",
				joinedDataCallback);
	}

	private void loadMoreChats() {
		// Needs nextPageData. Pulling up is only enabled when nextPageData is non-null and its
		// cursor is not "0", as updateLoadMoreMode decides.
		NewsManager.getInstance().getGroupChatsInTopic(String.valueOf(topic.getId()),
				nextPageData.getNextCursor(), loadMoreCallback);
	}

	final void refreshList() {
		if (dataLoaded) {
			rebuildItems();
			chatAdapter.notifyDataSetChanged();
			updateLoadMoreMode();
		}
	}

	private void rebuildItems() {
		items.clear();
		if (joinedChats != null && joinedChats.size() > 0) {
			items.add(joinedHeader);
			// The raw cast lets the chats be tagged through ItemTypeUtil: type 2 marks joined rows
			// and type 3 marks the other rows, and getItemViewType reads these tags back.
			ItemTypeUtil.setItemType((List) joinedChats, 2);
			items.addAll(joinedChats);
		}
		if (notJoinedChats != null) {
			// This changes notJoinedChats itself. With joined ids {5, 7} and a page holding {3, 5,
			// 9}, the list left is {3, 9}.
			removeJoinedFrom(notJoinedChats);// remove chats already in joinedChats
			// The header is added only when some chats remain after removal, so no empty section
			// shows.
			if (notJoinedChats.size() > 0) {
				items.add(notJoinedHeader);
				ItemTypeUtil.setItemType((List) notJoinedChats, 3);
				items.addAll(notJoinedChats);
			}
		}
	}

	private void removeJoinedFrom(List<LZGroupChatData> chats) {
		if (chats == null || chats.size() == 0) {
			return;
		}
		if (joinedChats == null || joinedChats.size() == 0) {
			return;
		}
		// For each joined chat, every chat with a matching id is removed from the list, including
		// duplicates.
		for (int i = 0; i < joinedChats.size(); i++) {
			Iterator<LZGroupChatData> iterator = chats.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getId() == joinedChats.get(i).getId()) {
					iterator.remove();
				}
			}
		}
	}

	final void updateLoadMoreMode() {
		if (pullToRefreshList == null) {
			return;
		}
		// A null page (the first page failed, or the response was empty) turns pulling off.
		if (nextPageData == null) {
			pullToRefreshList
					.setMode(PullToRefreshBase.Mode.DISABLED);
			return;
		}
		// "0" is also the cursor used to ask for the first page; as a next cursor it means no more
		// pages.
		if (nextPageData.getNextCursor().equals("0")) {
			pullToRefreshList
					.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			pullToRefreshList
					.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToLoadMore(
			PullToRefreshBase<ListView> refreshView) {
		loadMoreChats();
	}

	public void onBack() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		if (topic == null) {
			UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
		} else {
			GroupChatApi.startCreateGroupChat(this, topic);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike loadJoinedChats, this checks for a null topic before asking for the joined chats.
		if (topic != null) {
			NewsManager.getInstance().getJoinedGroupChatsInTopic(String.valueOf(topic.getId()), "0",
					joinedDataCallback);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
	}

	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The whole load chain restarts, so both sections are rebuilt from the server.
			loadJoinedChats();
		}

	}

	class ChatListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		private ChatListAdapter() {
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from items in getView, so getItem is not relied on.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			// Must cover the four types 0 to 3 used by the headers and the tagged chats.
			return 4;
		}

		private View createItemView(int itemType) {
			View view = null;
			switch (itemType) {
			case 0:
				view = new SectionHeadView(ListGroupChatInTopicActivity.this);
				break;
			case 1:
				view = new SectionHeadView(ListGroupChatInTopicActivity.this);
				break;
			case 2:
				view = new GroupChatItemView(ListGroupChatInTopicActivity.this);
				break;
			case 3:
				view = new GroupChatItemView(ListGroupChatInTopicActivity.this);
				break;
			}
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int itemType = getItemViewType(position);
			// The list only hands back a convertView of the same view type, so the casts below
			// match the view that createItemView made.
			if (convertView == null) {
				convertView = createItemView(itemType);
			}
			switch (itemType) {
			case 0:
				((SectionHeadView) convertView).setHeadIndex("已加入群聊");
				break;
			case 1:
				((SectionHeadView) convertView).setHeadIndex("未加入群聊");
				break;
			case 2:
				((GroupChatItemView) convertView).setJoinBtnVisibility(false);
				((GroupChatItemView) convertView)
						.setJoinClickListener(null);
				((GroupChatItemView) convertView)
						.bind((LZGroupChatData) items.get(position));
				((GroupChatItemView) convertView)
						.setItemClickListener(joinedItemClickListener);
				break;
			case 3:
				((GroupChatItemView) convertView).setJoinBtnVisibility(true);
				((GroupChatItemView) convertView)
						.setJoinClickListener(joinClickListener);
				((GroupChatItemView) convertView)
						.bind((LZGroupChatData) items.get(position));
				((GroupChatItemView) convertView)
						.setItemClickListener(notJoinedItemClickListener);
				break;
			}
			return convertView;
		}

		@Override
		public boolean isItemViewTypePinned(int itemType) {
			// the section headers are pinned
			if (itemType == 0 || itemType == 1) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * Each callback is an inner-class instance created with the activity, so every response
	 * updates this activity's fields.
	 */
	private NewsManager.NewsCallback2 joinedDataCallback = new JoinedChatsCallback(this);
	NewsManager.NewsCallback2 pageDataCallback = new NotJoinedChatsCallback(this);

	private NewsManager.NewsCallback2 loadMoreCallback = new LoadMoreChatsCallback(this);

	private GroupChatItemView.ItemClickListener joinedItemClickListener = new JoinedChatClickListener(this);
	private GroupChatItemView.ItemClickListener notJoinedItemClickListener = new NotJoinedChatClickListener(this);
	/**
	 * Remembers the chat of the last join click; if a second join is clicked before the first
	 * answers, this holds the later chat.
	 */
	LZGroupChatData selectedChat = null;
	private GroupChatItemView.JoinClickListener joinClickListener = new JoinChatClickListener(this);

	NewsManager.GroupJoinCallback newsUpdateListener = new ChatNewsUpdateListener(this);

	/** The pinned header over the joined chats (item type 0). */
	private static class JoinedChatsHeader implements GetItemTypeable {

		JoinedChatsHeader(ListGroupChatInTopicActivity activity) {
		}

		@Override
		public int getItemType() {
			// 0 matches the header cases in createItemView and getView and is pinned by
			// isItemViewTypePinned.
			return 0;
		}

		@Override
		public void setItemType(int itemType) {
		}
	}

	/** The pinned header over the chats not joined (item type 1). */
	private static class NotJoinedChatsHeader implements GetItemTypeable {

		NotJoinedChatsHeader(ListGroupChatInTopicActivity activity) {
		}

		@Override
		public int getItemType() {
			return 1;
		}

		@Override
		public void setItemType(int itemType) {
		}
	}

	/** The joined chats came: then the first page of the topic's chats is asked for. */
	private class JoinedChatsCallback implements NewsManager.NewsCallback2 {

		JoinedChatsCallback(ListGroupChatInTopicActivity activity) {
		}

		@Override
		public void onResponse(GroupChatData data) {
			joinedChatData = data;
			joinedChats = data == null ? null : data.getGroups();
			// Chains the request for the first page of all chats in the topic, with cursor "0".
			NewsManager.getInstance().getGroupChatsInTopic(String.valueOf(topic.getId()), "0", pageDataCallback);
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			// After an error the previous joined list is kept, and the page is still requested so
			// the list is drawn.
			NewsManager.getInstance().getGroupChatsInTopic(String.valueOf(topic.getId()), "0", pageDataCallback);
		}
	}

	/** The first page of the topic's chats came: both sections show. */
	private class NotJoinedChatsCallback implements NewsManager.NewsCallback2 {

		NotJoinedChatsCallback(ListGroupChatInTopicActivity activity) {
		}

		@Override
		public void onResponse(GroupChatData data) {
			nextPageData = data;
			notJoinedChats = data == null ? null : data.getGroups();
			// Set before refreshList, which otherwise does nothing.
			dataLoaded = true;
			refreshList();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			// After an error the previous page and cursor are kept, and whatever is held is still
			// drawn.
			dataLoaded = true;
			refreshList();
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(ErrorCodeTable.getErrorCode(errorData)));
		}
	}

	/** A further page of the topic's chats came and is added to the second section. */
	private class LoadMoreChatsCallback implements NewsManager.NewsCallback2 {

		LoadMoreChatsCallback(ListGroupChatInTopicActivity activity) {
		}

		@Override
		public void onResponse(GroupChatData data) {
			// Ends the pull indicator whatever the response holds.
			pullToRefreshList.onRefreshComplete();
			// Appends only once a first page exists. The stored cursor moves on, and when it
			// becomes "0" the refresh below turns pulling off.
			if (data != null && nextPageData != null) {
				nextPageData.setNextCursor(data.getNextCursor());
				if (data.getGroups() != null) {
					if (notJoinedChats == null) {
						notJoinedChats = new ArrayList<LZGroupChatData>();
					}
					// Appended chats still pass through the removal of joined chats at the next
					// rebuild.
					notJoinedChats.addAll(data.getGroups());
				}
			}
			refreshList();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshList.onRefreshComplete();
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(ErrorCodeTable.getErrorCode(errorData)));
		}
	}

	/** A joined chat opens its conversation. */
	private class JoinedChatClickListener implements GroupChatItemView.ItemClickListener {

		JoinedChatClickListener(ListGroupChatInTopicActivity activity) {
		}

		@Override
		public void onItemClick(LZGroupChatData groupChatData) {
			TopicAndNewsPrivacyUtil.enterGroupChat(groupChatData, ListGroupChatInTopicActivity.this);
		}
	}

	/** A chat not joined opens its card. */
	private class NotJoinedChatClickListener implements GroupChatItemView.ItemClickListener {

		NotJoinedChatClickListener(ListGroupChatInTopicActivity activity) {
		}

		@Override
		public void onItemClick(LZGroupChatData groupChatData) {
			InfoCardOpenHelper.openGroupChatCard(ListGroupChatInTopicActivity.this, groupChatData.getId());
		}
	}

	/** The join button: asks the server to join the chat. */
	private class JoinChatClickListener implements GroupChatItemView.JoinClickListener {

		JoinChatClickListener(ListGroupChatInTopicActivity activity) {
		}

		@Override
		public void onJoinClick(LZGroupChatData groupChatData) {
			selectedChat = groupChatData;
			NewsManager.getInstance().joinGroupChat(String.valueOf(groupChatData.getId()), newsUpdateListener);
		}
	}

	/** Joined: the chat's conversation opens. */
	private class ChatNewsUpdateListener implements NewsManager.GroupJoinCallback {

		ChatNewsUpdateListener(ListGroupChatInTopicActivity activity) {
		}

		@Override
		public void onResponse(boolean success) {
			// A false result or a missing selectedChat does nothing and shows no message.
			if (success && selectedChat != null) {
				TopicAndNewsPrivacyUtil.enterGroupChat(selectedChat, ListGroupChatInTopicActivity.this);
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(ErrorCodeTable.getErrorCode(error)));
		}
	}
}
