package com.melrerex.topic;

import android.view.View;

import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.manager.TopicManager;
import com.melrerex.user.UserItemView;

/**
 * The remove button of a core member in CoreMemberEditOrRemoveActivity: the user stops being a
 * core member on the server and leaves the list; the activity's memberCallback closes the dialog.
 */
class RemoveCoreMemberListener implements UserItemView.UserItemActionListener {
	final CoreMemberEditOrRemoveActivity activity;

	RemoveCoreMemberListener(CoreMemberEditOrRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRemoveMember(View view, final LZUser user) {
		activity.showProgressDialog(activity.progressDialog, true);
		TopicManager.getInstance().removeCoreMember(String.valueOf(activity.topic.getId()), String.valueOf(user.getId()),
				new TopicManager.TopicMemberCallback() {
					@Override
					public void onResponse(boolean result) {
						if (result) {
							for (int i = 0; i < activity.members.size(); i++) {
								if (activity.members.get(i).getId() == user.getId()) {
									activity.members.remove(i);
									break;
								}
							}
							activity.memberCallback.onResult();
						} else {
							activity.memberCallback.onError("", 0);
						}
					}

					@Override
					public void onErrorResponse(ErrorData error) {
						activity.memberCallback.onError(error == null ? "" : error.getErrorMsg(), 0);
					}
				});
	}
}
