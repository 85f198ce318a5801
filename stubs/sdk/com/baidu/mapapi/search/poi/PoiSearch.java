// Stand-in for the Baidu map SDK's PoiSearch (com.baidu.mapapi.search.poi), written for this
// build. There is no map service here: every search reports, on the main thread, a result that
// found nothing (RESULT_NOT_FOUND, no places).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        return reportNothingFound();
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        return reportNothingFound();
    }

    private boolean reportNothingFound() {
        if (listener == null || destroyed) {
            return false;
        }
        final OnGetPoiSearchResultListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    target.onGetPoiResult(new PoiResult());
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
