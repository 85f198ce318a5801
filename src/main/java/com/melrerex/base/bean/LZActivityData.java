/*
 * Holds one page of activities with the cursor for the next page. addActivitys appends the items
 * of another page to the list already held.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LZActivityData implements Serializable {

    private static final long serialVersionUID = -3620483595337496229L;

    private List<LZActivity> activities = new ArrayList<LZActivity>();

    private String next_cursor;

    public List<LZActivity> getActivities() {
        return activities;
    }

    public void setActivities(List<LZActivity> activities) {
        this.activities = activities;
    }

    public String getNext_cursor() {
        return next_cursor;
    }

    public void setNext_cursor(String next_cursor) {
        this.next_cursor = next_cursor;
    }

    /**
     * Appends in order and keeps duplicates. addAll throws NullPointerException if the argument is
     * null, or if setActivities has replaced the list with null.
     */
    public void addActivitys(List<LZActivity> activities) {
        this.activities.addAll(activities);
    }

}
