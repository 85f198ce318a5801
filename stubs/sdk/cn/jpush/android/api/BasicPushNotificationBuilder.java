// Stand-in for the JPush push SDK's BasicPushNotificationBuilder (cn.jpush.android.api), written
// for this build: it only holds the notification settings the app sets on it.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
