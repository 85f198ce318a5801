package com.melrerex.erciyuan.User.login;

import android.app.Activity;

import com.melrerex.helper.logintips.PopupLoginTips;
import com.umeng.analytics.MobclickAgent;

public class LoginTipsHelper implements LoginTipsCallback {

    public  static PopupLoginTips popupLoginTips;
    private Activity context;
    private isTipsCallback isCallback;


    public LoginTipsHelper(Activity context, isTipsCallback isCallback) {
        this.context = context;
        this.isCallback = isCallback;

        MobclickAgent.onEvent(context, "add_phone_popup");
        popupLoginTips = new PopupLoginTips(context);
        popupLoginTips.setLoginTipsCallback(this);
    }

    public interface isTipsCallback {
        void isRegister();
        void isLogin();
    }

    public void showPopup() {
        popupLoginTips.showPopupWindow();
    }

    public void dismiss() {
        popupLoginTips.dismiss();
    }


    @Override
    public void onRegister() {
        isCallback.isRegister();
    }

    @Override
    public void onLogin() {
        isCallback.isLogin();
    }

    @Override
    public void onClose() {

    }
}
