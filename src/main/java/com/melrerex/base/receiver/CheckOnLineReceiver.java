/*
 * Sends an "online_count" analytics event at most once per day, where each day starts at 00:30
 * local time; the last report time is kept in seconds under lastCheckOnlineTime.
 */
package com.melrerex.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrerex.base.define.AppSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class CheckOnLineReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		long lastTime = AppSettings.loadLongPreferenceByKey("lastCheckOnlineTime", 0);
		
		Date date = new Date();
		// The cutoff is today's 00:30, keeping the current seconds, or yesterday's 00:30 if that
		// is still ahead. For example, at 00:10 the cutoff is yesterday's 00:30, so a report made
		// yesterday at 23:00 blocks another event.
		date.setHours(0);
		date.setMinutes(30);
		if (date.getTime() > System.currentTimeMillis()) {
			date.setTime(date.getTime() - 24L * 60 * 60 * 1000);
		}
		if (date.getTime()/1000 > lastTime) {
			AppSettings.saveLongPreferenceByKey("lastCheckOnlineTime", System.currentTimeMillis()/1000);
			MobclickAgent.onEvent(context, "online_count");
		}
	}

}
