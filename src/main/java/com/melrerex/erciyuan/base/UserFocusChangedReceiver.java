package com.melrerex.erciyuan.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the "user_focus_change" broadcast (a user was followed or unfollowed) to the screen that
 * registered it.
 */
public class UserFocusChangedReceiver extends BroadcastReceiver {

	public interface UserFocusChangedCallback {
		void focusChanged(Intent intent);
	}

	private final UserFocusChangedCallback callback;

	public UserFocusChangedReceiver(UserFocusChangedCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (callback != null) {
			callback.focusChanged(intent);
		}
	}
}
