// Stand-in for the Baidu map SDK's PoiIndoorResult (com.baidu.mapapi.search.poi), written for this
// build.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
