package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.erciyuan.R;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;

/**
 * Result of leaving the topic shown in CiyuanTopicInfoActivity: on success the topic is marked not
 * followed and the follow bar comes back.
 */
class UnfollowCallback implements BaseManager.OperationCallback {
	final UnfollowClickListener listener;

	UnfollowCallback(UnfollowClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResponse(boolean success) {
		CiyuanTopicInfoActivity activity = listener.activity;
		if (activity.topic == null) {
			return;
		}
		BroadCastUtil.sendBroadCastRefreshMyFollowFragment(activity);
		BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(activity);
		if (success) {
			activity.topic.setFollowed(false);
			activity.updateFollowState();
		}
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
		UIHelper.ToastBadMessage(R.string.operation_fail);
	}
}
