/*
 * Asks the server for client update information with a GET to /client/update carrying platform=1,
 * and uses a Gson request to parse the reply into UpdateInfo.
 */
package com.melrerex.erciyuan.User.manager;

import com.melrerex.base.bean.UpdateInfo;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;

public enum UpdateManager {

    INSTANCE;

    /**
     * The callback is passed twice, as both the success and the error listener, so one object must
     * handle both the parsed UpdateInfo and a failure.
     */
    public void fetchUpdateInfo(BaseResponseCallBack<UpdateInfo> callBack) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/client/update")
                .addParam("platform", "1").build();
        // method 0 = GET
        GsonRequest<UpdateInfo> request = new GsonRequest<UpdateInfo>(
                0,
                builder.getUrl(),
                builder.getMap(),
                UpdateInfo.class,
                callBack,
                callBack
        );
        RequestManager.addToRequestQueue(request);
    }

}
