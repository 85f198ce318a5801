package com.melrerex.topic;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;

/**
 * What the follow bar of CiyuanTopicInfoActivity does once the login is checked: nothing without a
 * login or a topic; a topic that takes members by request opens the request screen; any other is
 * followed, and the page shows the new state.
 */
class LoginCheckCallback implements UserManager.CheckLoginCallback {
	final FollowClickListener listener;

	LoginCheckCallback(FollowClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckLogin(boolean isLogin) {
		final CiyuanTopicInfoActivity activity = listener.activity;
		if (!isLogin || activity.topic == null) {
			return;
		}
		if (activity.topic.isApplyToFollow()) {
			LZUser user = UserManager.getInstance().getCurrentUser();
			ActivityLauncher.startToApplyToFollowTopicActivity(activity, activity.topic, user);
			return;
		}
		TopicManager.getInstance().followTopic(activity.topic.getId(), new BaseManager.OperationCallback() {
			@Override
			public void onResponse(boolean isFollowed) {
				if (activity.topic == null) {
					return;
				}
				BroadCastUtil.sendBroadCastRefreshMyFollowFragment(activity);
				BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(activity);
				activity.topic.setFollowed(isFollowed);
				if (isFollowed) {
					activity.updateFollowState();
					UIHelper.ToastGoodMessage(R.string.toast_join_ciyo_success);
				} else {
					UIHelper.ToastBadMessage(R.string.toast_join_ciyo_failed);
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				UIHelper.ToastBadMessage(R.string.operation_fail);
			}
		});
	}
}
