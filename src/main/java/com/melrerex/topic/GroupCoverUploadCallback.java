package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CompressAndUploadFileOperation;
import com.melrerex.util.UIHelper;

/**
 * Upload of the cover of a new group chat in CreateGroupChatActivity: its address becomes the
 * chat's picture and the chat is created; a failed upload creates nothing.
 */
class GroupCoverUploadCallback implements CompressAndUploadFileOperation.UploadCallback {
	final CreateGroupChatActivity activity;

	GroupCoverUploadCallback(CreateGroupChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRotate(int width, int height) {
	}

	@Override
	public void onSuccess(String networkPath, String targetPath) {
		activity.imageUrl = networkPath;
		activity.createGroupChat();
	}

	@Override
	public void onFail(ErrorData errorData) {
		activity.showProgressDialog(activity.progressDialog, false);
		UIHelper.ToastBadMessage(R.string.toast_get_image_failed);
	}

	@Override
	public void onProgress(long currentKb) {
	}
}
