package com.melrerex.base.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row linking a user to a conversation (the members of a chat), in the local database.
 */
@DatabaseTable(tableName = "userAndConversation")
public class LZUserAndConversation {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "userId")
	private long userId;
	@DatabaseField(columnName = "conversationId")
	private int conversationId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getConversationId() {
		return conversationId;
	}

	public void setConversationId(int conversationId) {
		this.conversationId = conversationId;
	}
}
