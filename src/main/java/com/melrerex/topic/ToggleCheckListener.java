package com.melrerex.topic;

import android.widget.CompoundButton;

/**
 * The approval switch of SelectTypeOfCreateTopicActivity: the line beside it says whether joining
 * the new topic will need the creator's consent.
 */
class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SelectTypeOfCreateTopicActivity activity;

	ToggleCheckListener(SelectTypeOfCreateTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.applyResultView.setText(isChecked ? "加入次元需要你同意" : "加入次元不需要你同意");
	}
}
