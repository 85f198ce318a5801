/*
 * Process-wide holder for login-flow state: the phone number, a display form of it, the access
 * token, sign-in, retrieve and binding flags, and an integer time value. Screens in the login flow
 * write and read it through one shared instance; the upload page, for example, reads the token
 * when it rebuilds the logged-in user.
 */
package com.melrerex.erciyuan.User.login;

import com.melrerex.manager.UserManager;

public class LoginUserInformation {
    /**
     * Created on first use and kept for the life of the process.
     */
    private static LoginUserInformation mInstance = null;

    /**
     * Double-checked creation: the unlocked null check skips locking once the instance exists, and
     * the second check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static LoginUserInformation getInstance() {
        if (mInstance == null) {
            synchronized (UserManager.class) {
                if (mInstance == null) {
                    mInstance = new LoginUserInformation();
                }
            }
        }
        return mInstance;
    }

    private String userPhone;

    private boolean isSignin;

    /**
     * The upload page reads this when it builds the logged-in user after a successful binding.
     */
    private String access_token;
    private boolean isRetrieve;
    private boolean isBinding;
    private String uiShowPhone;

    private int totalTime;

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public boolean isSignin() {
        return isSignin;
    }

    public void setSignin(boolean isSignin) {
        this.isSignin = isSignin;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public boolean isRetrieve() {
        return isRetrieve;
    }

    public void setRetrieve(boolean isRetrieve) {
        this.isRetrieve = isRetrieve;
    }

    public boolean isBinding() {
        return isBinding;
    }

    public void setBinding(boolean isBinding) {
        this.isBinding = isBinding;
    }

    public String getUiShowPhone() {
        return uiShowPhone;
    }

    public void setUiShowPhone(String uiShowPhone) {
        this.uiShowPhone = uiShowPhone;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

}
