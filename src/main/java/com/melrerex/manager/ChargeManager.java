/*
 * Fetches one cursor page of the user's charge records with a GET and hands the parsed
 * ChargeRecordData to a callback.
 */
package com.melrerex.manager;

import com.android.volley.Request;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.model.ChargeRecordData;

/** The user's charge (top-up) records. */
public class ChargeManager {

    /** A page of the records, count from the cursor. */
    public static void loadRecords(String cursor, int count, BaseResponseCallBack<ChargeRecordData> callback) {
        // cursor and count go into the builder's query, and builder.getUrl() is also passed as the
        // second argument to addToRequestQueue. The single callback serves as both the success and
        // the error listener.
        UrlBuilder builder = new UrlBuilder().setPath("/charge/records").setCursor(cursor).setCount(count).build();
        RequestManager.addToRequestQueue(new GsonRequest<ChargeRecordData>(Request.Method.GET, builder.getUrl(),
                builder.getMap(), ChargeRecordData.class, callback, callback), builder.getUrl());
    }
}
