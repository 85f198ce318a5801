/*
 * Receives WeChat SDK callbacks. onCreate creates and registers the API and hands the launch
 * intent to handleIntent with this activity as the event handler; onNewIntent does the same for
 * later intents. onResp turns a login response into a local "wechat_login_code" broadcast and
 * marks the "share" mission complete when a share succeeds. Each response finishes the activity,
 * including response types neither branch handles.
 */
package com.melrerex.erciyuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.manager.TopicManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        Intent intent = getIntent();
        api.handleIntent(intent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // api is set in onCreate, which always runs before onNewIntent, so it is ready here.
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("aaa", "arg0");
        if (baseResp instanceof SendAuth.Resp) {//登陆
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;

            final String code = resp.code;
            final int errCode = resp.errCode;

            Intent intent = new Intent();
            intent.setAction("wechat_login_code");
            intent.setPackage(getPackageName());
            intent.putExtra("code", code);
            intent.putExtra("errCode", errCode);

            // The broadcast goes through LocalBroadcastManager, so only receivers registered with
            // that local manager in this process get it. errCode travels with code so a listener
            // can tell a successful login from a failed or cancelled one.
            LocalBroadcastManager.getInstance(ErCiYuanApp.getInstance()).sendBroadcast(intent);
        } else if (baseResp instanceof SendMessageToWX.Resp) {//分享
            //分享即完成任务
            int errorCode = ((SendMessageToWX.Resp) baseResp).errCode;
            // Any other error code, such as a cancelled share, completes no mission.
            if (errorCode == BaseResp.ErrCode.ERR_OK) {//分享成功
                TopicManager.getInstance().completeMission("share");//任务 分享
            }
        }

        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }
}
