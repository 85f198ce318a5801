package com.melrerex.manager;

import com.melrerex.base.data.ErrorData;

/** Sending SMS codes (see UserManager.sendVerifyCode). */
public class SmsCodeManager {

    /** Told whether the code was sent, or of the error. */
    public static abstract class SendCodeCallback {

        public abstract void sendSMSCodeCallback(boolean isSent);

        public void onError(ErrorData errorData) {
        }
    }
}
