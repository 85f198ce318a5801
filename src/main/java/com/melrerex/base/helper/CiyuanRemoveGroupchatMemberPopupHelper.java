package com.melrerex.base.helper;

import android.app.Activity;

import com.melrerex.widget.popup.PopupRemoveGroupChatMember;

/**
 * Wraps the remove-member popup. It always closes the popup itself before passing the event on.
 */
public class CiyuanRemoveGroupchatMemberPopupHelper {
	private PopupRemoveGroupChatMember popupRemoveGroupChatMember;
	private Activity context;
	/**
	 * Reads the outer listener when an event fires, so setting it after the popup is built still
	 * takes effect.
	 */
	private PopupRemoveGroupChatMember.GroupchatMemberManagerListener groupchatMemberManagerListener = new PopupRemoveGroupChatMember.GroupchatMemberManagerListener() {
		@Override
		public void onDelete() {
			hidePopup();
			// The outer listener may be null. Then delete only closes the popup.
			if (groupchatMemberManagerListenerOutter != null) {
				groupchatMemberManagerListenerOutter.onDelete();
			}
		}

		// Cancel is not forwarded to the outer listener.
		@Override
		public void onCancle() {
			hidePopup();
		}
	};
	private PopupRemoveGroupChatMember.GroupchatMemberManagerListener groupchatMemberManagerListenerOutter;

	public CiyuanRemoveGroupchatMemberPopupHelper(Activity _context) {
		context = _context;
	}

	public void showRemoveGroupchatMemberPopup() {
		if (popupRemoveGroupChatMember == null) {
			popupRemoveGroupChatMember = new PopupRemoveGroupChatMember(context);
			popupRemoveGroupChatMember.setGroupchatMemberManagerListener(groupchatMemberManagerListener);
		}

		popupRemoveGroupChatMember.showPopupWindow();
	}

	public void hidePopup() {
		if (popupRemoveGroupChatMember != null && popupRemoveGroupChatMember.isShowing()) {
			popupRemoveGroupChatMember.dismiss();
		}
	}

	public PopupRemoveGroupChatMember.GroupchatMemberManagerListener getGroupchatMemberManagerListenerOutter() {
		return groupchatMemberManagerListenerOutter;
	}

	public void setGroupchatMemberManagerListenerOutter(PopupRemoveGroupChatMember.GroupchatMemberManagerListener groupchatMemberManagerListenerOutter) {
		this.groupchatMemberManagerListenerOutter = groupchatMemberManagerListenerOutter;
	}
}
