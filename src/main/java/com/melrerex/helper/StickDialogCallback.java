package com.melrerex.helper;

import com.melrerex.manager.NewsManager;

/** The confirm dialog of the post menu: its positive button sticks the post. */
public class StickDialogCallback implements AlertDialogHelper.DialogCallback {

	private final CiyuanNewsOperatePopupHelper helper;

	public StickDialogCallback(CiyuanNewsOperatePopupHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onPositiveClick() {
		NewsManager.getInstance().stickNews(String.valueOf(helper.news.getId()), helper.getStickCallback());
	}

	@Override
	public void onNegativeClick() {
	}
}
