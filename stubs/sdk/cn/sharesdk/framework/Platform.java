// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), written for this build. No social
// platform (Weibo, QQ, WeChat, ...) is reachable here: no account is valid, and every sign-in,
// user-info or friend-list request reports onError to the listener, on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
    public static final int ACTION_GETTING_FRIEND_LIST = 2;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return false;
    }

    public void removeAccount() {
    }

    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        reportNotAvailable(listener, ACTION_USER_INFOR);
    }

    public void listFriend(int count, int page, String account) {
        reportNotAvailable(listener, ACTION_GETTING_FRIEND_LIST);
    }

    void reportNotAvailable(final PlatformActionListener target, final int action) {
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(Platform.this, action, new IllegalStateException(name + " 暂不可用"));
            }
        });
    }
}
