/*
 * Ends the last creation step. Both answers first close the progress dialog. Success then asks for
 * a refresh of the followed list, opens the new topic and finishes this screen. An error only
 * shows a tip.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;

/**
 * Result of creating the topic in SelectTypeOfCreateTopicActivity: the new topic opens and the
 * creation screens close; an error is shown and the form stays.
 */
class TopicCreateCallback implements TopicManager.TopicCallback {
	final SelectTypeOfCreateTopicActivity activity;

	TopicCreateCallback(SelectTypeOfCreateTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(LZTopic topic) {
		activity.showProgressDialog(activity.progressDialog, false);
		// The broadcast goes out before the null check, so the followed list is refreshed even
		// when no topic comes back.
		BroadCastUtil.sendBroadCastRefreshMyFollowFragment(activity);
		if (topic != null) {
			ActivityLauncher.startToCiyuanTopicDetailActivity(activity, topic.getId(), false);
		}
		// Finishing happens with or without a topic, so a null answer just closes this screen
		// without opening anything.
		activity.finish();
	}

	@Override
	public void onErrorResponse(ErrorData error) {
		activity.showProgressDialog(activity.progressDialog, false);
		// Only the first entry of the error list chooses the tip. A null error, a null list or an
		// empty list gets the default tip.
		UIHelper.ToastBadMessage(error == null || error.getErrors() == null || error.getErrors().isEmpty()
				? ErrorCodeTable.DEFAULT_TIPS : ErrorCodeTable.getTipsString(error.getErrors().get(0)));
	}
}
