package com.melrerex.topic;

import android.view.View;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserItemView;

/**
 * A member picked in AddCoreMemberActivity: opens the title screen to give the new core member a
 * title (type 0, add); the user comes back under request code 0.
 */
class CoreMemberSelectListener implements UserItemView.UserItemClickListener {
	final AddCoreMemberActivity activity;

	CoreMemberSelectListener(AddCoreMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUserItemClick(View view, LZUser user) {
		ActivityLauncher.startToSetUserTopicTitleActivityWithResult(activity, user, activity.getTopic(), 0, 0);
	}
}
