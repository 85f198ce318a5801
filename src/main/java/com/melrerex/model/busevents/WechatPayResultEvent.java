package com.melrerex.model.busevents;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The result of a WeChat payment, posted on EventBus by WXPayEntryActivity.
 */
public class WechatPayResultEvent {

    private BaseResp resp;

    public WechatPayResultEvent(BaseResp resp) {
        this.resp = resp;
    }

    public BaseResp getResp() {
        return resp;
    }
}
