/*
 * Handles the next page of join requests. The pull animation ends first on both success and error.
 * With data, the stored applicationData is kept but its next cursor advances to the response's,
 * new rows are appended after the old ones, and the activity updates its refresh mode. Null data
 * or an error leave the list as it was.
 */
package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.logger.Logger;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopicApplicationData;

/**
 * Next page of ApplicationListActivity's join requests: advances the cursor and appends.
 */
class ApplicationLoadMoreCallback implements TopicManager.TopicApplicationCallback {
	final ApplicationListActivity activity;

	ApplicationLoadMoreCallback(ApplicationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(LZTopicApplicationData data) {
		activity.pullToRefreshListView.onRefreshComplete();
		if (data != null) {
			// Only the cursor is copied; other fields of the stored data stay as the first page
			// set them.
			activity.applicationData.setNextCursor(data.getNextCursor());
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
