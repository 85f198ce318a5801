// Stand-in for the Mob commons library's DeviceUtils (com.mob.commons), written for this build: no
// device service of the vendor is available, so the identity is made from the context alone.
package com.mob.commons;

import android.content.Context;

public class DeviceUtils {
    public static boolean isAvailable(Context context) {
        return false;
    }
}
