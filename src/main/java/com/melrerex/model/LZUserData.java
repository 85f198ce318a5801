/*
 * Holds one page of users as Gson parses it, with the cursor for the next page; the list is null
 * until it is parsed or set.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.bean.LZUser;

import java.io.Serializable;
import java.util.List;

/**
 * A page of users.
 */
public class LZUserData implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("users")
	private List<LZUser> users;
	@SerializedName("next_cursor")
	private String nextCursor;

	public List<LZUser> getUsers() {
		return users;
	}

	public void setUsers(List<LZUser> users) {
		this.users = users;
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}
}
