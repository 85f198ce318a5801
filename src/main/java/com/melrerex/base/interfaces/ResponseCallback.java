package com.melrerex.base.interfaces;

import java.util.List;

/** A response callback kept in a screen's callback pool; see BaseResponseCallBack. */
public abstract class ResponseCallback<T> extends BaseResponseCallBack<T> {

    public ResponseCallback() {
    }

    public ResponseCallback(List<BaseResponseCallBack> callbackPool) {
        super(callbackPool);
    }
}
