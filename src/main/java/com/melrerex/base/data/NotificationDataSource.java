/*
 * Lazily created singleton that holds a NotificationData and persists it as Gson JSON in the file
 * cachePath under the SdcardUtils cache directory. cachePath starts as system_notification.
 * Setting it to LIKE_NOTIFICATION or another name points later loads, saves and deletes at that
 * file, while the data in memory stays until the next load. notificationData starts null, so
 * numberOfObjects and getObjectAtIndex need a load or setNotificationData first.
 */
package com.melrerex.base.data;

import com.melrerex.data.NotificationData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrerex.base.bean.LZNotification;
import com.melrerex.base.utils.SdcardUtils;

import java.io.File;

public class NotificationDataSource extends BaseDataSource<LZNotification> {

	public static final String LIKE_NOTIFICATION = "like_notification";
	public static final String SYSTEM_NOTIFICATION = "system_notification";
	private NotificationData notificationData;
	private String cachePath = SYSTEM_NOTIFICATION;
	private static NotificationDataSource instance;

	public static NotificationDataSource getInstance() {
		if (instance == null) {
			synchronized (NotificationDataSource.class) {
				if (instance == null) {
					instance = new NotificationDataSource();
				}
			}
		}
		return instance;
	}

	private NotificationDataSource() {
		
	}

	@Override
	public void loadCacheFromDisk() {
		String ss = loadStringFromDisk();
		if (ss != null) {
			// A missing or empty file sets notificationData to null rather than to an empty page.
			notificationData = new Gson().fromJson(ss, new TypeToken<NotificationData>() {
			}.getType());
		} else {
			notificationData = null;
		}
	}

	@Override
	public void saveCacheToDisk() {
		// Empty lists are not saved, leaving the last non-empty cache on disk.
		if (notificationData == null || notificationData.getNotificationList() == null
				|| notificationData.getNotificationList().size() <= 0) {
			return;
		}
		String ss = new Gson().toJson(notificationData, new TypeToken<NotificationData>() {
		}.getType());
		saveStringToDisk(ss);
	}

	@Override
	public File getCacheFile() {
		return new File(SdcardUtils.getInstance().getCachePath() + cachePath);
	}

	@Override
	public int numberOfObjects() {
		return notificationData.getNotificationList().size();
	}

	/**
	 * Narrows the return type to LZNotification, so callers need no cast.
	 */
	@Override
	public LZNotification getObjectAtIndex(int aIndex) {
		return notificationData.getNotificationList().get(aIndex);

	}

	public NotificationData getNotificationData() {
		return notificationData;
	}

	public void setNotificationData(NotificationData notificationData) {
		this.notificationData = notificationData;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	

}
