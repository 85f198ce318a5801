// Stand-in for the Baidu map SDK's BaiduMapRoutePlan (com.baidu.mapapi.utils.route), written for
// this build: routes open in the Baidu map app, which is never installed here, so every call
// throws BaiduMapAppNotSupportNaviException.
package com.baidu.mapapi.utils.route;

import android.content.Context;

import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;

public class BaiduMapRoutePlan {
    public static boolean openBaiduMapWalkingRoute(RouteParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        throw new BaiduMapAppNotSupportNaviException("Baidu map app is not installed");
    }
}
