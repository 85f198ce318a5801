/*
 * Stores one chat conversation as a row of the ORMLite table "conversation": the peer user id, the
 * last message time and text, a title and avatar, an unread count and group and topic ids. It also
 * holds eager foreign collections of messages, ordered by their time column, and of users. Beside
 * the stored messages it keeps an unstored list for the chat screen, copied from messages the
 * first time it is read while empty. removeRepeatMessage deletes adjacent duplicates through
 * DatabaseControl, and getSubscriptionArticles parses content-type 201 messages from the in-memory
 * list with Gson.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZMessage;

import com.melrerex.model.GetItemTypeable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.melrerex.db.DatabaseControl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 会话对象
 */
@DatabaseTable(tableName = "conversation")
public class LZConversation implements GetItemTypeable, Serializable {

	private static final long serialVersionUID = -8029530950605342675L;

	/**
	 * Column names used by the annotations below; queries that reuse these constants stay in step
	 * with the schema.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME_CHAT_USER_ID = "chatUserId";
	public static final String COLUMN_LAST_RECEIVER_MESSAGE_TIME = "lastTime";// 最近接收的消息的时间
	public static final String COLUMN_LAST_MESSAGE_TEXT = "lastMessageText";
	public static final String COLUMN_MESSAGE = "message";

	public static final String COLUMN_CONVERSATION_TITLE = "conversationTitle";
	public static final String COLUMN_CONVERSATION_AVATAR = "conversationAvatar";
	public static final String COLUMN_UN_READ_MESSAGE_COUNT = "unReadMessageCount";

	/**
	 * 群信息
	 */
	public static final String COLUMN_GROUP_ID = "groupId";
	public static final String COLUMN_GROUP_DESCRIPTION = "groupChatDescription";
	public static final String COLUMN_GROUP_NAME = "groupName";
	public static final String COLUMN_TOPIC_ID = "topicId";

	/**
	 * The store assigns this id on insert, so it reads 0 until the row exists; there is no setter,
	 * so only ORMLite or Gson (key "id") fill it.
	 */
	@DatabaseField(generatedId = true)
	@SerializedName("id")
	private int id;

	@DatabaseField(columnName = COLUMN_NAME_CHAT_USER_ID, canBeNull = true)
	private long chatUserId;

	/**
	 * Eager, so every message is loaded when the conversation is read, sorted by the message
	 * table's "time" column.
	 */
	@ForeignCollectionField(eager = true, orderColumnName = "time")
	private Collection<LZMessage> messages;

	@ForeignCollectionField(eager = true)
	private Collection<LZUser> users;

	@DatabaseField(columnName = COLUMN_LAST_RECEIVER_MESSAGE_TIME, canBeNull = true)
	private long lastTime;

	@DatabaseField(columnName = COLUMN_LAST_MESSAGE_TEXT, canBeNull = true)
	private String lastMessageText;

	@DatabaseField(columnName = COLUMN_CONVERSATION_TITLE, canBeNull = true)
	private String conversationTitle;

	@DatabaseField(columnName = COLUMN_CONVERSATION_AVATAR, canBeNull = true)
	private String conversationAvatar;

	@DatabaseField(columnName = COLUMN_UN_READ_MESSAGE_COUNT, canBeNull = true)
	private long unReadMessageCount;

	@DatabaseField(columnName = COLUMN_GROUP_ID, canBeNull = true)
	private long groupId;

	@DatabaseField(columnName = COLUMN_GROUP_NAME, canBeNull = true)
	private String groupName;

	@DatabaseField(columnName = COLUMN_GROUP_DESCRIPTION, canBeNull = true)
	private String groupChatDescription;

	@DatabaseField(columnName = COLUMN_TOPIC_ID, canBeNull = true)
	private long topicId;

	/**
	 * Not stored by ORMLite; it starts empty and stays a separate list from messages, so adding
	 * here does not touch the stored collection.
	 */
	private List<LZMessage> messagesForIMActivity = new ArrayList<LZMessage>();

