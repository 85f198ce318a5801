/*
 * Holds a page of like notifications decoded from JSON "notifications" and "next_cursor".
 * getCursor returns the same nextCursor so paging code can read it through GetNextCursorable.
 * addNotificationList appends a later page onto the current list, so one object can build up
 * several pages.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZLikeNotification;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LZLikeNotificationData implements GetNextCursorable, Serializable {

	private static final long serialVersionUID = -6629182683266120331L;

	/**
	 * Static and not final, so an assignment anywhere changes this page size for every reader.
	 */
	public static int DEFAULT_PAGE_COUNT = 20;

	@SerializedName("notifications")
	private List<LZLikeNotification> likeNotifications = new ArrayList<LZLikeNotification>();

	@SerializedName("next_cursor")
	private String nextCursor;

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

	/**
	 * Appends in the given order and keeps duplicates already in the list.
	 */
	public void addNotificationList(List<LZLikeNotification> likeNotificationList) {
		likeNotifications.addAll(likeNotificationList);
	}

	@Override
	public String getCursor() {
		return nextCursor;

	}

}
