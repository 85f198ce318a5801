package com.melrerex.widget.popup.callback;

/**
 * The targets of the picture share popup (widget.popup.PopupPictureShare).
 */
public interface PictureShareCallback {
	void onShareToFriend();

	void onShareToWechat();

	void onShareToQq();
}
