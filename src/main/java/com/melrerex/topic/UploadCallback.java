package com.melrerex.topic;

import android.net.Uri;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CompressAndUploadFileOperation;
import com.melrerex.util.UIHelper;

/**
 * Upload of the new topic's badge in SelectTypeOfCreateTopicActivity: once the picture is on the
 * server its address becomes the topic's index URL and the topic is created; a failed upload closes
 * the dialog and creates nothing.
 */
class UploadCallback implements CompressAndUploadFileOperation.UploadCallback {
	final SelectTypeOfCreateTopicActivity activity;
	final Uri uri;

	UploadCallback(SelectTypeOfCreateTopicActivity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	@Override
	public void onRotate(int width, int height) {
	}

	@Override
	public void onSuccess(String networkPath, String targetPath) {
		activity.topic.setIndexUrl(networkPath);
		activity.submitTopic();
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
