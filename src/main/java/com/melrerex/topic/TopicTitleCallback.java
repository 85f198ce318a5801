package com.melrerex.topic;

import android.app.Activity;
import android.content.Intent;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicManager;
import com.melrerex.util.UIHelper;

/**
 * Result of adding or changing a member's title in SetUserTopicTitleActivity: on success the user,
 * with the title as it was entered, goes back to the caller under "setTopicTitleUser".
 */
class TopicTitleCallback implements TopicManager.CreateCallback {
	final SetUserTopicTitleActivity activity;

	TopicTitleCallback(SetUserTopicTitleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean success) {
		activity.showProgressDialog(activity.progressDialog, false);
		if (success) {
			activity.user.setTopicTitle(activity.enteredTitle);
			Intent intent = new Intent();
			intent.putExtra("setTopicTitleUser", activity.user);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else {
			UIHelper.ToastBadMessage(R.string.operation_fail);
		}
	}

	@Override
	public void onError(ErrorData errorData) {
		activity.showProgressDialog(activity.progressDialog, false);
		UIHelper.ToastBadMessage(R.string.operation_fail);
	}
}
