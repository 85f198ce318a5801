package com.melrerex.widget.popup.callback;

/**
 * The share targets of a post's share sheet (widget.popup.PopupNewsShare).
 */
public interface ShareCallback {
	void onShareInCiyuan();

	void onShareQq();

	void onShareQzone();

	void onShareWechat();

	void onShareWechatCircle();

	void onShareWeibo();

	void onCopyLink();

	void onShareContacts();
}
