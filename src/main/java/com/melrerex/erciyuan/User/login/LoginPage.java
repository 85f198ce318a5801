/*
 * Contract of lifecycle and back-press callbacks, none taking arguments or returning values.
 */
package com.melrerex.erciyuan.User.login;

public interface LoginPage {
    public void onActivityPaused();

    public void onStop();

    public void onClose();

    public void handleBack();
}
