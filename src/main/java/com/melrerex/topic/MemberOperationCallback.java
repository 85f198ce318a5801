package com.melrerex.topic;

import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicManager;
import com.melrerex.util.UIHelper;

/**
 * Result of removing a member in TopicMemberManagerActivity: the member leaves the list on
 * success; a failure is shown and the list stays.
 */
class MemberOperationCallback implements TopicManager.MemberSortCallback {
	final TopicMemberManagerActivity activity;

	MemberOperationCallback(TopicMemberManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult() {
		activity.removeMember(activity.members, activity.user);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(String resultMsg, int errorCode) {
		UIHelper.ToastBadMessage(R.string.operation_fail);
	}
}
