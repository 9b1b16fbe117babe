// Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map), which cannot be had
// here: what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
