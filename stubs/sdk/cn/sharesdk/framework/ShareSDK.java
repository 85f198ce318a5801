// Stand-in for ShareSDK's ShareSDK entry class (cn.sharesdk.framework), written for this build: it
// hands out one Platform object per platform name; none of them is available (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
    }

    public static void initSDK(Context context, String appKey) {
    }

    public static void setPlatformDevInfo(String platformName, HashMap<String, Object> devInfo) {
    }

    public static synchronized Platform getPlatform(String platformName) {
        Platform platform = PLATFORMS.get(platformName);
        if (platform == null) {
            platform = new Platform(platformName);
            PLATFORMS.put(platformName, platform);
        }
        return platform;
    }
}
