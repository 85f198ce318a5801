package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.util.UIHelper;

/**
 * The detail of CiyuanTopicInfoActivity's topic: replaces the shown topic and redraws the page;
 * the progress dialog closes either way.
 */
class TopicInfoCallback implements TopicManager.GetLZTopicCallback {
	final CiyuanTopicInfoActivity activity;

	TopicInfoCallback(CiyuanTopicInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(LZTopic topic) {
		activity.showProgressDialog(activity.progressDialog, false);
		if (topic != null) {
			activity.topic = topic;
			activity.fillTopicInfo();
		}
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
		activity.showProgressDialog(activity.progressDialog, false);
		UIHelper.ToastBadMessage(R.string.getinfo_fail);
	}
}
