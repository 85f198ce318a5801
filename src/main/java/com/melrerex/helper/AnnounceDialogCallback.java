package com.melrerex.helper;

import com.melrerex.manager.NewsManager;

/** The confirm dialog of the post menu: its positive button announces the post to all members of its topic. */
public class AnnounceDialogCallback implements AlertDialogHelper.DialogCallback {

	private final CiyuanNewsOperatePopupHelper helper;

	public AnnounceDialogCallback(CiyuanNewsOperatePopupHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onPositiveClick() {
		NewsManager.getInstance().announceNews(String.valueOf(helper.news.getId()), helper.getAnnounceCallback());
	}

	@Override
	public void onNegativeClick() {
	}
}
