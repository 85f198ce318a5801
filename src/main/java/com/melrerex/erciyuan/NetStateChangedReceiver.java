/*
 * Handles connectivity-change broadcasts by reading the mobile state and the active network
 * through the application context that ErCiYuanApp holds.
 */
package com.melrerex.erciyuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateChangedReceiver extends BroadcastReceiver
{

	public NetStateChangedReceiver()
	{

	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Other actions are ignored; the action must not be null, since equals is called on it.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) ErCiYuanApp.getAppContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A missing mobile network info is kept as a null state instead of being dereferenced.
			NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
			connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();

			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null)
			{
				if (mobile != NetworkInfo.State.CONNECTED)
				{

				}
			}
		}
	}
}
