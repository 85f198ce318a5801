// Stand-in for the Baidu map SDK's PoiResult (com.baidu.mapapi.search.poi), written for this
// build: the places a search found (the stand-in search finds none).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> allPoi;

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
