package com.melrerex.topic;

import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicManager;
import com.melrerex.util.UIHelper;

/**
 * Result of a change to the core members in CoreMemberEditOrRemoveActivity: the dialog closes and
 * the list is redrawn; a failure is shown.
 */
class CoreMemberSortCallback implements TopicManager.MemberSortCallback {
	final CoreMemberEditOrRemoveActivity activity;

	CoreMemberSortCallback(CoreMemberEditOrRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult() {
		activity.showProgressDialog(activity.progressDialog, false);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(String resultMsg, int errorCode) {
		activity.showProgressDialog(activity.progressDialog, false);
		UIHelper.ToastBadMessage(R.string.operation_fail);
	}
}
