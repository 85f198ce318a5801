// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map), written for this build:
// a target centre and zoom for the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
