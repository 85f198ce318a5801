package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.util.UIHelper;

/**
 * The name check of TwoStepCreateTopicActivity: a topic found under the entered name means the name
 * is taken; none found lets the creation go on to the type step with the name and the badge.
 */
class CreateTopicCallback implements TopicManager.TopicCallback {
	final TwoStepCreateTopicActivity activity;

	CreateTopicCallback(TwoStepCreateTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(LZTopic topic) {
		activity.showProgressDialog(activity.progressDialog, false);
		UIHelper.ToastBadMessage(R.string.toast_ciyo_has_already_exixt);
	}

	@Override
	public void onErrorResponse(ErrorData error) {
		activity.showProgressDialog(activity.progressDialog, false);
		LZTopic topic = new LZTopic();
		topic.setTitle(activity.topicNameEdit.getText().toString());
		if (activity.photoUri != null) {
			topic.setWaitForUploadIndexPath(activity.photoUri.getPath());
		}
		ActivityLauncher.startToSelectTypeOfCreateTopicActivity(activity, topic);
	}
}
