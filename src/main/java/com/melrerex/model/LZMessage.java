/*
 * An ORMLite entity: the DatabaseField members are the columns of "message", id is the local key
 * ORMLite generates on insert and serviceId is the server's separate id, and conversation is saved
 * as a foreign key holding the LZConversation's id. fromUser, toUser and pictureUploadProcess are
 * not columns, so a message loaded from the table has them empty. Only the generated key is
 * unique, so storing the same server message twice makes two rows.
 */
package com.melrerex.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.melrerex.base.bean.LZUser;

import java.io.Serializable;

/**
 * A chat message, stored in the local table "message" under its conversation. from is the sender's
 * user id (0 for the signed-in user), to the receiver's (0 in a group), chatUserId the other user of
 * a one-to-one chat, group the group chat's id.
 */
@DatabaseTable(tableName = "message")
public class LZMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until ORMLite creates the row and writes the generated key back into the object.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "serviceId")
	private long serviceId;
	/**
	 * Without foreignAutoRefresh, ORMLite fills only the id of this LZConversation when a message
	 * is read, so its other fields need a refresh before use.
	 */
	@DatabaseField(columnName = "conversationId", foreign = true)
	private LZConversation conversation;
	/**
	 * from, to and group are SQL keywords; ORMLite quotes the names in the SQL it builds, but
	 * hand-written raw queries must quote them too.
	 */
	@DatabaseField(columnName = "from")
	private long from;
	@DatabaseField(columnName = "to")
	private long to;
	@DatabaseField(columnName = "chatUserId")
	private long chatUserId;
	@DatabaseField(columnName = "group")
	private long group;
	@DatabaseField(columnName = "topicId")
	private long topicId;
	@DatabaseField(columnName = "groupChatName")
	private String groupChatName;
	@DatabaseField(columnName = "groupChatDescription")
	private String groupChatDescription;
	@DatabaseField(columnName = "time")
	private long time;
	@DatabaseField(columnName = "messageType")
	private int messageType;
	@DatabaseField(columnName = "contentType")
	private int contentType;
	@DatabaseField(columnName = "contentBody")
	private String contentBody;
	/**
	 * The column is isReaded while the field is readed, so query builders must use the column
	 * name.
	 */
	@DatabaseField(columnName = "isReaded")
	private boolean readed;

	// Held by the app only.
	private transient LZUser fromUser;
	/**
	 * Both user fields are transient, so Java serialization drops them and a deserialized copy has
	 * them null.
	 */
	private transient LZUser toUser;
	/**
	 * Neither a column nor transient, so it is lost when the message is reloaded from the table
	 * but kept through Java serialization.
	 */
	private float pictureUploadProcess;

	public int getId() {
		return id;
	}

	public void setServiceId(long serviceId) {
		this.serviceId = serviceId;
	}

	public LZConversation getConversation() {
		return conversation;
	}

	public void setConversation(LZConversation conversation) {
		this.conversation = conversation;
	}

	public long getFrom() {
		return from;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public long getTo() {
		return to;
	}

	public void setTo(long to) {
		this.to = to;
	}

	public long getChatUserId() {
		return chatUserId;
	}

	public void setChatUserId(long chatUserId) {
		this.chatUserId = chatUserId;
	}

	public long getGroup() {
		return group;
	}

	public void setGroup(long group) {
		this.group = group;
	}

	public long getTopicId() {
		return topicId;
	}

	public String getGroupChatName() {
		return groupChatName;
	}

	public void setGroupChatName(String groupChatName) {
		this.groupChatName = groupChatName;
	}

	public String getGroupChatDescription() {
		return groupChatDescription;
	}

	public void setGroupChatDescription(String groupChatDescription) {
		this.groupChatDescription = groupChatDescription;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getContentBody() {
		return contentBody;
	}

	public void setContentBody(String contentBody) {
		this.contentBody = contentBody;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public LZUser getFromUser() {
		return fromUser;
	}

	public LZUser getToUser() {
		return toUser;
	}

	public float getPictureUploadProcess() {
		return pictureUploadProcess;
	}
}
