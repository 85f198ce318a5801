package com.melrerex.widget.popup.callback;

/**
 * The operations offered under a post's share sheet (widget.popup.PopupNewsShare).
 */
public interface OperateCallback {
	void onReport();

	void onDelete();

	void onCollect();

	/** isSticky: whether the post is pinned now (so the choice unpins it). */
	void onStick(boolean isSticky);

	void onAnnounce();
}
