/*
 * Wraps UserManager's account calls so that each reply becomes a LoginMessageEvent posted on the
 * default EventBus, rather than being returned to the caller. Every posting method first checks
 * network availability; when offline it shows a toast and returns without posting, so a subscriber
 * waiting on an event gets none. Each event carries the pageId that was passed in. Some entry
 * points are static and others need the instance from getInstance. onTryCreate skips the event
 * path and hands its callback straight to UserManager.
 */
package com.melrerex.erciyuan.User.login;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.content.Context;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;

import org.greenrobot.eventbus.EventBus;

public class LoginNetLoadData {
    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static LoginNetLoadData mInstance;

    /**
     * Double-checked creation. The outer null test skips locking after the first call, and the
     * inner test stops two threads that both saw null from each building an instance. The lock is
     * taken on UserManager.class, so it is shared with any other code that synchronizes on that
     * class.
     */
    public static LoginNetLoadData getInstance() {
        if (mInstance == null) {
            synchronized (UserManager.class) {
                if (mInstance == null) {
                    mInstance = new LoginNetLoadData();
                }
            }
        }
        return mInstance;
    }

    /**
     * The reply string is posted unparsed in an IsExistEvent, and interpreting it is left to the
     * subscriber.
     */
    public static void setPoneRequest(Context context, String phone, final int pageId) {
        if (!ErCiYuanApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }

        UserManager.getInstance().checkPhoneExists(phone, new UserManager.StringCallback() {
            @Override
            public void onResponse(String result) {
                EventBus.getDefault().post(new LoginMessageEvent.IsExistEvent(result, pageId));
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                EventBus.getDefault().post(new LoginMessageEvent.IsExistEvent(errorData, pageId));
            }
        });
    }


    /**
     * Posts a SendCodeEvent whose success flag is UserManager's boolean, or an error-built event
     * that leaves the flag false.
     */
    public static void sendCode(Context context, String phone, final int page) {
        if (!ErCiYuanApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }

        // The fixed "86" and "0" arguments are passed to sendSmsCode as they stand; only the phone
        // varies from call to call.
        UserManager.getInstance().sendSmsCode("86", phone, "0", new BaseManager.OperationCallback() {
            @Override
            public void onResponse(boolean result) {
                EventBus.getDefault().post(new LoginMessageEvent.SendCodeEvent(result, page));
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                EventBus.getDefault().post(new LoginMessageEvent.SendCodeEvent(errorData, page));
            }
        });
    }

    /**
     * Goes through signInWithCaptcha with the phone and captcha code.
     */
    public void signUp(Context context, String phone, String code, final int pageId) {
        if (!ErCiYuanApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }
        // Posts a RegistrationEvent, the same type that codeRegistration and codePasswordEntryApi
        // post, so only pageId separates the three replies.
        UserManager.getInstance().signInWithCaptcha(phone, code, new UserManager.SigninCallback() {
            @Override
            public void callback(ErrorData errorData, LZLoginUser lzLoginUser) {
                EventBus.getDefault().post(new LoginMessageEvent.RegistrationEvent(errorData, lzLoginUser, pageId));
            }
        });
    }

    public void codeRegistration(Context context, String phone, String code, final int pageId) {
        if (!ErCiYuanApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }
        // Calls signUpWithCaptcha where signUp calls signInWithCaptcha; the arguments and the
        // posted event are otherwise identical.
        UserManager.getInstance().signUpWithCaptcha(phone, code, new UserManager.SigninCallback() {
            @Override
            public void callback(ErrorData errorData, LZLoginUser lzLoginUser) {
                EventBus.getDefault().post(new LoginMessageEvent.RegistrationEvent(errorData, lzLoginUser, pageId));
            }
        });
    }

    /**
     * Reports the password result as a BindingEvent, the same type that codeUserDataApi,
     * codeRetrievePasswordApi and onBindingPhone post.
     */
    public void setPasswordApi(Context context, String accessToken, String password, final int pageId) {
        if (!ErCiYuanApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }
        UserManager.getInstance().createPassword(accessToken, password, new UserManager.PasswordCallback() {
            @Override
            public void onPasswordResul(boolean result) {
                EventBus.getDefault().post(new LoginMessageEvent.BindingEvent(result, pageId));
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                EventBus.getDefault().post(new LoginMessageEvent.BindingEvent(errorData, pageId));
            }
        });
    }

    public void codeUserDataApi(Context context, String avatarUrl, String nickname, String accessToken, String gender, final int pageId) {
        if (!ErCiYuanApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }

        // Reuses PasswordCallback for the profile update, so its boolean goes into a BindingEvent
        // the same way as in setPasswordApi.
        UserManager.getInstance().updateProfileInfo(avatarUrl, nickname, accessToken, gender, new UserManager.PasswordCallback() {
            @Override
            public void onPasswordResul(boolean result) {
                EventBus.getDefault().post(new LoginMessageEvent.BindingEvent(result, pageId));
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                EventBus.getDefault().post(new LoginMessageEvent.BindingEvent(errorData, pageId));
            }
        });
    }

    public void codePasswordEntryApi(Context context, String mobile, String password, final int pageId) {
        if (!ErCiYuanApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }
        UserManager.getInstance().signInWithMobile(mobile, password, new UserManager.SigninCallback() {
            @Override
            public void callback(ErrorData errorData, LZLoginUser lzLoginUser) {
                EventBus.getDefault().post(new LoginMessageEvent.RegistrationEvent(errorData, lzLoginUser, pageId));
            }
        });
    }


    public void codeRetrievePasswordApi(Context context, String mobile, String newPassword, String code, final int pageId) {
        if (!ErCiYuanApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }
        UserManager.getInstance().resetPassword(mobile, newPassword, code, new UserManager.StringCallback() {
            @Override
            public void onResponse(String result) {
                // Boolean.parseBoolean gives true only for "true" in any letter case. For example,
                // "TRUE" posts true, while "1", "ok" or null post false.
                EventBus.getDefault().post(new LoginMessageEvent.BindingEvent(Boolean.parseBoolean(result), pageId));
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                EventBus.getDefault().post(new LoginMessageEvent.BindingEvent(errorData, pageId));
            }
        });
    }


    public void onBindingPhone(Context context, String mobile, String accessToken, String code, final int pageId) {
        if (!ErCiYuanApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }
        UserManager.getInstance().updatePhone(mobile, accessToken, code, new UserManager.StringCallback() {
            @Override
            public void onResponse(String result) {
                // A false or unparsable reply is posted as a false BindingEvent.
                EventBus.getDefault().post(new LoginMessageEvent.BindingEvent(Boolean.parseBoolean(result), pageId));
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                EventBus.getDefault().post(new LoginMessageEvent.BindingEvent(errorData, pageId));
            }
        });
    }

    /**
     * Posts no event and makes no network check: the callback is passed straight through, so the
     * caller receives tryCreatePost's reply directly.
     */
    public static void onTryCreate(String uuid,TryCreateCallback callback) {
        UserManager.getInstance().tryCreatePost(uuid,callback);
    }

    /**
     * Callback type for onTryCreate, handed unchanged to UserManager.tryCreatePost.
     */
    public interface TryCreateCallback {
        void onResponse(String result);

        void onErrorResponse(ErrorData errorData);
    }

}
