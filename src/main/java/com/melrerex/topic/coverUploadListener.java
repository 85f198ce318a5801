package com.melrerex.topic;

import android.net.Uri;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CompressAndUploadFileOperation;
import com.melrerex.util.UIHelper;

/**
 * Upload of the new cover in CiyuanTopicEditActivity: once the picture is on the server its address
 * becomes the topic's index URL and the topic is saved; a failed upload closes the dialog and
 * leaves the screen open.
 */
class coverUploadListener implements CompressAndUploadFileOperation.UploadCallback {
	final CiyuanTopicEditActivity activity;
	final Uri uri;

	coverUploadListener(CiyuanTopicEditActivity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	@Override
	public void onRotate(int width, int height) {
	}

	@Override
	public void onSuccess(String networkPath, String targetPath) {
		activity.topic.setIndexUrl(networkPath);
		activity.saveTopic();
	}

	@Override
	public void onFail(ErrorData errorData) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		UIHelper.ToastBadMessage(R.string.toast_get_image_failed);
	}

	@Override
	public void onProgress(long currentKb) {
	}
}
