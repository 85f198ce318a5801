package com.melrerex.helper;

import com.melrerex.manager.NewsManager;

/** The confirm dialog of the post menu: its positive button unsticks the post. */
public class UnstickDialogCallback implements AlertDialogHelper.DialogCallback {

	private final CiyuanNewsOperatePopupHelper helper;

	public UnstickDialogCallback(CiyuanNewsOperatePopupHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onPositiveClick() {
		NewsManager.getInstance().unstickNews(String.valueOf(helper.news.getId()), helper.getStickCallback());
	}

	@Override
	public void onNegativeClick() {
	}
}
