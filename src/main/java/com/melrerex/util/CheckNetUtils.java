/*
 * A lazily created singleton that reports whether Wi-Fi, or any network, is connected, by reading
 * the NetworkInfo state of each type from ConnectivityManager. init must be called with a Context
 * first; until then manager is null and both checks return false. A network that is still
 * connecting counts as connected.
 */
package com.melrerex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetUtils {
    /**
     * Null until init runs; both checks test it first.
     */
    ConnectivityManager manager;
    private Context mContext;
    private static CheckNetUtils instance;

    private CheckNetUtils() {
    }

    /**
     * Created on the first call and shared from then on; every caller gets the same instance, and
     * therefore the same manager set by init.
     */
    public static CheckNetUtils getInstance() {
        if (instance == null) {
            instance = new CheckNetUtils();
        }
        return instance;
    }

    /**
     * 判断WIFI是否连接
     */

    public boolean isWifiContected() {

        boolean hascontact = false;

        if (manager != null) {
            NetworkInfo.State mwifiState = null;
            if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                mwifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            }

            // Returns true in both the CONNECTED and CONNECTING states; a missing Wi-Fi
            // NetworkInfo gives false.
            if (mwifiState != null && (mwifiState == NetworkInfo.State.CONNECTED || mwifiState == NetworkInfo.State.CONNECTING)) {
                hascontact = true;
            } else {
                hascontact = false;
            }

        } else {
            hascontact = false;
        }

        return hascontact;
    }

    public void init(Context context) {
        mContext = context;

        // Only the ConnectivityManager obtained here is used by the checks; calling init again
        // replaces it.
        manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 检查网络状态
     */
    public boolean checkNetworkState() {
        boolean has = false;

        if (manager != null) {
            NetworkInfo.State mobileState = null;
            if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                mobileState = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            }

            NetworkInfo.State mwifiState = null;
            if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                mwifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            }

            boolean hasSetGprs = false;
            boolean hasSetWifi = false;

            if (mobileState != null
                    && (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)) {
                hasSetGprs = true;
            }
            if (mwifiState != null
                    && (mwifiState == NetworkInfo.State.CONNECTED || mwifiState == NetworkInfo.State.CONNECTING)) {
                hasSetWifi = true;
            }

            // True when either mobile data or Wi-Fi is connected or connecting; each missing
            // NetworkInfo counts as not connected.
            has = hasSetWifi || hasSetGprs;
        }

        return has;
    }
}
