/*
 * Shares one location client across the app. initEngineManager builds it with GPS and address
 * lookup on and registers one permanent listener. startLoataion and stopLocation start and stop
 * the client and swap the screen listener that the permanent listener forwards to. A start before
 * init only remembers the listener.
 */
package com.melrerex.helper;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Holds the app's one location client: set up at start (initEngineManager), started by screens
 * that want the current place (startLoataion) and stopped when they close.
 */
public class MapLocationHelper {

	private static MapLocationHelper instance;

	private LocationClient locationClient;
	/**
	 * Only one screen hears results at a time; a later start replaces the earlier listener.
	 */
	private LZLocationListenner currentListener;

	public static MapLocationHelper getInstance() {
		if (instance == null) {
			synchronized (MapLocationHelper.class) {
				if (instance == null) {
					instance = new MapLocationHelper();
				}
			}
		}
		return instance;
	}

	public void initEngineManager(Context context) {
		// The application context keeps the long-lived client from holding on to a screen.
		locationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Results arriving after stopLocation are dropped, since the listener is null by
				// then.
				if (currentListener != null) {
					currentListener.onReceiveLocation(location);
				}
			}
		});
	}

	public void startLoataion(LZLocationListenner listener) {
		currentListener = listener;
		if (locationClient != null) {
			locationClient.start();
		}
	}

	public void stopLocation() {
		currentListener = null;
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	public void onTerminate() {
		stopLocation();
	}

	/** Where the location answers go. */
	public interface LZLocationListenner {
		public void onReceiveLocation(BDLocation location);

		public void onReceivePoi(BDLocation poiLocation);
	}
}
