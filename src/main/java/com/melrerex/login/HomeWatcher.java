/*
 * Turns the system broadcast that closes system dialogs into listener calls for the home key and
 * the recent-apps key. The constructor builds the receiver and an intent filter for that one
 * action. The receiver reads the broadcast's reason extra and calls the listener field. Nothing is
 * reported while that field is null.
 */
package com.melrerex.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeWatcher {

	private        Context             context;
	private        OnHomePressedListener listener;
	private        IntentFilter        closeDialogFilter;
	private        HomeKeyReceiver     homeKeyReceiver;

	public HomeWatcher(Context context) {
		this.context = context;
		homeKeyReceiver = new HomeKeyReceiver();
		closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	/**
	 * Only the reasons "homekey" and "recentapps" reach the listener; a missing reason, any other
	 * reason or a null listener is ignored.
	 */
	class HomeKeyReceiver extends BroadcastReceiver {

		final String reasonKey            = "reason";
		final String globalActionsReason  = "globalactions";
		final String recentAppsReason     = "recentapps";
		final String homeKeyReason        = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if (reason != null) {
					if (listener != null) {
						if (reason.equals(homeKeyReason)) {
							listener.onHomePressed();
						} else if (reason.equals(recentAppsReason)) {
							listener.onRecentAppsPressed();
						}
					}
				}
			}
		}
	}

	public interface OnHomePressedListener {
		void onHomePressed();
		void onRecentAppsPressed();
	}
}
