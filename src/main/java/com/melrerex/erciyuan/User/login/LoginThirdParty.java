/*
 * Runs third-party sign-in through WeChat, Sina Weibo and QQ. Each path gets the platform
 * identity, normalises profile fields (empty strings for missing text, gender reduced to "male" or
 * "female") and passes them to the matching UserManager sign-in method. On success it stores the
 * user, saves the phone as lastLoginSignPhone and may enter the main or intro screen. WeChat uses
 * a local broadcast receiver for the auth code and a worker thread for the HTTP exchange. Weibo
 * and QQ report authorisation errors as toasts through sendHandleMessage and the handler.
 */
package com.melrerex.erciyuan.User.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.HttpUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登陆
 */
public class LoginThirdParty {

    /**
     * Shared instance built by getInstance; the public constructor can still create others.
     */
    private static LoginThirdParty mInstance;

    private final Context mContext;

    public LoginThirdParty(Context context) {

        this.mContext = context;
    }

    /**
     * Re-checks under the lock before creating the instance; the context passed by the first call
     * is kept and later contexts are ignored.
     */
    public static LoginThirdParty getInstance(Context context) {

        if (mInstance == null) {
            synchronized (UserManager.class) {

                if (mInstance == null) {
                    mInstance = new LoginThirdParty(context);
                }
            }

        }

        return mInstance;
    }

    private IWXAPI api;
    private WechatLoginReceiver wechatLoginReceiver;
    /**
     * City reported by WeChat user info or by the QQ result map; both paths write it, and no
     * sign-in call here receives it.
     */
    private String location = "";
    /**
     * True while wechatLoginReceiver is registered with LocalBroadcastManager; loginByWeChat sets
     * it and UnregisterReceiver clears it.
     */
    private boolean isRetrieve = false;


    /**
     * 微信登陆
     */

    public void loginByWeChat() {

        // The WeChat API object is re-created and registered on every call.
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        wechatLoginReceiver = new WechatLoginReceiver();

        // Registers only when isRetrieve is false, so repeated taps do not register again until
        // UnregisterReceiver resets the flag.
        if (!isRetrieve) {

            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("wechat_login_code");
            intentFilter.addAction("user_login");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(wechatLoginReceiver, intentFilter);
            isRetrieve = true;
        }

        //点击按钮后弹出toast 提示微信登陆进行中

        UIHelper.ToastGoodMessage(R.string.toast_wechat_is_logining);
        SendAuth.Req req = new SendAuth.Req();

        // snsapi_userinfo is the WeChat OAuth scope that lets the later sns/userinfo call return
        // profile data; state is returned unchanged with the response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";

        // Only starts authorisation; the code comes back as a wechat_login_code local broadcast
        // handled by WechatLoginReceiver.
        api.sendReq(req);
    }

