package com.melrerex.topic;

import com.melrerex.helper.AlertDialogHelper;

/**
 * The notice TwoStepCreateTopicActivity shows when the name is empty: confirming closes it and leaves the
 * form as it is, so the user can mend it.
 */
class NameEmptyListener implements AlertDialogHelper.DialogCallback {
	final TwoStepCreateTopicActivity activity;

	NameEmptyListener(TwoStepCreateTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPositiveClick() {
	}

	@Override
	public void onNegativeClick() {
	}
}
