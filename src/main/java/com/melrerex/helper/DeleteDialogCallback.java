/*
 * On the positive button, deletes the post held by the given operate popup helper and toasts the
 * outcome; the negative button does nothing.
 */
package com.melrerex.helper;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.NewsManager;
import com.melrerex.util.UIHelper;

/** The confirm dialog of the post menu: its positive button deletes the post. */
public class DeleteDialogCallback implements AlertDialogHelper.DialogCallback {

	private final CiyuanNewsOperatePopupHelper helper;

	public DeleteDialogCallback(CiyuanNewsOperatePopupHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onPositiveClick() {
		// helper.news is read at the click, not at construction, so the post deleted is the one
		// the helper holds at that moment.
		NewsManager.getInstance().deleteNews(helper.news.getId(), new BaseManager.OperationCallback() {
			@Override
			public void onResponse(boolean isSuccess) {
				if (isSuccess) {
					UIHelper.ToastGoodMessage(R.string.toast_delete_success);
				} else {
					UIHelper.ToastBadMessage(R.string.toast_delete_failed);
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				// A request error shows the same failure toast as a false answer.
				UIHelper.ToastBadMessage(R.string.toast_delete_failed);
			}
		});
	}

	@Override
	public void onNegativeClick() {
	}
}
