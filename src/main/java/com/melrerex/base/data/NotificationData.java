/*
 * Page of LZNotification items read from the JSON keys next_cursor and notifications, with the
 * cursor exposed through GetNextCursorable. getTopNotificationAndSortByTime copies the first top
 * entries into a new list and sorts only that copy by time. The stored list keeps its order.
 */
package com.melrerex.base.data;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.bean.LZNotification;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationData implements GetNextCursorable,Serializable{
	private static final long serialVersionUID = -4883398474864447364L;
	public static int DEFAULT_PAGE_COUNT = 20;
	
	private long userId;
	@SerializedName(value = "next_cursor")
	private String nextCursor;
	private int count;
	@SerializedName(value = "notifications")
	private List<LZNotification> notificationList=new ArrayList<LZNotification>();
	
	
	public NotificationData() {
		super();
	}
	public NotificationData(String aNext_cursor, int aCount, List<LZNotification> aNotifications) {
		super();
		nextCursor=aNext_cursor;
		count=aCount;
		notificationList=aNotifications;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getNextCursor() {
		return nextCursor;
	}
	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public List<LZNotification> getNotificationList() {
		return notificationList;
	}
	public void setNotificationList(List<LZNotification> notificationList) {
		this.notificationList = notificationList;
	}
	
	/**
	 * Appends in place, so the list must be non-null, since the constructor or the setter may have
	 * replaced it.
	 */
	public void addNotificationList(List<LZNotification> aNotificationList) {
		notificationList.addAll(aNotificationList);
	}

	public List<LZNotification> getTopNotificationAndSortByTime(int top, final boolean isDesc) {
		// Returns null when there is no list or it holds fewer than top entries. For example, top
		// 5 with 3 stored gives null, while top 3 gives all three.
		if (notificationList==null) {
			return null;
		}
		if (top>notificationList.size()) {
			return null;
		}
		List<LZNotification> result=new ArrayList<LZNotification>();
		// A negative top leaves the result empty. The first top entries in list order are taken
		// before sorting, not the newest overall.
		for (int i=0; i < top; i++) {
			result.add(notificationList.get(i));
		}
		//根据时间进行排序
		Collections.sort(result, new Comparator<LZNotification>() {
			@Override
			public int compare(LZNotification aLhs, LZNotification aRhs) {
				// Ascending unless isDesc: times 100 and 40 give 1, so the later one sorts after,
				// or before when isDesc turns it into -1.
				int value=aLhs.getTime()<aRhs.getTime()?-1:(aLhs.getTime()>aRhs.getTime()?1:0);
				return isDesc?-value:value;
			}
		});
		// Equal times keep their list order, since Collections.sort is stable and the comparator
		// returns 0 for them in either direction.
		return result;
	}
	@Override
	public String getCursor() {
		return nextCursor;
	}
	
}
