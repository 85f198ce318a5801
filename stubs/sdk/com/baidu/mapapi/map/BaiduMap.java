// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), written for this build: it
// keeps the map type, the info window and the last status update it is handed, and draws nothing.
package com.baidu.mapapi.map;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private int mapType = MAP_TYPE_NORMAL;
    private InfoWindow infoWindow;
    private MapStatusUpdate mapStatus;

    BaiduMap() {
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void showInfoWindow(InfoWindow window) {
        this.infoWindow = window;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        this.mapStatus = update;
    }
}
