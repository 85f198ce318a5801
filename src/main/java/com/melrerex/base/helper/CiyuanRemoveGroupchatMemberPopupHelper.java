/*
 * Lazily builds one PopupRemoveGroupChatMember and wires it to an internal callback. That callback
 * always closes the popup first and, on remove, forwards to the outer callback set through
 * setGroupchatMemberManagerListenerOutter; cancel is not forwarded. The outer callback is read at
 * tap time, so it can be set or replaced after the popup exists.
 */
package com.melrerex.base.helper;

import android.app.Activity;

import com.melrerex.widget.popup.PopupRemoveGroupChatMember;

public class CiyuanRemoveGroupchatMemberPopupHelper {
	private PopupRemoveGroupChatMember popupRemoveGroupChatMember;
	private Activity context;
	private PopupRemoveGroupChatMember.RemoveGroupChatMemberCallback groupchatMemberManagerListener = new PopupRemoveGroupChatMember.RemoveGroupChatMemberCallback() {
		@Override
		public void onRemoveMember() {
			hidePopup();
			// With no outer callback, remove only closes the popup.
			if (groupchatMemberManagerListenerOutter != null) {
				groupchatMemberManagerListenerOutter.onRemoveMember();
			}
		}

		@Override
		public void onCancel() {
			hidePopup();
		}
	};
	private PopupRemoveGroupChatMember.RemoveGroupChatMemberCallback groupchatMemberManagerListenerOutter;

	public CiyuanRemoveGroupchatMemberPopupHelper(Activity _context) {
		context = _context;
	}

	public void showRemoveGroupchatMemberPopup() {
		if (popupRemoveGroupChatMember == null) {
			popupRemoveGroupChatMember = new PopupRemoveGroupChatMember(context);
			popupRemoveGroupChatMember.setRemoveMemberCallback(groupchatMemberManagerListener);
		}

		popupRemoveGroupChatMember.showPopupWindow();
	}

	public void hidePopup() {
		if (popupRemoveGroupChatMember != null && popupRemoveGroupChatMember.isShowing()) {
			popupRemoveGroupChatMember.dismiss();
		}
	}

	public PopupRemoveGroupChatMember.RemoveGroupChatMemberCallback getGroupchatMemberManagerListenerOutter() {
		return groupchatMemberManagerListenerOutter;
	}

	public void setGroupchatMemberManagerListenerOutter(PopupRemoveGroupChatMember.RemoveGroupChatMemberCallback groupchatMemberManagerListenerOutter) {
		this.groupchatMemberManagerListenerOutter = groupchatMemberManagerListenerOutter;
	}
}
