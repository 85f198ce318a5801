/*
 * Holds one page of notifications in the shape Gson maps: next_cursor and notifications are the
 * JSON keys, while userId and count keep their field names. getCursor hands the next cursor to
 * CursorProvider users. addNotificationList appends further pages to the same list.
 * getTopNotificationAndSortByTime returns a time-sorted new list of the leading entries and leaves
 * the stored order as it is.
 */
package com.melrerex.data;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.CursorProvider;
import com.melrerex.base.bean.LZNotification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationData implements CursorProvider,Serializable
{
    private static final long serialVersionUID = -4883398474864447364L;
    public static int DEFAULT_PAGE_COUNT = 20;
    private long userId;
    @SerializedName("next_cursor")
    private String nextCursor;
    private int count;

    @SerializedName("notifications")
    private List<LZNotification> notificationList = new ArrayList<LZNotification>();

    public NotificationData()
    {
        super();
    }

    /**
     * Stores the given list itself, not a copy, so later changes through either reference are seen
     * by both.
     */
    public NotificationData(String nextCursor, int count, List<LZNotification> notificationList)
    {
        super();
        this.nextCursor = nextCursor;
        this.count = count;
        this.notificationList = notificationList;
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
     * Appends in order and keeps duplicates; the held list must be non-null and modifiable.
     */
    public void addNotificationList(List<LZNotification> notificationlist)
    {
        this.notificationList.addAll(notificationlist);
    }


    /**
     * Takes the first num entries in stored order and then sorts only those. Returns null when the
     * list is null or num exceeds its size, and an empty list when num is 0. Example: times 30,
     * 10, 20 with num 2 take 30 and 10, giving 10, 30 ascending or 30, 10 when isDesc.
     */
    public List<LZNotification> getTopNotificationAndSortByTime(int num,final boolean isDesc)
    {
        List<LZNotification> list = null;
        if(this.notificationList != null && num <= notificationList.size())
        {
            list = new ArrayList<LZNotification>();
            for(int i = 0;i<num;i++)
            {
                list.add(this.notificationList.get(i));
            }
            Collections.sort(list, new Comparator<LZNotification>() {
                @Override
                public int compare(LZNotification item1, LZNotification item2) {
                    // Compares with < and > rather than subtracting, so no overflow can flip the
                    // sign; the sort is stable, so equal times keep their list order.
                    int result = item1.getTime() < item2.getTime() ? -1 : (item1.getTime() > item2.getTime() ? 1 : 0);
                    return  isDesc ? -result:result;
                }
            });
        }

        return  list;
    }

    @Override
    public String getCursor() {
        return this.nextCursor;
    }
}
