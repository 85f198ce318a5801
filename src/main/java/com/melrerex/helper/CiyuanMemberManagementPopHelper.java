/*
 * Shows the member management popup, built once on the activity, and shows or hides its manager
 * section on each call. The callback is handed to the popup only when the popup is built, so
 * setMemberManagementCallback must be called before the first show. Later changes to the callback
 * do not reach the popup.
 */
package com.melrerex.helper;

import android.app.Activity;

import com.melrerex.widget.popup.PopupMemberManagement;

public class CiyuanMemberManagementPopHelper {

	private PopupMemberManagement popup;
	private Activity activity;
	private PopupMemberManagement.MemberManagementCallback callback;

	public CiyuanMemberManagementPopHelper(Activity activity) {
		super();
		this.activity = activity;
	}

	public void show(boolean isManagerMode) {
		if (popup == null) {
			popup = new PopupMemberManagement(activity);
			popup.setMemberManagementCallback(callback);
		}
		popup.setManagerSectionVisible(isManagerMode);
		popup.showPopupWindow();
	}

	public PopupMemberManagement.MemberManagementCallback getMemberManagementCallback() {
		return callback;
	}

	public void setMemberManagementCallback(PopupMemberManagement.MemberManagementCallback callback) {
		this.callback = callback;
	}

	public void dismissPopup() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

}
