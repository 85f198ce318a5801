/*
 * Does for a Weibo authorization what QqLoginListener does for QQ, and also sends the account's
 * description taken from the platform's raw data map. Success, error and cancel end in the same
 * shared ThirdPartySignedIn handling and toasts.
 */
package com.melrerex.login;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.util.UIHelper;

import java.util.HashMap;

/**
 * Weibo's answer to the login screen's sign-in: the Weibo account signs in to the app, as
 * QqLoginListener does for QQ.
 */
public class WeiboLoginListener implements PlatformActionListener {

	private final LoginAndRegisterActivity activity;

	public WeiboLoginListener(LoginAndRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
		String uid = platform.getDb().getUserId();
		String token = platform.getDb().getToken();
		String name = platform.getDb().getUserName();
		String sex = platform.getDb().getUserGender();
		String faceUrl = platform.getDb().getUserIcon();
		// The data map may be null or may lack the key; both give an empty description. A value
		// that is not a string is sent through toString.
		Object description = data == null ? null : data.get("description");
		// Same mapping as QQ: only "m" is male.
		String gender = "m".equals(sex) ? "male" : "female";
		UserManager.getInstance().signInByWeibo(TextUtils.isEmpty(faceUrl) ? "" : faceUrl, gender,
				description == null ? "" : description.toString(), TextUtils.isEmpty(name) ? "" : name, uid, token,
				new QqLoginListener.ThirdPartySignedIn(activity));
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		QqLoginListener.ThirdPartySignedIn.failed(activity);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Posts to the UI thread, as the QQ cancel path does, so the dialog and toast are touched
		// on the main thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showProgressDialog(activity.progressDialog, false);
				UIHelper.ToastBadMessage(R.string.toast_cancel_login_by_user);
			}
		});
	}
}
