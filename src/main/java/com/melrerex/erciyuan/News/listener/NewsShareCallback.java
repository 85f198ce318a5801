package com.melrerex.erciyuan.News.listener;

/**
 * The targets of the bottom share panel (BottomNewsSharePop): one call per button.
 */
public interface NewsShareCallback {

	void onShareInApp();

	void onShareToQq();

	void onShareToQzone();

	void onShareToWechat();

	void onShareToWechatCircle();

	void onShareToWeibo();

	void onCopyLink();

	void onShareMore();
}