    public class WechatLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only wechat_login_code is acted on; user_login broadcasts also pass the filter but
            // reach no branch.
            if (intent.getAction().equals("wechat_login_code")) {

                // Defaults to 0 when the extra is missing, so such an intent skips both checks
                // below and depends on the code extra.
                int errCode = intent.getIntExtra("errCode", 0);

                // 用户拒绝授权
                if (errCode == -4) {
                    UIHelper.ToastBadMessage(R.string.toast_user_reject_pass);
                    return;
                }

                // 用户取消
                if (errCode == -2) {

                    UIHelper.ToastBadMessage(R.string.toast_cancel_login_by_user);
                    return;
                }

                // An error code other than -4 or -2 that arrives without a code extra ends here
                // with no message.
                if (intent.hasExtra("code")) {

                    final String wechatCode = intent.getStringExtra("code");
                    // Both HTTP calls run on a new thread because Android forbids network access
                    // on the main thread.
                    new Thread() {

                        @Override
                        public void run() {
                            super.run();

                            // The positional %1$s, %2$s and %3$s place the app id, the secret and
                            // the received code into the authorization_code exchange.
                            String accessTokenUrl = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%1$s&secret=%2$s&code=%3$s&grant_type=authorization_code", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", wechatCode);

                            try {
                                String accssToken = HttpUtil.getString(accessTokenUrl);
                                final JSONObject result = new JSONObject(accssToken);

                                // Both fields are required; a response without either one ends the
                                // thread with no message.
                                if (result.has("openid") && result.has("access_token")) {

                                    String userInfoUrl = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%1$s&openid=%2$s", result.getString("access_token"), result.getString("openid"));

                                    String userInfo = HttpUtil.getString(userInfoUrl);
                                    JSONObject userInfoJson = new JSONObject(userInfo);
                                    // getString coerces numeric JSON values, so a numeric sex of 1
                                    // becomes "1".
                                    String sex = userInfoJson.has("sex") ? userInfoJson.getString("sex") : null;
                                    String nickname = userInfoJson.has("nickname") ? userInfoJson.getString("nickname") : null;
                                    String headImage = userInfoJson.has("headimgurl") ? userInfoJson.getString("headimgurl") : null;
                                    if (TextUtils.isEmpty(headImage)) {
                                        headImage = "";
                                    }
                                    // Missing sex defaults to male; otherwise "1" maps to male and
                                    // any other value, such as "2" or "0", maps to female.
                                    if (TextUtils.isEmpty(sex)) {
                                        sex = "male";
                                    } else {
                                        sex = sex.equals("1") ? "male" : "female";
                                    }
                                    if (TextUtils.isEmpty(nickname)) {
                                        nickname = "";
                                    }

                                    // The city goes into the shared location field, not into the
                                    // sign-in call.
                                    if (userInfoJson.has("city")) {
                                        location = userInfoJson.getString("city");
                                    }

                                    UserManager.getInstance().signInWithWechat(headImage, sex, nickname, result.getString("openid"), result.getString("access_token"), new UserManager.ThirdPartySigninCallback() {

                                        @Override
                                        public void callback(ErrorData er, LZLoginUser user, HashMap<String, String> reminderData) {

                                            // On success the user is stored, the phone (or an
                                            // empty string) is saved as lastLoginSignPhone and
                                            // enterMainOrIntroActivity is called; both branches of
                                            // the nickname check also call it.
                                            if (er == null) {
                                                if (user != null) {

                                                    MobclickAgent.onEvent(mContext, "wx_login_finish");
                                                    UserManager.getInstance().setLoginUser(user);
                                                    AppSettings.saveStringPreferenceByKey("lastLoginSignPhone", TextUtils.isEmpty(user.getUser().getPhone())? "" : user.getUser().getPhone());
                                                    NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.enterMainOrIntroActivity();
                                                }

                                                user.isNew();

                                                if (TextUtils.isEmpty(user.getUser().getNickName())) {
                                                    NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.enterMainOrIntroActivity();
                                                } else {
                                                    NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.enterMainOrIntroActivity();
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (IOException e) {

                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }.start();
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this object and shows each toast there, whatever thread calls sendHandleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.getData() != null) {
                Bundle bundle = msg.getData();
                // Only messages that carry a message string produce a toast.
                if (bundle.containsKey("message")) {
                    String retrieveString = bundle.getString("message");
                    UIHelper.ToastMessage(retrieveString);
                }
            }
        }
    };

    /**
     * 新浪微博登陆
     */

    public void loginBySina() {

        // The SDK is initialised with the app key on every call, before the Sina developer info
        // from ToolUtil is applied.
        ShareSDK.initSDK(mContext, "YOUR_SHARESDK_APP_KEY");

        HashMap<String, Object> shareSinaParams = ToolUtil.getSinaShareParams();

        ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, shareSinaParams);
        final Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);

        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable t) {

                // Falls back to the fixed authorisation-error text when the throwable is null or
                // has no message.
                String errorInfo = "授权出错";
                if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                    errorInfo = t.getMessage();
                }
                sendHandleMessage(errorInfo);
            }

            @Override
            public void onComplete(Platform platform,
                                   int i, HashMap<String, Object> hashMap) {

                // Values from the platform database go in by position: the token into
                // weiChatUserAccountId, the user id into weiChatUserName and the user name into
                // weiChatUserLocation.
                String weiChatUserAccountId = platform.getDb().getToken();
                String weiChatUserName = platform.getDb().getUserId();
                String weiChatUserLocation = platform.getDb().getUserName();

                String weiChatUserGender = platform.getDb().getUserGender();
                String weiChatUserHeadImageUrl = platform.getDb().getUserIcon();

                weiChatUserLocation = TextUtils.isEmpty(weiChatUserLocation) ? "" : weiChatUserLocation;
                // An empty gender becomes male, "m" becomes male, and any other value, such as
                // "f", becomes female.
                weiChatUserGender = TextUtils.isEmpty(weiChatUserGender) ? "male" : weiChatUserGender.equals("m") ? "male" : "female";
                String weiChatUserDescription = "";
                // description comes from the result map and stays empty when absent.
                if (hashMap.containsKey("description")) {
                    weiChatUserDescription = (String) hashMap.get("description");
                }
                weiChatUserHeadImageUrl = TextUtils.isEmpty(weiChatUserHeadImageUrl) ? "" : weiChatUserHeadImageUrl;

                UserManager.getInstance().signInWithWeibo(weiChatUserLocation, weiChatUserGender, weiChatUserDescription, weiChatUserHeadImageUrl, weiChatUserName, weiChatUserAccountId, new UserManager.ThirdPartySigninCallback() {

                    @Override
                    public void callback(ErrorData er, LZLoginUser user, HashMap<String, String> reminderData) {

                        // Analytics are logged for every error-free callback, but the screen
                        // changes only when the returned user has a nickname; otherwise this
                        // callback stops here.
                        if (er == null) {

                            MobclickAgent.onEvent(mContext, "weibo_login_finish");
                            if (user != null) {

                                UserManager.getInstance().setLoginUser(user);
                                AppSettings.saveStringPreferenceByKey("lastLoginSignPhone", TextUtils.isEmpty(user.getUser().getPhone()) ? "" : user.getUser().getPhone());
                            }

                            user.isNew();

                            if (!TextUtils.isEmpty(user.getUser().getNickName())) {

                                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.enterMainOrIntroActivity();
                            }
                        } else {
                            // 登陆失败时移除授权
                            Platform weChat = ShareSDK.getPlatform(SinaWeibo.NAME);
                            if (weChat != null) {
                                weChat.removeAccount();
                            }
                        }
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {

                sendHandleMessage("授权取消");
            }
        });

        // Starts authorisation and the user lookup; results arrive in the listener set above.
        platform.showUser(null);
    }

    public void loginByQQ() {

        ShareSDK.initSDK(mContext, "YOUR_SHARESDK_APP_KEY");
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                String errInfo = "";
                if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                    errInfo = throwable.getMessage();
                } else {
                    errInfo = "授权出错";
                }
                // 返回码 -73 时移除授权并提示重试
                int need_retry = 0;
                // Messages other than the fixed fallback are parsed as JSON to look for a ret
                // code.
                if (!errInfo.equals("授权出错")) {
                    try {
                        // Example: a message of {"ret":-73} sets need_retry to 1. Plain text
                        // throws JSONException, which is printed, and leaves need_retry at 0, so
                        // the raw text is toasted.
                        JSONObject jsonEx = new JSONObject(errInfo);
                        if (jsonEx.has("ret")
                                && jsonEx.getInt("ret") == -73) {
                            need_retry = 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (need_retry != 0) {
                    ShareSDK.getPlatform(QQ.NAME).removeAccount();
                    sendHandleMessage("再戳一次登陆试试吧，说不定触发隐藏关卡呢");
                } else {
                    sendHandleMessage(errInfo);
                }
            }

            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> hashMap) {

                String userId = platform.getDb().getUserId();
                // The token is read into nickName and the user name into the local location, which
                // shadows the field of the same name.
                String nickName = platform.getDb().getToken();
                String location = platform.getDb().getUserName();
                String gender = platform.getDb().getUserGender();
                String headerUrl = platform.getDb().getUserIcon();

                location = TextUtils.isEmpty(location) ? "" : location;
                gender = TextUtils.isEmpty(gender) ? "male" : gender.equals("m") ? "male" : "female";
                headerUrl = TextUtils.isEmpty(headerUrl) ? "" : headerUrl;

                if (hashMap != null) {
                    if (hashMap.containsKey("city") && hashMap.get("city") instanceof String) {
                        // The qualified name writes the shared field, so the city does not change
                        // the local location passed to signInWithQq.
                        LoginThirdParty.this.location = (String) hashMap.get("city");
                    }
                }

                UserManager.getInstance().signInWithQq(location, gender, headerUrl, userId, nickName,
                        new UserManager.ThirdPartySigninCallback() {
                            @Override
                            public void callback(ErrorData er, LZLoginUser loginUser, HashMap<String, String> map) {
                                // Same as the Weibo callback: the phone is saved, the user is
                                // stored, and the screen changes only when the nickname is
                                // non-empty.
                                if (er == null) {
                                    MobclickAgent.onEvent(mContext, "qq_login_finish");
                                    if (loginUser != null) {
                                        AppSettings.saveStringPreferenceByKey("lastLoginSignPhone", TextUtils.isEmpty(loginUser.getUser().getPhone()) ? "" : loginUser.getUser().getPhone());
                                        UserManager.getInstance().setLoginUser(loginUser);

                                    }

                                    loginUser.isNew();

                                    if (!TextUtils.isEmpty(loginUser.getUser().getNickName())) {

                                        NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.enterMainOrIntroActivity();
                                    }

                                } else {
                                    // Initialised without an app key before the stored QQ
                                    // authorisation is removed.
                                    ShareSDK.initSDK(mContext);
                                    Platform qqi = ShareSDK.getPlatform(QQ.NAME);
                                    if (qqi != null) {
                                        qqi.removeAccount();
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                sendHandleMessage("授权取消");
            }
        });

        qq.showUser(null);
    }

    private void sendHandleMessage(String message) {
        // Message.obtain takes a pooled message; the text goes under the key that the handler
        // reads.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Guarded by isRetrieve, so a second call does nothing, and clearing the flag lets the next
     * loginByWeChat register again.
     */
    public void UnregisterReceiver() {
        if (isRetrieve) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(wechatLoginReceiver);
            isRetrieve = false;
        }
    }

}
