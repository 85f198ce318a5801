/*
 * Owns one lazily created PopupMemberManagement and shows it in either the manager/core-member
 * layout or the plain one, reapplying the layout on every show. The callback must be set before
 * the first showSharePopup, because it is handed over only when the popup is built, so a later
 * setMemberManagementCallback does not reach an existing popup.
 */
package com.melrerex.base.helper;

import android.app.Activity;

import com.melrerex.widget.popup.PopupMemberManagement;

public class CiyuanMemberManagementPopHelper {
	private PopupMemberManagement popupMemberManagement;
	private Activity context;
	private PopupMemberManagement.MemberManagementCallback memberManagementCallback;

	public CiyuanMemberManagementPopHelper(Activity _context) {
		context = _context;
	}

	public void showSharePopup(boolean isManagerOrCoreMember) {
		if (popupMemberManagement == null) {
			popupMemberManagement = new PopupMemberManagement(context);
			popupMemberManagement.setMemberManagementCallback(memberManagementCallback);
		}
		popupMemberManagement.setManagerOrCoreMemberLayout(isManagerOrCoreMember);
		popupMemberManagement.showPopupWindow();
	}

	public PopupMemberManagement.MemberManagementCallback getMemberManagementCallback() {
		return memberManagementCallback;
	}

	public void setMemberManagementCallback(PopupMemberManagement.MemberManagementCallback memberManagementCallback) {
		this.memberManagementCallback = memberManagementCallback;
	}

	public void hideSharePopup() {
		if (popupMemberManagement != null && popupMemberManagement.isShowing()) {
			popupMemberManagement.dismiss();
		}
	}
}
