/*
 * Receives WeChat SDK responses and passes payment results to the rest of the app over EventBus.
 * onCreate builds the API handle and gives it the launching intent, and onNewIntent does the same
 * for intents that reach an existing instance. In both cases this activity is the handler, so
 * results arrive in onResp.
 */
package com.melrerex.erciyuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melrerex.logger.Logger;
import com.melrerex.model.busevents.WechatPayResultEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps later getIntent calls in step with the newest delivery.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Logger.getInstance().info("WXPayEntryActivity", "onReq: ");
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.getInstance().info("WXPayEntryActivity", "onPayFinish, errCode = "
				+ resp.errCode);
		// 5 is the WeChat pay response type
		if (resp.getType() == 5) {
			EventBus.getDefault().post(new WechatPayResultEvent(resp));
			WXPayEntryActivity.this.finish();
		}
	}
}
