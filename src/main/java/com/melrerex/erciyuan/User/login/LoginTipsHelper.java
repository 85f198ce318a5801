/*
 * Creates a PopupLoginTips for an activity, registers itself as its LoginTipsCallback, and
 * forwards register and login choices to the caller's isTipsCallback while ignoring close. Each
 * construction logs the add_phone_popup analytics event and publishes its popup in the static
 * popupLoginTips, which the dismiss listener clears.
 */
package com.melrerex.erciyuan.User.login;

import android.app.Activity;
import android.widget.PopupWindow;

import com.melrerex.helper.logintips.PopupLoginTips;
import com.umeng.analytics.MobclickAgent;

public class LoginTipsHelper implements LoginTipsCallback {

    /**
     * Popup of the most recently constructed helper, or null once that popup is dismissed.
     */
    public  static PopupLoginTips popupLoginTips;
    private PopupLoginTips popup;
    private Activity context;
    private isTipsCallback isCallback;


    public LoginTipsHelper(Activity context, isTipsCallback isCallback) {
        this.context = context;
        this.isCallback = isCallback;

        MobclickAgent.onEvent(context, "add_phone_popup");
        popup = new PopupLoginTips(context);
        popup.setLoginTipsCallback(this);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the static only if it still refers to this popup, so dismissing an older
                // popup leaves a newer one in place.
                if (popupLoginTips == popup) {
                    popupLoginTips = null;
                }
            }
        });
        popupLoginTips = popup;
    }

    public interface isTipsCallback {
        void isRegister();
        void isLogin();
    }

    public void showPopup() {
        popup.showPopupWindow();
    }

    public void dismiss() {
        popup.dismiss();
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
