package com.melrerex.base.notification;

import com.google.gson.Gson;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.CacheNotificationData;
import com.melrerex.model.LZUnReadNotification;
import com.melrerex.notification.merge.ClassifyNotificationActivity;

import java.io.File;

/**
 * The unread counts of the notifications (as the server last told them) and the notification
 * contents not read yet, kept in a cache file so they last across starts.
 */
public enum UnreadNotificationManager {

    INSTANCE;

    /** The file that keeps the unread notification contents. */
    public static final String CACHE_PATH = cachePath();

    /** The kinds of content clearContent takes. */
    public static final int AT_ME = 0;
    public static final int COMMENT = 1;
    public static final int LIKE = 2;

    private LZUnReadNotification unReadNotification;
    private CacheNotificationData cacheNotificationData;

    private static String cachePath() {
        File dir = ErCiYuanApp.getInstance() != null ? ErCiYuanApp.getInstance().getFilesDir()
                : new File(System.getProperty("java.io.tmpdir"));
        return new File(dir, "unread_notification_cache").getPath();
    }

    public synchronized LZUnReadNotification getUnReadNotification() {
        return unReadNotification;
    }

    public synchronized void setUnReadNotification(LZUnReadNotification unReadNotification) {
        this.unReadNotification = unReadNotification;
    }

    /** The unread contents: from memory, else from the cache file, else empty. */
    public synchronized CacheNotificationData getCacheNotificationData() {
        if (cacheNotificationData == null) {
            File file = new File(CACHE_PATH);
            if (file.exists()) {
                try {
                    cacheNotificationData = new Gson().fromJson(FileUtil.Read(CACHE_PATH), CacheNotificationData.class);
                } catch (RuntimeException e) {
                    cacheNotificationData = null;
                }
            }
            if (cacheNotificationData == null) {
                cacheNotificationData = new CacheNotificationData();
            }
            cacheNotificationData.makeSureNoEmptyObject();
        }
        return cacheNotificationData;
    }

    /** Adds newly come contents to the cache and keeps it in the file. */
    public synchronized void addCacheNotificationData(CacheNotificationData data) {
        getCacheNotificationData().addContent(data);
        save();
    }

    /** Marks the contents of one kind (AT_ME, COMMENT, LIKE) read. */
    public synchronized void clearContent(int type) {
        CacheNotificationData data = getCacheNotificationData();
        switch (type) {
            case AT_ME:
                data.setAtMeContentAndCount(null);
                break;
            case COMMENT:
                data.setCommentContentAndCount(null);
                break;
            case LIKE:
                if (unReadNotification != null) {
                    unReadNotification.setLikes("0");
                }
                break;
            default:
                break;
        }
        data.makeSureNoEmptyObject();
        save();
    }

    /**
     * Marks one kind of notification read, by the kinds of ClassifyNotificationActivity:
     * 0 at me, 1 comments, 2 topic affairs.
     */
    public synchronized void clearUnreadCount(int type) {
        CacheNotificationData data = getCacheNotificationData();
        switch (type) {
            case ClassifyNotificationActivity.AT_ME_TYPE:
                data.setAtMeContentAndCount(null);
                break;
            case ClassifyNotificationActivity.COMMENT_TYPE:
                data.setCommentContentAndCount(null);
                break;
            case ClassifyNotificationActivity.TOPIC_AFFAIR_TYPE:
                data.setTopicAffairContentAndCount(null);
                break;
            default:
                break;
        }
        data.makeSureNoEmptyObject();
        save();
    }

    private void save() {
        if (cacheNotificationData != null) {
            FileUtil.Write(CACHE_PATH, new Gson().toJson(cacheNotificationData));
        }
    }
}
