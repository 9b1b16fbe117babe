// Stand-in for the Baidu map SDK's GeoCodeResult (com.baidu.mapapi.search.geocode), which cannot be
// had here. The app makes no forward geocode, so nothing fills one.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
