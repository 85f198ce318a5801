/*
 * Represents one chat conversation that ORMLite stores in the conversation table. It has columns
 * for title, avatar, peer user, group, topic, unread count and last message, and it eagerly loads
 * its messages, ordered by time, and its users. Beside the stored messages it keeps a display
 * list, which getMessagesForIMActivity copies from them on demand and addMessage extends without
 * touching the database. removeRepeatMessage and isRepeat find a message equal in time and body to
 * its neighbour and report the result through DatabaseControl, and getSubscriptionArticles decodes
 * articles from the display list with Gson.
 */
package com.melrerex.model;

import com.melrerex.base.bean.SubscriptionArticle;

import com.melrerex.base.bean.LZUser;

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

@DatabaseTable(tableName = "conversation")
public class LZConversation implements GetItemTypeable, Serializable {

	private static final long serialVersionUID = -8029530950605342675L;

	private LZMessage lastLzMessage;

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CONVERSATION_TITLE = "conversationTitle";
	public static final String COLUMN_CONVERSATION_AVATAR = "conversationAvatar";

	public static final String COLUMN_MESSAGE = "message";

	public static final String COLUMN_NAME_CHAT_USER_ID = "chatUserId";
	public static final String COLUMN_UN_READ_MESSAGE_COUNT = "unReadMessageCount";
	public static final String COLUMN_LAST_RECEIVER_MESSAGE_TIME = "lastTime";
	public static final String COLUMN_LAST_MESSAGE_TEXT = "lastMessageText";

	public static final String COLUMN_TOPIC_ID = "topicId";

	public static final String COLUMN_GROUP_ID = "groupId";
	public static final String COLUMN_GROUP_NAME = "groupName";
	public static final String COLUMN_GROUP_DESCRIPTION = "groupChatDescription";

	/**
	 * With no columnName the column takes the field name id, matching COLUMN_ID; ORMLite generates
	 * the value on insert, so it reads 0 on a conversation not yet stored, and no setter exists.
	 */
	@DatabaseField(generatedId = true)
	@SerializedName(COLUMN_ID)
	private int id;

	@DatabaseField(columnName = COLUMN_CONVERSATION_TITLE, canBeNull = true)
	private String conversationTitle;

	@DatabaseField(columnName = COLUMN_CONVERSATION_AVATAR, canBeNull = true)
	private String conversationAvatar;

	@DatabaseField(columnName = COLUMN_NAME_CHAT_USER_ID, canBeNull = true)
	private long chatUserId;

	@DatabaseField(columnName = COLUMN_LAST_RECEIVER_MESSAGE_TIME, canBeNull = true)
	private long lastTime;

	@DatabaseField(columnName = COLUMN_UN_READ_MESSAGE_COUNT, canBeNull = true)
	private long unReadMessageCount;

	@DatabaseField(columnName = COLUMN_LAST_MESSAGE_TEXT, canBeNull = true)
	private String lastMessageText;

	@DatabaseField(columnName = COLUMN_GROUP_ID, canBeNull = true)
	private long groupId;

	@DatabaseField(columnName = COLUMN_GROUP_NAME, canBeNull = true)
	private String groupName;

	@DatabaseField(columnName = COLUMN_GROUP_DESCRIPTION, canBeNull = true)
	private String groupChatDescription;

	@DatabaseField(columnName = COLUMN_TOPIC_ID, canBeNull = true)
	private long topicId;

	/**
	 * Eager: reading the conversation loads every LZMessage row that points at it, ordered by the
	 * time column; removeRepeatMessage relies on that order to see equal messages as neighbours.
	 */
	@ForeignCollectionField(eager = true, orderColumnName = "time")
	private Collection<LZMessage> messages;

	@ForeignCollectionField(eager = true)
	private Collection<LZUser> users;

	/**
	 * Display copy kept apart from messages and not a column; it starts empty and is filled lazily
	 * by getMessagesForIMActivity.
	 */
	private List<LZMessage> messagesForIMActivity = new ArrayList<LZMessage>();

	private boolean isNeedUpdateConversationView = true;

	@Override
	public int getItemType() {
		return itemType;
	}

	@Override
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	private int itemType = 0;

	/**
	 * Starts at -1 and is separate from the stored unReadMessageCount; only its setter changes it.
	 */
	private long tempUnreadCount = -1;

	private List<LZUser> groupChatMemberUsers;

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

