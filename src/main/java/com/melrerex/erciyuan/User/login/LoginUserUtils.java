/*
 * Decides whether a signed-in user may go on, based on the server's answer about their account. A
 * user who is not signed in is sent straight to the login screen. Otherwise the stored token is
 * checked with the server and the result is passed to the caller through IsQualificationsCallback.
 * Error code 20009 also shows a tips popup that can lead to the phone-binding flow.
 */
package com.melrerex.erciyuan.User.login;

import android.app.Activity;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.tool.ToolUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录时判定用户是否已绑定手机号的工具方法
 */
public class LoginUserUtils {
	/**
	 * The callback may fire once with true, once with false, or not at all: not when logged out,
	 * not when the reply does not parse as true, and not for error codes other than those checked
	 * below.
	 */
	public static void isUserBinding(final Activity context, final IsQualificationsCallback isQualificationsCallback) {

		if (ToolUtil.isAlreadyLogin()) {
			// An empty string is sent if no token is stored.
			LoginNetLoadData.onTryCreate(AppSettings.loadStringPreferenceByKey("access_token", ""), new LoginNetLoadData.TryCreateCallback() {

				@Override
				public void onResponse(String exist) {
					// parseBoolean is true only for "true" in any letter case; any other text, or
					// null, gives false and the caller is never called back.
					boolean isExist = Boolean.parseBoolean(exist);
					if (isExist) {
						isQualificationsCallback.Response(true);
					}
				}

				@Override
				public void onErrorResponse(ErrorData error) {
					// Reads the code of the first error only, so the error list must not be empty.
					int code = error.getErrors().get(0).getCode();
					if (code == 20009) {
						isQualificationsCallback.Response(false);
						// A one-element array lets the anonymous callback refer to the helper,
						// which does not exist yet when the callback is built.
						final LoginTipsHelper[] tipsHelper = new LoginTipsHelper[1];
						tipsHelper[0] = new LoginTipsHelper(context, new LoginTipsHelper.isTipsCallback() {

							@Override
							public void isRegister() {
								tipsHelper[0].dismiss();

							}

							@Override
							public void isLogin() {
								MobclickAgent.onEvent(context, "add_phone_start");
								ActivityLauncher.startToLoginAndRegisterActivity(context, true, -1, true);
							}
						});
						tipsHelper[0].showPopup();
					} else if (code == 10001 || code == 10003 || code == 10103) {
						isQualificationsCallback.Response(true);
					}
				}
			});

		} else {
			ActivityLauncher.startToLoginAndRegisterActivity(context, true, -1, false);
		}
	}

	/**
	 * Receives the outcome of isUserBinding; true lets the caller go on.
	 */
	public interface IsQualificationsCallback {
		void Response(boolean isbinding);
	}
}
