package com.melrerex.base.interfaces;

import com.android.volley.Response;

import java.util.List;

/** A response callback for answers read as a JSONObject; see BaseResponseCallBack. */
public abstract class BaseResponseJsonCallBack<T> extends BaseResponseCallBack<T> implements Response.Listener<T> {

    public BaseResponseJsonCallBack() {
    }

    public BaseResponseJsonCallBack(List<BaseResponseCallBack> callbackPool) {
        super(callbackPool);
    }
}
