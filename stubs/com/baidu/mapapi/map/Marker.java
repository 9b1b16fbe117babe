// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map), which cannot be had here: the
// overlay BaiduMap.addOverlay makes from the options it is given.
package com.baidu.mapapi.map;

public class Marker {

    private final OverlayOptions options;

    Marker(OverlayOptions options) {
        this.options = options;
    }
}
