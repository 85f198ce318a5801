/*
 * Fetches pages of event, like and official notifications, and the unread counts, over HTTP GET.
 * Each public method fills a new UrlBuilder with its own query values and hands it to the private
 * get. get sets the path, builds the URL, and queues a GsonRequest that parses the response into
 * the given class. One lazily made instance is shared through getInstance, and it holds no other
 * state.
 */
package com.melrerex.base.api;

import com.android.volley.Request;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.data.NotificationData;
import com.melrerex.model.LZLikeNotificationData;
import com.melrerex.base.bean.LZOfficialNotificationData;
import com.melrerex.model.LZUnReadNotification;

/**
 * The notification lists of the signed-in user: events, likes, official notices and the unread
 * counts. Each answer is handed to the callback as parsed.
 */
public class NotificationApi {

    /**
     * This field is written only inside getInstance, under that method's lock.
     */
    private static NotificationApi instance;

    /**
     * Because the method is synchronized, two threads asking at once still get the same single
     * instance.
     */
    public static synchronized NotificationApi getInstance() {
        if (instance == null) {
            instance = new NotificationApi();
        }
        return instance;
    }

    /** A page of event notifications. */
    public abstract static class NotificationDataListener extends BaseResponseCallBack<NotificationData> {
    }

    /** A page of like notifications. */
    public abstract static class LikeCallback extends BaseResponseCallBack<LZLikeNotificationData> {
    }

    /** A page of official notices. */
    public abstract static class OfficialCallback extends BaseResponseCallBack<LZOfficialNotificationData> {
    }

    /** The unread counts. */
    public abstract static class CallBack extends BaseResponseCallBack<LZUnReadNotification> {
    }

    private <T> void get(String path, UrlBuilder builder, Class<T> clazz, BaseResponseCallBack<T> callback) {
        // The path is set and build() runs before getUrl and getMap are read below.
        builder.setPath(path).build();
        // The same callback object fills both listener slots of GsonRequest, and the built URL is
        // also given to RequestManager as its second argument.
        RequestManager.addToRequestQueue(new GsonRequest<T>(Request.Method.GET, builder.getUrl(), builder.getMap(),
                clazz, callback, callback), builder.getUrl());
    }

    /**
     * A cursor and count page through events. The overload below adds a type parameter to the same
     * path.
     */
    public void getNotifications(String cursor, int count, NotificationDataListener listener) {
        get("/notification/event", new UrlBuilder().setCursor(cursor).setCount(count), NotificationData.class, listener);
    }

    /** A page of event notifications of one type (e.g. "topic_affair"). */
    public void getNotifications(String cursor, int count, String type, NotificationDataListener listener) {
        get("/notification/event", new UrlBuilder().setCursor(cursor).setCount(count).addParam("type", type),
                NotificationData.class, listener);
    }

    public void getLikeNotifications(String cursor, int count, LikeCallback callback) {
        get("/notification/like", new UrlBuilder().setCursor(cursor).setCount(count), LZLikeNotificationData.class, callback);
    }

    /**
     * Official notices are paged by cursor alone, with no count set.
     */
    public void getOfficialNotifications(String cursor, OfficialCallback callback) {
        get("/notification/official", new UrlBuilder().setCursor(cursor), LZOfficialNotificationData.class, callback);
    }

    /**
     * The unread counts take no query values, so this builder receives only the path.
     */
    public void getUnReadNotification(CallBack callBack) {
        get("/notification/unread_count", new UrlBuilder(), LZUnReadNotification.class, callBack);
    }
}
