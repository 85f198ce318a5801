// Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), written for this
// build: a request the app hands to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
