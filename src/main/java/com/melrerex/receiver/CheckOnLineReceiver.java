package com.melrerex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrerex.base.define.AppSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class CheckOnLineReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long lastCheckOnlineTime = AppSettings.getLong("lastCheckOnlineTime", 0L);
		Date date = new Date();
		date.setHours(0);
		date.setMinutes(30);
		if (date.getTime() > System.currentTimeMillis()) {
			date.setTime(date.getTime() - 24L * 60 * 60 * 1000);
		}
		// Counts online_count at most once per day: fires when the last 00:30 passed (seconds) is
		// later than the last stored check.
		if (date.getTime() / 1000L > lastCheckOnlineTime) {
			AppSettings.putLong("lastCheckOnlineTime", System.currentTimeMillis() / 1000L);
			MobclickAgent.onEvent(context, "online_count");
		}
	}

}
