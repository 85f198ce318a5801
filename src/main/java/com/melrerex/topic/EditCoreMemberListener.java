package com.melrerex.topic;

import android.view.View;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserItemView;

/**
 * The edit button of a core member in CoreMemberEditOrRemoveActivity: opens the title screen to
 * change the member's title (type 1); the new title comes back under request code 10.
 */
class EditCoreMemberListener implements UserItemView.UserItemEditListener {
	final CoreMemberEditOrRemoveActivity activity;

	EditCoreMemberListener(CoreMemberEditOrRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEditMember(View view, LZUser user) {
		ActivityLauncher.startToSetUserTopicTitleActivityWithResult(activity, user, activity.topic, 1, 10);
	}
}
