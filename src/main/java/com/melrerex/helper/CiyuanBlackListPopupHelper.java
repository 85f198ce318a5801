/*
 * Shows a popup for blocking or unblocking a user. Blocking first asks for confirmation in an
 * AlertDialogHelper, while unblocking calls UserManager at once. Results of both come back through
 * postBlackCallback, which passes them to the blackCallback set by the caller, if any.
 */
package com.melrerex.helper;

import android.content.Context;
import android.view.View;

import com.melrerex.base.data.ErrorData;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.view.CiyuanBlackListPopupView;
import com.melrerex.view.LZPopupWindow;

public class CiyuanBlackListPopupHelper implements CiyuanBlackListPopupView.CiyuanBlackListCallback {
	private View shareView;
	private Context context;
	private LZPopupWindow sharePopupWindow;
	private LZUser user;
	private AlertDialogHelper alertDialogHelper;
	private UserManager.PostBlackCallback blackCallback;

	public CiyuanBlackListPopupHelper(Context context) {
		this.context = context;
	}

	public void showSharePopup(View view, LZUser user) {
		this.shareView = view;
		this.user = user;
		// The popup is built on each call, so its anchor view and its shown blocked state follow
		// the latest call.
		hideSharePopup();
		CiyuanBlackListPopupView sharePopupView = new CiyuanBlackListPopupView(context);
		sharePopupView.setBlackListCallback(this);
		// The user must not be null here, since isBlocked is read from it directly.
		sharePopupView.setBlackNow(this.user.isBlocked());
		sharePopupWindow = new LZPopupWindow(view, sharePopupView);
		sharePopupWindow.showAtLocation();
	}

	public void hideSharePopup() {
		if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
			sharePopupWindow.dismiss();
		}
	}

	@Override
	public void onBlack(boolean isBlackNow) {
		hideSharePopup();
		if(user != null){
			// A true isBlackNow asks to block and needs confirmation; false unblocks without
			// asking.
			if(isBlackNow){
				// The dialog is built once and reused. Its positive click reads the user field
				// when clicked, so it acts on the user from the latest showSharePopup or setUser
				// call.
				if(alertDialogHelper == null){
					alertDialogHelper = new AlertDialogHelper(context, "次元", "拉黑后Ta不能和你聊天和评论，聊天会话也会被删除喔~",0 , new AlertDialogHelper.DialogCallback() {
						
						@Override
						public void onPositiveClick() {
							UserManager.getInstance().addBlacklist(String.valueOf(user.getId()), postBlackCallback);
						}
						
						@Override
						public void onNegativeClick() {
							
						}
					});
					// These texts are set before the first show, so onCreate still applies them.
					alertDialogHelper.setNegativeText("取消");
					alertDialogHelper.setPositiveText("确定");
				}
				alertDialogHelper.show();
			}else{
				UserManager.getInstance().removeBlackList(String.valueOf(user.getId()), postBlackCallback);
			}
		}
	}

	@Override
	public void onCancle() {
		hideSharePopup();
	}

	public LZUser getUser() {
		return user;
	}

	public void setUser(LZUser user) {
		this.user = user;
	}

	
	public UserManager.PostBlackCallback getBlackCallback() {
		return blackCallback;
	}

	public void setBlackCallback(UserManager.PostBlackCallback blackCallback) {
		this.blackCallback = blackCallback;
	}

	/**
	 * Relays server results to the caller's blackCallback; when that is null, the results are
	 * dropped.
	 */
	private UserManager.PostBlackCallback postBlackCallback = new UserManager.PostBlackCallback() {

		@Override
		public void onErrorResponse(ErrorData errorData) {
			if(blackCallback != null){
				blackCallback.onErrorResponse(errorData);
			}
		}

		@Override
		public void onBlackCallback(boolean isBlack) {
			if(blackCallback != null){
				blackCallback.onBlackCallback(isBlack);
			}
		}
	};
}
