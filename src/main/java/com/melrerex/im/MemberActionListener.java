package com.melrerex.im;

import android.view.View;

import com.melrerex.base.bean.LZUser;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.user.UserItemView;

/**
 * The remove button of a group chat member: after a confirmation the member is kicked from the
 * group, and the answer goes to the screen's newsCallback.
 */
class MemberActionListener implements UserItemView.UserItemActionListener {

	private final ListGroupChatMemberActivity activity;

	MemberActionListener(ListGroupChatMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRemoveMember(View view, final LZUser user) {
		AlertDialogHelper alertDialogHelper = new AlertDialogHelper(activity, activity.getResources().getString(R.string.app_name),
				"是否删除群聊成员", 0, new AlertDialogHelper.DialogCallback() {
					@Override
					public void onPositiveClick() {
						activity.showProgressDialog(activity.progressDialog, true);
						// Remembered before the request: the answer drops this user from both
						// lists, and finish() then asks for the group info to be refreshed.
						activity.selectedMember = user;
						NewsManager.getInstance().kickGroupMember(String.valueOf(activity.groupId), String.valueOf(user.getId()),
								(NewsManager.BooleanResultCallback) activity.newsCallback);
					}

					@Override
					public void onNegativeClick() {
					}
				});
		alertDialogHelper.setNegativeText("取消");
		alertDialogHelper.setPositiveText("确定");
		alertDialogHelper.show();
	}
}
