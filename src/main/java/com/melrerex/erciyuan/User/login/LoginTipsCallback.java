/*
 * Callbacks that a login tips popup uses to report register, login or close.
 */
package com.melrerex.erciyuan.User.login;

public interface LoginTipsCallback {

    void onRegister();
    void onLogin();
    void onClose();

}
