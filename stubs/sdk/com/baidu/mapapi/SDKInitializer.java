// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), written for this build:
// nothing to initialise, no map service is reached.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
