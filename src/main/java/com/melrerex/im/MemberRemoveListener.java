package com.melrerex.im;

import com.melrerex.widget.popup.PopupRemoveGroupChatMember;

/**
 * The founder's menu: "remove members" puts every row into remove mode, and the title bar's right
 * button becomes "完成", which leaves it.
 */
class MemberRemoveListener implements PopupRemoveGroupChatMember.RemoveGroupChatMemberCallback {

	private final ListGroupChatMemberActivity activity;

	MemberRemoveListener(ListGroupChatMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRemoveMember() {
		activity.removeMode = true;
		activity.memberAdapter.notifyDataSetChanged();
		activity.filteredAdapter.notifyDataSetChanged();
		// 0 clears the icon so the text shows in its place.
		activity.titleBar.setRightButtonDrawable(0);
		activity.titleBar.setRightButtonText("完成");
	}

	@Override
	public void onCancel() {
	}
}
