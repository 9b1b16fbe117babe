// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map), which cannot be had
// here: a change of the map's centre or zoom, as MapStatusUpdateFactory makes it.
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
