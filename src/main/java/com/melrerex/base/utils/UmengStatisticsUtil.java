/*
 * Forwards analytics events to Umeng's MobclickAgent. The three-argument countUpEvent sends a
 * plain event when the key or value is empty, and otherwise wraps the pair in a one-entry map for
 * the map overload. beginEvent and endEvent mark the start and end of a timed event and pass value
 * as a label only when it is non-empty.
 */
package com.melrerex.base.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengStatisticsUtil {

    public static void countUpEvent(@Nullable String eventID, @Nullable String key, @Nullable String value) {
        // An empty event ID drops the call silently, whereas the map overload performs no such
        // check.
        if (TextUtils.isEmpty(eventID)) {
            return;
        }

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            MobclickAgent.onEvent(ErCiYuanApp.getInstance(), eventID);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put(key, value);
            // Example: ("share", "type", "qq") sends event "share" with the map {type=qq}.
            countUpEvent(eventID, map);
        }
    }

    /**
     * Sends eventID with the map as given, which may be null, using the instance from
     * ErCiYuanApp.getInstance() as context.
     */
    public static void countUpEvent(String eventID, @Nullable Map<String, String> map) {
        MobclickAgent.onEvent(ErCiYuanApp.getInstance(),eventID, map);
    }


    public static void beginEvent(Context context, String eventID, @Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            MobclickAgent.onEventBegin(context, eventID);
        } else {
            MobclickAgent.onEventBegin(context, eventID, value);
        }
    }

    public static void endEvent(Context context, String eventID, @Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            MobclickAgent.onEventEnd(context, eventID);
        } else {
            MobclickAgent.onEventEnd(context, eventID, value);
        }
    }
}
