/*
 * Pairs an int conversation id with a boolean isUpdateMember flag. The no-arg constructor leaves
 * them at 0 and false.
 */
package com.melrerex.base.bean;

import java.io.Serializable;

public class ConversationUpdateInfo implements Serializable {

	private int updateConversationId;
	private boolean isUpdateMember;

	public ConversationUpdateInfo() {
		super();
	}

	public ConversationUpdateInfo(int updateConversationId, boolean isUpdateMember) {
		super();
		this.updateConversationId = updateConversationId;
		this.isUpdateMember = isUpdateMember;
	}

	public int getUpdateConversationId() {
		return updateConversationId;
	}

	public void setUpdateConversationId(int updateConversationId) {
		this.updateConversationId = updateConversationId;
	}

	public boolean isUpdateMember() {
		return isUpdateMember;
	}

	/**
	 * The setter drops the "is" prefix while the getter keeps it, which follows JavaBean naming
	 * for booleans.
	 */
	public void setUpdateMember(boolean isUpdateMember) {
		this.isUpdateMember = isUpdateMember;
	}

}
