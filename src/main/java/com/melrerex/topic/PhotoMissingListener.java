package com.melrerex.topic;

import com.melrerex.helper.AlertDialogHelper;

/**
 * The notice TwoStepCreateTopicActivity shows when no badge is chosen: confirming closes it and leaves the
 * form as it is, so the user can mend it.
 */
class PhotoMissingListener implements AlertDialogHelper.DialogCallback {
	final TwoStepCreateTopicActivity activity;

	PhotoMissingListener(TwoStepCreateTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPositiveClick() {
	}

	@Override
	public void onNegativeClick() {
	}
}
