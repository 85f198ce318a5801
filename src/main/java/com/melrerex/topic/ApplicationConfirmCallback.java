package com.melrerex.topic;

import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicApplication;

/**
 * Shows the progress dialog while a request is accepted or rejected, and reloads the first page
 * afterwards so the list shows the server's state.
 */
class ApplicationConfirmCallback implements TopicApplicationItemView.TopicApplicationCallback {
	final ApplicationListActivity activity;

	ApplicationConfirmCallback(ApplicationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onActionStart() {
		activity.progressDialog.show();
	}

	@Override
	public void onActionResult(LZTopic topic, LZTopicApplication application) {
		activity.progressDialog.dismiss();
		activity.requestFirstPage();
	}
}
