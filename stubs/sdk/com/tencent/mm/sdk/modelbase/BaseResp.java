// Stand-in for the old WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase), written for this
// build: an answer handed to IWXAPIEventHandler.onResp. The stand-in IWXAPI.handleIntent builds
// one from an Intent's extras (see toBundle), so WXEntryActivity and WXPayEntryActivity handle
// whatever they are started with.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    /** Intent extras read by the stand-in IWXAPI.handleIntent. */
    public static final String EXTRA_TYPE = "wxapi_resp_type";
    public static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    public static final String EXTRA_ERR_STR = "wxapi_resp_errstr";
    public static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_TYPE, getType());
        bundle.putInt(EXTRA_ERR_CODE, errCode);
        bundle.putString(EXTRA_ERR_STR, errStr);
        bundle.putString(EXTRA_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(EXTRA_ERR_CODE);
        errStr = bundle.getString(EXTRA_ERR_STR);
        transaction = bundle.getString(EXTRA_TRANSACTION);
    }
}
