/*
 * Runs two blocking HTTP GETs in order: the authorization code is traded for an access token and
 * openid, which the second call needs in order to fetch the WeChat profile. Nickname, gender and
 * avatar are then handed, on the UI thread, to UserManager's WeChat sign-in, whose result goes
 * through the shared ThirdPartySignedIn. Any network or JSON failure ends in
 * ThirdPartySignedIn.failed.
 */
package com.melrerex.login;

import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.manager.UserManager;
import com.melrerex.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * Finishes a WeChat sign-in of the login screen off the main thread: the code WeChat gave is
 * exchanged for the WeChat token and user, which then sign in to the app.
 */
public class WechatLoginThread extends Thread {

	private final LoginAndRegisterActivity activity;
	private final String code;

	/**
	 * Only the receiver's activity is kept; the receiver itself is not used after construction.
	 */
	public WechatLoginThread(LoginAndRegisterActivity.WechatLoginReceiver receiver, String code) {
		this.activity = receiver.getActivity();
		this.code = code;
	}

	@Override
	public void run() {
		try {
			JSONObject token = new JSONObject(HttpUtil.getString(String.format(
					"https://api.weixin.qq.com/sns/oauth2/access_token?appid=%1$s&secret=%2$s&code=%3$s&grant_type=authorization_code",
					"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code)));
			// getString throws JSONException when the field is absent, for example on an error
			// reply, which lands in the failure path.
			final String accessToken = token.getString("access_token");
			final String openId = token.getString("openid");
			JSONObject user = new JSONObject(HttpUtil.getString(String.format(
					"https://api.weixin.qq.com/sns/userinfo?access_token=%1$s&openid=%2$s", accessToken, openId)));
			final String nickname = user.optString("nickname", "");
			// WeChat's sex value 1 is male. A value of 2 or 0, or a missing field (which defaults
			// to 2), gives female.
			final String gender = user.optInt("sex", 2) == 1 ? "male" : "female";
			final String avatarUrl = user.optString("headimgurl", "");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final QqLoginListener.ThirdPartySignedIn signedIn = new QqLoginListener.ThirdPartySignedIn(activity);
					UserManager.getInstance().signInWithWechat(avatarUrl, gender, nickname, openId, accessToken,
							new UserManager.ThirdPartySigninCallback() {
								@Override
								public void callback(ErrorData errorData, LZLoginUser loginUser, HashMap<String, String> map) {
									signedIn.callback(errorData, loginUser, map);
								}
							});
				}
			});
		} catch (IOException e) {
			QqLoginListener.ThirdPartySignedIn.failed(activity);
		} catch (JSONException e) {
			QqLoginListener.ThirdPartySignedIn.failed(activity);
		}
	}
}
