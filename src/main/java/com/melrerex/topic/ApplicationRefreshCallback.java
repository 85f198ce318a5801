/*
 * Handles the first page of join requests. The pull animation ends first on both success and
 * error. With data, the response replaces the stored data and rows, the adapter redraws and the
 * activity updates its refresh mode; null data or an error change nothing.
 */
package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.logger.Logger;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopicApplicationData;

/**
 * First page of ApplicationListActivity's join requests: replaces the stored data and the list.
 */
class ApplicationRefreshCallback implements TopicManager.TopicApplicationCallback {
	final ApplicationListActivity activity;

	ApplicationRefreshCallback(ApplicationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(LZTopicApplicationData data) {
		activity.pullToRefreshListView.onRefreshComplete();
		if (data != null) {
			// The whole response becomes the stored data, so its cursor is where the next
			// load-more starts.
			activity.applicationData = data;
			// Cleared before adding, so rows from pages loaded earlier are dropped; null
			// applications leave the list empty.
			activity.applications.clear();
			if (data.getApplications() != null) {
				activity.applications.addAll(data.getApplications());
			}
			activity.adapter.notifyDataSetChanged();
			activity.updateRefreshMode();
		}
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
		activity.pullToRefreshListView.onRefreshComplete();
		Logger.getInstance().error(errorData);
	}
}
