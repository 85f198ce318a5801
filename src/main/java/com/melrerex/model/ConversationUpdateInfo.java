/*
 * A serializable notice naming a conversation id to update, and a flag for whether its members
 * changed as well.
 */
package com.melrerex.model;

import java.io.Serializable;

public class ConversationUpdateInfo implements Serializable {

	private int updateConversationId;

	private boolean isUpdateMember;

	/**
	 * Leaves the id at 0 and isUpdateMember at false until the setters run.
	 */
	public ConversationUpdateInfo() {

	}

	public ConversationUpdateInfo(int updateConversationId, boolean isUpdateMember) {
		this.updateConversationId = updateConversationId;
		this.isUpdateMember = isUpdateMember;
	}

	public int getUpdateConversationId() {
		return updateConversationId;
	}

	public void setUpdateConversationId(int updateConversationId) {
		this.updateConversationId = updateConversationId;
	}

	/**
	 * Reads the flag through the is prefix. The setter drops that prefix and is named
	 * setUpdateMember.
	 */
	public boolean isUpdateMember() {
		return isUpdateMember;
	}

	public void setUpdateMember(boolean isUpdateMember) {
		this.isUpdateMember = isUpdateMember;
	}

}
