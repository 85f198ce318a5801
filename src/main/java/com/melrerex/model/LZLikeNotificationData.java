/*
 * Collects like notifications page by page. Gson reads the list from "notifications" and the
 * paging cursor from "next_cursor", which getCursor returns for CursorProvider, and
 * addNotificationList appends each further page to the same list.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.CursorProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LZLikeNotificationData implements CursorProvider, Serializable {

	private static final long serialVersionUID = -6629182683266120331L;

	/**
	 * Public and not final, so it is one shared value that any caller may change.
	 */
	public static int DEFAULT_PAGE_COUNT = 20;

	@SerializedName("next_cursor")
	private String nextCursor;

	@SerializedName("notifications")
	private List<LZLikeNotification> likeNotifications;

	/**
	 * The empty list lets addNotificationList append before any page is parsed; JSON that holds a
	 * notifications key replaces it.
	 */
	public LZLikeNotificationData() {
		likeNotifications = new ArrayList<LZLikeNotification>();
	}

	public List<LZLikeNotification> getLikeNotifications() {
		return likeNotifications;
	}

	public void setLikeNotifications(List<LZLikeNotification> likeNotifications) {
		this.likeNotifications = likeNotifications;
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}

	public void addNotificationList(List<LZLikeNotification> nofificationList) {
		likeNotifications.addAll(nofificationList);
	}

	@Override
	public String getCursor() {
		return nextCursor;
	}
}
