/*
 * Looks up this app's PackageInfo through the application instance on each call, then returns its
 * version name or version code. When the lookup fails, a null name gives "" and a missing package
 * gives 0.
 */
package com.melrerex.base.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melrerex.erciyuan.ErCiYuanApp;

/** The app's version as the package manager gives it. */
public class VersionUtil {

    private static PackageInfo getPackageInfo() {
        try {
            ErCiYuanApp app = ErCiYuanApp.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }
}
