/*
 * One Gson-mapped page of official notifications with the cursor of the next page, which getCursor
 * also returns. A helper copies a leading slice of the list and sorts that copy by time.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LZOfficialNotificationData implements GetNextCursorable , Serializable{

	private static final long serialVersionUID = 5626460123467588072L;
	@SerializedName("next_cursor")
	private String nextCursor;
	private List<LZOfficial> notifications;

	public List<LZOfficial> getNotifications() {
		return notifications;
	}
	public void setNotifications(List<LZOfficial> notifications) {
		this.notifications = notifications;
	}
	/**
	 * Returns null when the list is null or count exceeds its size. It takes the first count items
	 * in list order, not the newest, then sorts only the copy by time. Example: times 5, 9, 2 with
	 * count 2 and isDesc true give 9, 5.
	 */
	public List<LZOfficial> getTopOfficialAndSortByTime(int count, final boolean isDesc) {
		if (notifications == null) {
			return null;
		} else if (count > notifications.size()) {
			// 当count大于集合长度的时候，返回null
			return null;
		}
		List<LZOfficial> tempList = new ArrayList<LZOfficial>();
		for (int index = 0; index < count; index++) {
			tempList.add(notifications.get(index));
		}
		Collections.sort(tempList, new Comparator<LZOfficial>() {
			@Override
			public int compare(LZOfficial item1, LZOfficial item2) {
				int result = item1.getTime() < item2.getTime() ? -1 : (item1.getTime() > item2.getTime() ? 1 : 0);
				if (isDesc) {
					return -result;
				} else {
					return result;
				}
			}
		});
		return tempList;
	}
	public String getNextCursor() {
		return nextCursor;
	}
	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}
	
	/**
	 * Appends in place to the held list, so callers already holding it see the new items.
	 */
	public void addNotificationList(List<LZOfficial> notificationList) {
		this.notifications.addAll(notificationList);
	}

	@Override
	public String getCursor() {
		return nextCursor;
	}
}
