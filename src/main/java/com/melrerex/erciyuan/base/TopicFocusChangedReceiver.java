package com.melrerex.erciyuan.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the "topic_focus_change" broadcast (a topic was followed or unfollowed; the topic travels
 * as the extra "topic") to the screen that registered it.
 */
public class TopicFocusChangedReceiver extends BroadcastReceiver {

	public interface TopicFoucsChangedCallback {
		void focusChanged(Intent intent);
	}

	private final TopicFoucsChangedCallback callback;

	public TopicFocusChangedReceiver(TopicFoucsChangedCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (callback != null) {
			callback.focusChanged(intent);
		}
	}
}
