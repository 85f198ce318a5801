package com.melrerex.topic;

import com.melrerex.base.bean.LZUser;
import com.melrerex.manager.TopicManager;
import com.melrerex.view.SearchUserItemView;

/**
 * The remove button of a member row in TopicMemberManagerActivity's manage mode: the member is
 * removed from the topic on the server; MemberOperationCallback takes the answer.
 */
class MemberItemListener implements SearchUserItemView.KickoutMemberCallback {
	final TopicMemberManagerActivity activity;

	MemberItemListener(TopicMemberManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onKickoutMember(final LZUser user) {
		// Each request's reply removes its own target, even when another tap came in between.
		TopicManager.getInstance().removeMember(activity.topic.getId(), user.getId(), new MemberOperationCallback(activity) {
			@Override
			public void onResult() {
				activity.user = user;
				super.onResult();
			}
		});
	}
}
