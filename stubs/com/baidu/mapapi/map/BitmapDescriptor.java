// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map), which cannot be had
// here: a marker icon named by its drawable resource. The map draws nothing, so nothing is loaded
// and recycle has nothing to free.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void recycle() {
    }
}
