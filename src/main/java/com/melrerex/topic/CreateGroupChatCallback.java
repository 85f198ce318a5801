package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;

/**
 * Result of creating a group chat in CreateGroupChatActivity: the new chat opens and this screen
 * closes; an answer without the chat counts as a failure, and an error keeps the form open.
 */
class CreateGroupChatCallback implements NewsManager.CreateGroupCallback {
	final CreateGroupChatActivity activity;

	CreateGroupChatCallback(CreateGroupChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(LZNews news) {
		activity.showProgressDialog(activity.progressDialog, false);
		if (news != null && news.getGroupChatData() != null) {
			BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(activity);
			ActivityLauncher.startToIMActivity(activity, null, news.getGroupChatData().getId(), 30001);
			activity.finish();
		} else {
			UIHelper.ToastBadMessage(R.string.operation_fail);
		}
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
		activity.showProgressDialog(activity.progressDialog, false);
		UIHelper.ToastBadMessage(R.string.operation_fail);
	}
}
