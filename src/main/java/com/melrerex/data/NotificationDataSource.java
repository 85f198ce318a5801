/*
 * Caches a NotificationData as Gson JSON in a lazily created singleton, one file name per cache
 * name: system notifications by default, like notifications after setCachePath(LIKE_NOTIFICATION).
 * The held object starts as null and is set only by loadCacheFromDisk or setNotificationData. The
 * count and index methods therefore need one of those to have produced a non-null object first.
 * Saving writes only a non-empty list.
 */
package com.melrerex.data;

import com.melrerex.base.data.BaseDataSource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrerex.base.bean.LZNotification;
import com.melrerex.util.SdcardUtils;

import java.io.File;

public class NotificationDataSource extends BaseDataSource<LZNotification>
{
    public static final String SYSTEM_NOTIFICATION = "system_notification";
    public static final  String LIKE_NOTIFICATION = "like_notification";

    private static NotificationDataSource instance;
    /**
     * Reassigning this only changes the file name; the notifications held in memory stay until the
     * next load or set.
     */
    private String cachePath = SYSTEM_NOTIFICATION;
    private NotificationData notificationData;

    public static NotificationDataSource getInstance() {
        if (instance == null) {
            synchronized (NotificationDataSource.class) {
                if (instance == null)
                    instance = new NotificationDataSource();
            }
        }
        return instance;
    }

    private NotificationDataSource() {

    }

    @Override
    public File getCacheFile() {
        return new File(SdcardUtils.getInstance().getCachePath() + cachePath);
    }

    @Override
    public LZNotification getObjectAtIndex(int index) {
        return this.notificationData.getNotificationList().get(index);
    }

    @Override
    public void loadCacheFromDisk() {
        String json = this.loadStringFromDisk();

        if(json != null)
        {
            Gson gson = new Gson();
            // The TypeToken gives the same type as NotificationData.class, since the class has no
            // type parameters.
            this.notificationData = gson.fromJson(json, new TypeToken<NotificationData>(){}.getType());
        }else
        {
            this.notificationData = null;
        }
    }

    @Override
    public int numberOfObjects() {
        // Throws NullPointerException while notificationData is null, which is the case before any
        // load or set and after a load that read nothing.
        return this.notificationData.getNotificationList().size();
    }

    @Override
    public void saveCacheToDisk() {
        if(this.notificationData != null && this.notificationData.getNotificationList() != null && this.notificationData.getNotificationList().size() > 0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(this.notificationData,  new TypeToken<NotificationData>(){}.getType());
            saveStringToDisk(json);
        }
    }

    //************** Getter & Setter ************//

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
