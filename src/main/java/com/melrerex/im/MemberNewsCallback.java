/*
 * Handles the answer to kicking a group chat member for ListGroupChatMemberActivity. It closes the
 * progress dialog, then either removes activity.selectedMember from the full and the filtered
 * lists and refreshes both adapters, or shows a failure toast.
 */
package com.melrerex.im;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.manager.NewsManager;
import com.melrerex.util.ListUtil;
import com.melrerex.util.UIHelper;

/**
 * The answer to removing a group chat member: on success the member leaves both lists.
 */
class MemberNewsCallback implements NewsManager.NewsCallback, NewsManager.BooleanResultCallback {

	private final ListGroupChatMemberActivity activity;

	MemberNewsCallback(ListGroupChatMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(boolean result) {
		// The dialog is closed on every answer, whatever the result.
		activity.showProgressDialog(activity.progressDialog, false);
		if (result) {
			// selectedMember is set before the request is sent, so it names the member this answer
			// is about.
			ListUtil.removeUserFromList(activity.selectedMember, activity.members);
			ListUtil.removeUserFromList(activity.selectedMember, activity.filteredMembers);
			activity.memberAdapter.notifyDataSetChanged();
			activity.filteredAdapter.notifyDataSetChanged();
		} else {
			UIHelper.ToastBadMessage("操作失败");
		}
	}

	@Override
	public void onErrorResponse(ErrorData error) {
		activity.showProgressDialog(activity.progressDialog, false);
		// Only the first error entry becomes the toast.
		UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
	}
}
