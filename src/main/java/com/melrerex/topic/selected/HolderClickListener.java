package com.melrerex.topic.selected;

import android.view.View;

import com.melrerex.base.activity.ActivityLauncher;

/**
 * Sends a click to the holder's clickDelegate when one is set; otherwise it opens the
 * certification topics screen using the holder's context.
 */
class HolderClickListener implements View.OnClickListener {
	CertificationCiyuanHolder holder;

	@Override
	public void onClick(View view) {
		if (holder.clickDelegate != null) {
			holder.clickDelegate.onClick(view);
		} else {
			ActivityLauncher.startToCertificationTopicsActivity(holder.context);
		}
	}
}
