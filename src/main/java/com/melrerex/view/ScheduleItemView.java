/*
 * A LinearLayout that carries a schedule and its news, with three static click listeners that each
 * read those fields through a back-reference. One routes to the news, one previews the news
 * location on a map, and one routes to the schedule by its id.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZSchedule;

/**
 * Holds the schedule and news that its click listeners read directly through these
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

	/**
	 * itemView must be set before any click arrives; each onClick dereferences it without a null
	 * check.
	 */
	static class NewsClickListener implements View.OnClickListener {
		ScheduleItemView itemView;

		NewsClickListener() {
		}

		@Override
		public void onClick(View v) {
			if (itemView.news != null) {
				ActionRouter.routeNews(itemView.context, itemView.news, 2001);
			}
		}
	}

	static class LocationClickListener implements View.OnClickListener {
		ScheduleItemView itemView;

		LocationClickListener() {
		}

		@Override
		public void onClick(View v) {
			if (itemView.news != null) {
				ToolUtil.previewLocationMap(itemView.context, itemView.news);
			}
		}
	}

	static class JoinersClickListener implements View.OnClickListener {
		ScheduleItemView itemView;

		JoinersClickListener() {
		}

		@Override
		public void onClick(View v) {
			// The joiners list only has to be non-null; just the schedule id is passed to the
			// router.
			if (itemView.schedule != null && itemView.schedule.getJoiners() != null) {
				ActionRouter.routeById(itemView.context, itemView.schedule.getId(), 6);
			}
		}
	}
}
