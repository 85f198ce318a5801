package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.manager.TopicManager;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;

/**
 * The "leave the topic" confirmation of CiyuanTopicEditActivity: confirming leaves the topic on the
 * server; then the screens of this topic are told to close and this one closes.
 */
class exitConfirmListener implements AlertDialogHelper.DialogCallback {
	final CiyuanTopicEditActivity activity;

	exitConfirmListener(CiyuanTopicEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPositiveClick() {
		if (activity.topic == null) {
			return;
		}
		final long tid = activity.topic.getId();
		TopicManager.getInstance().unfollowTopic(tid, new BaseManager.OperationCallback() {
			@Override
			public void onResponse(boolean success) {
				if (success) {
					activity.topic.setFollowed(false);
					BroadCastUtil.sendBroadCastRefreshMyFollowFragment(activity);
					BroadCastUtil.sendBroadCaseCloseActivityForQuiteTopic(activity, tid);
					activity.finish();
				} else {
					UIHelper.ToastBadMessage(R.string.operation_fail);
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				UIHelper.ToastBadMessage(R.string.operation_fail);
			}
		});
	}

	@Override
	public void onNegativeClick() {
	}
}
