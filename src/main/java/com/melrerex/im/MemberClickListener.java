package com.melrerex.im;

import android.view.View;

import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserItemView;
import com.melrerex.util.InfoCardOpenHelper;

/**
 * A tap on a group chat member opens that user's card.
 */
class MemberClickListener implements UserItemView.UserItemClickListener {

	private final ListGroupChatMemberActivity activity;

	MemberClickListener(ListGroupChatMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUserItemClick(View view, LZUser user) {
		InfoCardOpenHelper.openUserCard(activity, user.getId());
	}
}
