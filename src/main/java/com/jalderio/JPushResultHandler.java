/*
 * Lazily created singleton whose four handlers each write the given push result to the debug log
 * under the tag "JPush". Each result arrives as a JPushMessage and is appended to the log text in
 * its string form.
 */
package com.jalderio;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.melrerex.logger.Logger;

/**
 * Takes the results of the push service's tag, tag check, alias and mobile number operations
 * that MyJPushMessageReceiver hands on, and logs them.
 */
public class JPushResultHandler {

	private static JPushResultHandler instance;

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized JPushResultHandler getInstance() {
		if (instance == null) instance = new JPushResultHandler();
		return instance;
	}

	/**
	 * Logs the message and takes no other action.
	 */
	public void handleTagOperatorResult(Context context, JPushMessage jPushMessage) {
		Logger.getInstance().debug("JPush", "tag operation result: " + jPushMessage);
	}

	public void handleCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		Logger.getInstance().debug("JPush", "check tag operation result: " + jPushMessage);
	}

	public void handleAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		Logger.getInstance().debug("JPush", "alias operation result: " + jPushMessage);
	}

	public void handleMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
		Logger.getInstance().debug("JPush", "mobile number operation result: " + jPushMessage);
	}
}
