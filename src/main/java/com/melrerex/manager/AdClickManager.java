package com.melrerex.manager;

import com.melrerex.base.net.CustomJsonObjectRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.erciyuan.User.manager.MeasurementEventManager;

/**
 * Enum singleton. Reports taps on ads and banners, and shares, to the measurement events; each
 * report is a POST whose answer nobody waits for.
 */
public enum AdClickManager {

    INSTANCE;

    /** A tap on an ad that was shown at showTime (ms). */
    public void reportClick(long adId, long showTime) {
        UrlBuilder urlBuilder = new UrlBuilder()
                .setPath("/measurement/event/" + "ad_click/" + String.valueOf(adId)).build();
        urlBuilder.getMap().put("show_time", String.valueOf(showTime));
        // method 1 = POST
        RequestManager.addToRequestQueue(new CustomJsonObjectRequest(1, urlBuilder.getUrl(), urlBuilder.getMap(), null, null));
    }

    /** A tap on a banner. */
    public void onBannerClick(long bannerId) {
        UrlBuilder urlBuilder = new UrlBuilder()
                .setPath("/measurement/event/" + "banner_click/" + String.valueOf(bannerId)).build();
        RequestManager.addToRequestQueue(new CustomJsonObjectRequest(1, urlBuilder.getUrl(), urlBuilder.getMap(), null, null));
    }

    /** A post was shared: the same event as the share popup reports. */
    public void recordShare(long newsId) {
        MeasurementEventManager.INSTANCE.reportPostShare(newsId);
    }
}
