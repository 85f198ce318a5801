/*
 * Fetches the domain list from /app/domains as an LZWebLinkInfo array, using the enum constant as
 * a single shared instance.
 */
package com.melrerex.ads.net;

import com.melrerex.base.bean.LZWebLinkInfo;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.api.GsonRequest;
import com.android.volley.Request;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;

public enum DomainFetcher {
    INSTANCE;

    public void loadDomains(final BaseResponseCallBack<LZWebLinkInfo[]> callBack) {
        UrlBuilder urlBuilder = new UrlBuilder().setPath("/app/domains").build();
        // method 0 = GET
        GsonRequest request = new GsonRequest(Request.Method.GET, urlBuilder.getUrl(), urlBuilder.getMap(), LZWebLinkInfo[].class, callBack, callBack);
        RequestManager.addToRequestQueue(request, urlBuilder.getUrl());
    }

}
