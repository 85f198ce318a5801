/*
 * Page of LZGroupChatData items together with the next_cursor value from JSON, which getCursor
 * exposes through GetNextCursorable.
 */
package com.melrerex.base.data;

import com.google.gson.annotations.SerializedName;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupChatData implements GetNextCursorable, Serializable {

	private static final long serialVersionUID = 4003626964967295334L;
	@SerializedName(value = "next_cursor")
	private String nextCursor;
	/**
	 * This field has no SerializedName, so its JSON key is the field name, groups.
	 */
	private List<LZGroupChatData> groups = new ArrayList<LZGroupChatData>();

	public List<LZGroupChatData> getGroups() {
		return groups;
	}

	public void setGroups(List<LZGroupChatData> groups) {
		this.groups = groups;
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}

	/**
	 * Appends another page in place, so both lists must be non-null.
	 */
	public void addGroups(List<LZGroupChatData> aGroups) {
		groups.addAll(aGroups);
	}

	@Override
	public String getCursor() {
		return nextCursor;
	}

}
