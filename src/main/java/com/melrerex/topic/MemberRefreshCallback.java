package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.logger.Logger;
import com.melrerex.manager.UserManager;

/**
 * First page of the members in TopicMemberManagerActivity: replaces the list. The cursor of the answer decides whether pull-up stays on.
 */
class MemberRefreshCallback implements UserManager.UserListCallback {
	final TopicMemberManagerActivity activity;

	MemberRefreshCallback(TopicMemberManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(UserData userData) {
		activity.refreshListView.onRefreshComplete();
		if (userData != null) {
			activity.userData = userData;
			activity.members.clear();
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
