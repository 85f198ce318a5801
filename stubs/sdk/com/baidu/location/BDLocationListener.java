// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), written for this
// build.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    default void onConnectHotSpotMessage(String message, int state) {
    }
}