	public List<LZMessage> getMessagesForIMActivity() {
		// Copies the stored messages only while the display list is empty, so after
		// clearMessagesForIMActivity the next call refills it. Example: with 5 stored messages and
		// an empty list the call returns a 5-element copy, but if addMessage ran first on the
		// empty list it returns that 1 message alone.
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

	// 是否已经读过，避免IMActivity出现的聊天记录重复的信息
	private boolean isRepeat(LZMessage lzMessage) {
		boolean isRepeat = false;
		int lastMessageIndex = messagesForIMActivity.size();
		LZMessage lzMessageTemp;
		// Only the newest display entry is compared, and it must match both time and content body
		// for the message to count as a repeat.
		if (lastMessageIndex > 0) {
			lzMessageTemp = messagesForIMActivity.get(lastMessageIndex - 1);
			if (lzMessageTemp.getTime() == lzMessage.getTime() && lzMessageTemp.getContentBody().equals(lzMessage.getContentBody())) {
				isRepeat = true;
				// A repeat with a non-zero id is marked read and passed to
				// DatabaseControl.updateMessage; one with id 0 is only reported.
				if (lzMessage.getId() != 0) {
					lzMessage.setReaded(true);
					DatabaseControl.updateMessage(lzMessage);
				}
			}
		}
		return isRepeat;
	}

	public void removeRepeatMessage() {
		if (messages != null && messages.size() > 0) {
			LZMessage currentLzMessages = null;
			LZMessage nextLzMessages = null;
			Iterator<LZMessage> it = messages.iterator();
			while (it.hasNext()) {
				currentLzMessages = it.next();
				// nextLzMessages holds the element visited just before, and it is reassigned even
				// after a removal, so a run of equal messages keeps only its first. Example: three
				// messages with time 10, equal bodies and non-zero ids lose the second and third;
				// the pattern A, B, A keeps all three.
				if (nextLzMessages != null && nextLzMessages.getTime() == currentLzMessages.getTime()
						&& nextLzMessages.getContentBody().equals(currentLzMessages.getContentBody())) {
					// A duplicate whose id is 0 is neither deleted nor removed from the
					// collection.
					if (currentLzMessages != null && currentLzMessages.getId() != 0) {
						DatabaseControl.deleteMessage(currentLzMessages);
						it.remove();
					}
				}
				nextLzMessages = currentLzMessages;
			}
			// Runs once after each scan of a non-empty collection, even when nothing was removed.
			DatabaseControl.updateConversation(this);
		}
	}

	/**
	 * Stores the caller's list itself, so later addMessage and clear calls also change that list.
	 */
	public void setMessagesForIMActivity(List<LZMessage> messagesForIMActivity) {
		this.messagesForIMActivity = messagesForIMActivity;
	}

	public void clearMessagesForIMActivity() {
		// The setter can store null, hence the check; messages stays untouched, so the next
		// getMessagesForIMActivity refills the list from it.
		if (messagesForIMActivity != null) {
			messagesForIMActivity.clear();
		}
	}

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

	public LZUser getGroupChatMemberUserById(long userId) {
		// Linear scan that returns the first member whose id equals userId; it returns null when
		// the list is null, empty or has no such member.
		if (groupChatMemberUsers != null && groupChatMemberUsers.size() != 0) {
			for (int i = 0; i < groupChatMemberUsers.size(); i++) {
				LZUser lzUser = groupChatMemberUsers.get(i);
				if (lzUser.getId() == userId) {
					return groupChatMemberUsers.get(i);
				}
			}
		} else {
			return null;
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
	 * Parses every display message with content type 201 as SubscriptionArticle JSON and sorts the
	 * result by ascending time. Returns null, not an empty list, when there are no messages. A
	 * message whose body cannot be parsed as an article is skipped.
	 */
	public List<SubscriptionArticle> getSubscriptionArticles() {
		List<SubscriptionArticle> articles = null;
		// Reading through getMessagesForIMActivity can fill the display list from messages as a
		// side effect.
		List<LZMessage> messages = getMessagesForIMActivity();
		if (messages != null && messages.size() != 0) {
			articles = new ArrayList<SubscriptionArticle>();
			try {
				Gson gson = new Gson();
				for (int i = 0; i < messages.size(); i++) {
					LZMessage LZMessage = messages.get(i);
					if (LZMessage.getContentType() == 201) {
						String contentBody = LZMessage.getContentBody();
						try {
							// Gson yields null for a null or empty body, and the check below drops
							// it.
							SubscriptionArticle article = gson.fromJson(contentBody, SubscriptionArticle.class);
							if (article != null) {
								articles.add(article);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// 进行排序
				Collections.sort(articles, new Comparator<SubscriptionArticle>() {
					@Override
					public int compare(SubscriptionArticle lhs, SubscriptionArticle rhs) {
						// Compares the longs directly instead of subtracting them, so a gap beyond
						// the int range cannot flip the sign; Collections.sort is stable, so
						// articles with equal times keep their message order.
						return lhs.getTime() < rhs.getTime() ? -1 : (lhs.getTime() == rhs.getTime() ? 0 : 1);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return articles;
	}
}
