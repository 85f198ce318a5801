package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.logger.Logger;
import com.melrerex.manager.UserManager;

/**
 * Next page of the members in TopicMemberManagerActivity: appended to the list. The cursor of the answer decides whether pull-up stays on.
 */
class MemberLoadMoreCallback implements UserManager.UserListCallback {
	final TopicMemberManagerActivity activity;

	MemberLoadMoreCallback(TopicMemberManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(UserData userData) {
		activity.refreshListView.onRefreshComplete();
		if (userData != null) {
			activity.userData = userData;
			if (userData.getUserList() != null) {
				activity.members.addAll(userData.getUserList());
			}
			activity.adapter.notifyDataSetChanged();
			activity.updateRefreshMode();
		}
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
		activity.refreshListView.onRefreshComplete();
		Logger.getInstance().error(errorData);
	}
}
