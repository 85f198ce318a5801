package com.melrerex.data;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of users and the cursor of the next page, filled by Gson from the next_cursor and
 * users keys.
 */
public class UserData implements GetNextCursorable, Serializable {
	private static final long serialVersionUID = 1L;
	public static final int DEFAULT_PAGE_COUNT = 20;

	@SerializedName("next_cursor")
	private String nextCursor;
	private int count;
	@SerializedName("users")
	private List<LZUser> userList = new ArrayList<LZUser>();

	public UserData() {
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}

	@Override
	public String getCursor() {
		return nextCursor;
	}

	public int getCount() {
		return count;
	}

	public List<LZUser> getUserList() {
		return userList;
	}

	public void setUserList(List<LZUser> userList) {
		this.userList = userList;
	}

	/** Appends a further page to the list. */
	public void addUserList(List<LZUser> more) {
		if (more == null) {
			return;
		}
		if (userList == null) {
			userList = new ArrayList<LZUser>();
		}
		userList.addAll(more);
	}
}