	/**
	 * Starts true for every new instance and is not persisted.
	 */
	private boolean isNeedUpdateConversationView = true;

	private LZMessage lastLzMessage;

	private List<LZUser> groupChatMemberUsers;

	private int itemType = 0;

	/**
	 * Starts at -1, a value that no real count of zero or more can take.
	 */
	private long tempUnreadCount = -1;

	public int getId() {
		return id;
	}

	public long getChatUserId() {
		return chatUserId;
	}

	public void setChatUserId(long chatUserId) {
		this.chatUserId = chatUserId;
	}

	public Collection<LZMessage> getMessages() {
		return messages;
	}

	public void setMessages(Collection<LZMessage> messages) {
		this.messages = messages;
	}

	public Collection<LZUser> getUsers() {
		return users;
	}

	public void setUsers(Collection<LZUser> users) {
		this.users = users;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupChatDescription() {
		return groupChatDescription;
	}

	public void setGroupChatDescription(String groupChatDescription) {
		this.groupChatDescription = groupChatDescription;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public String getLastMessageText() {
		return lastMessageText;
	}

	public void setLastMessageText(String lastMessageText) {
		this.lastMessageText = lastMessageText;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	/**
	 * The copy from messages happens only while this list is empty. For example, with 3 stored
	 * messages the first call returns a copy of those 3; after addMessage makes it 4, later calls
	 * return the 4 and do not read messages again. After clearMessagesForIMActivity the next call
	 * copies again.
	 */
	public List<LZMessage> getMessagesForIMActivity() {

		if (messagesForIMActivity.size() == 0 && messages != null && messages.size() > 0) {

			messagesForIMActivity = new ArrayList<LZMessage>(messages);
		}

		return messagesForIMActivity;
	}

	public long getTempUnreadCount() {
		return tempUnreadCount;
	}

	public void setTempUnreadCount(long tempUnreadCount) {
		this.tempUnreadCount = tempUnreadCount;
	}

	/**
	 * Compares only with the last entry of the in-memory list: equal time and equal content body
	 * count as a repeat. A stored repeat (non-zero id) is also marked read and written back, so
	 * this check has a database side effect.
	 */
	private boolean isRepeat(LZMessage lzMessage) {
		int size = messagesForIMActivity.size();
		if (size > 0) {
			LZMessage lzMessageTemp = messagesForIMActivity.get(size - 1);
			if (lzMessageTemp.getTime() == lzMessage.getTime()
					&& lzMessageTemp.getContentBody().equals(lzMessage.getContentBody())) {

				if (lzMessage.getId() != 0) {
					lzMessage.setReaded(true);
					DatabaseControl.updateMessage(lzMessage);
				}

				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Each message is compared with the one just before it in time order, and the previous one is
	 * tracked even when it was removed. For example, A, B and C with the same time and body: B
	 * matches A and C matches B, so both go and A stays. Messages with id 0 are kept even when
	 * they repeat. The conversation is written once after the walk, and only when there was at
	 * least one message.
	 */
	public void removeRepeatMessage() {
		if (messages != null && messages.size() > 0) {
			// This local shadows the lastLzMessage field, which the loop never changes.
			LZMessage lastLzMessage = null;

			Iterator<LZMessage> iterator = messages.iterator();

			while (iterator.hasNext()) {
				LZMessage lzMessage = iterator.next();
				if (lastLzMessage != null) {

					if (lastLzMessage.getTime() == lzMessage.getTime()
							&& lastLzMessage.getContentBody().equals(lzMessage.getContentBody())) {
						if (lzMessage.getId() != 0) {
							DatabaseControl.deleteMessage(lzMessage);
							iterator.remove();
						}
					}
				}

				lastLzMessage = lzMessage;
			}

			DatabaseControl.updateConversation(this);
		}
	}

	public void setMessagesForIMActivity(List<LZMessage> messagesForIMActivity) {
		this.messagesForIMActivity = messagesForIMActivity;
	}

	/**
	 * Clears the same list object rather than replacing it, so code holding a reference to it also
	 * sees it empty.
	 */
	public void clearMessagesForIMActivity() {
		if (messagesForIMActivity != null) {
			messagesForIMActivity.clear();
		}
	}

	/**
	 * Appends with no repeat check; isRepeat is the separate test against the last entry.
	 */
	public void addMessage(LZMessage lzMessage) {

		messagesForIMActivity.add(lzMessage);
	}

	public LZMessage getLastLzMessage() {
		return lastLzMessage;
	}

	public void setLastLzMessage(LZMessage lastLzMessage) {
		this.lastLzMessage = lastLzMessage;
	}

	public List<LZUser> getGroupChatMemberUsers() {
		return groupChatMemberUsers;
	}

	public void setGroupChatMemberUsers(List<LZUser> groupChatMemberUsers) {
		this.groupChatMemberUsers = groupChatMemberUsers;
	}

	/**
	 * Linear scan that returns the first member with the given id, or null when the list is null,
	 * empty or has no match.
	 */
	public LZUser getGroupChatMemberUserById(long userId) {
		if (groupChatMemberUsers == null || groupChatMemberUsers.size() == 0) {
			return null;
		}

		for (int i = 0; i < groupChatMemberUsers.size(); i++) {
			if (groupChatMemberUsers.get(i).getId() == userId) {
				return groupChatMemberUsers.get(i);
			}
		}

		return null;
	}

	public boolean isNeedUpdateConversationView() {
		return isNeedUpdateConversationView;
	}

	public void setNeedUpdateConversationView(boolean isNeedUpdateConversationView) {
		this.isNeedUpdateConversationView = isNeedUpdateConversationView;
	}

	public String getConversationAvatar() {
		return conversationAvatar;
	}

	public void setConversationAvatar(String conversationAvatar) {
		this.conversationAvatar = conversationAvatar;
	}

	public long getUnReadMessageCount() {
		return unReadMessageCount;
	}

	public void setUnReadMessageCount(long unReadMessageCount) {
		this.unReadMessageCount = unReadMessageCount;
	}

	/**
	 * Returns null when there are no messages and an empty list when none have content type 201.
	 * A message whose body cannot be parsed as an article is skipped.
	 */
	public List<SubscriptionArticle> getSubscriptionArticles() {

		// Going through the getter can fill the in-memory list from messages as a side effect.
		List<LZMessage> lzMessages = getMessagesForIMActivity();
		if (lzMessages == null || lzMessages.size() == 0) {
			return null;
		}

		List<SubscriptionArticle> subscriptionArticleList = new ArrayList<SubscriptionArticle>();

		try {
			Gson gson = new Gson();
			for (int i = 0; i < lzMessages.size(); i++) {
				// 201: subscription article content
				if (lzMessages.get(i).getContentType() == 201) {
					// The inner try means one body that fails to parse skips only that message;
					// the rest are still collected.
					try {
						SubscriptionArticle article = gson.fromJson(lzMessages.get(i).getContentBody(), SubscriptionArticle.class);
						if (article != null) {
							subscriptionArticleList.add(article);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Sorts ascending by time using comparisons rather than subtraction, so large long
			// times cannot overflow an int result: times 100 and 200 give -1.
			Collections.sort(subscriptionArticleList, new Comparator<SubscriptionArticle>() {

				@Override
				public int compare(SubscriptionArticle lhs, SubscriptionArticle rhs) {

					return lhs.getTime() < rhs.getTime() ? -1 : (lhs.getTime() == rhs.getTime() ? 0 : 1);
				}
			});
		} catch (Exception e) {
			// If the outer block fails, the articles collected so far are still returned.
			e.printStackTrace();
		}

		return subscriptionArticleList;
	}

	@Override
	public int getItemType() {
		return itemType;
	}

	@Override
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

}
