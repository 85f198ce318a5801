/*
 * Handles the three outcomes of a QQ authorization. Completion reads the account from the
 * platform's store and calls UserManager's QQ sign-in; error and cancel hide the progress dialog
 * and show a toast. The nested ThirdPartySignedIn is shared with the Weibo and WeChat paths. On
 * success it stores the login user on the activity and sends it either to profile setup or out of
 * the login.
 */
package com.melrerex.login;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.util.UIHelper;

import java.util.HashMap;

/**
 * QQ's answer to the login screen's sign-in: the QQ account signs in to the app; a new account
 * goes on to the profile steps, a known one leaves the login.
 */
public class QqLoginListener implements PlatformActionListener {

	private final LoginAndRegisterActivity activity;

	public QqLoginListener(LoginAndRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
		String openId = platform.getDb().getUserId();
		String token = platform.getDb().getToken();
		String name = platform.getDb().getUserName();
		String sex = platform.getDb().getUserGender();
		String faceUrl = platform.getDb().getUserIcon();
		// Only "m" maps to male; "f", an empty gender or a missing one all become female.
		String gender = "m".equals(sex) ? "male" : "female";
		// A missing avatar or name is sent as an empty string; openId and token are passed as
		// read.
		UserManager.getInstance().signInByQQ(TextUtils.isEmpty(faceUrl) ? "" : faceUrl, gender,
				TextUtils.isEmpty(name) ? "" : name, openId, token, new ThirdPartySignedIn(activity));
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		ThirdPartySignedIn.failed(activity);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// runOnUiThread keeps the dialog and toast on the main thread, whichever thread the
		// platform calls from.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showProgressDialog(activity.progressDialog, false);
				UIHelper.ToastBadMessage(R.string.toast_cancel_login_by_user);
			}
		});
	}

	/** The app's answer to a social sign-in of the login screen. */
	static class ThirdPartySignedIn implements UserManager.PlatformSigninCallback {

		private final LoginAndRegisterActivity activity;

		ThirdPartySignedIn(LoginAndRegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(ErrorData error, LZLoginUser loginUser, HashMap<String, String> infomation) {
			// The dialog is hidden first on every outcome. That includes an error with a null or
			// empty list, which then shows no toast at all.
			activity.showProgressDialog(activity.progressDialog, false);
			if (error == null && loginUser != null) {
				activity.loginUser = loginUser;
				// As in the phone login, a missing user or an empty nickname marks an unfinished
				// profile.
				if (loginUser.getUser() == null || TextUtils.isEmpty(loginUser.getUser().getNickName())) {
					activity.switchToProfileSetup();
				} else {
					activity.exitAfterLogin();
				}
			} else if (error != null && error.getErrors() != null && !error.getErrors().isEmpty()) {
				UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
			}
		}

		/** The platform refused the sign-in. */
		static void failed(final LoginAndRegisterActivity activity) {
			// Used by the error paths of all three platforms, and called from a worker thread by
			// WechatLoginThread, so it always posts to the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showProgressDialog(activity.progressDialog, false);
					UIHelper.ToastBadMessage(R.string.toast_third_party_login_failed);
				}
			});
		}
	}
}
