package com.melrerex.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.melrerex.model.LZNews;
import com.melrerex.model.LZSchedule;

/**
 * Holds the schedule and news that the package-level click listeners read directly through these
 * fields.
 */
public class ScheduleItemView extends LinearLayout {

	Context context;
	private ScheduleClickListener.ScheduleOperationCallback scheduleOperationCallback;
	public ScheduleClickListener.ScheduleOperationCallback getScheduleOperationCallback() {
		return scheduleOperationCallback;
	}

	LZSchedule schedule;
	LZNews news;

	 protected ScheduleItemView() {
	 super(null);
	 }
}
