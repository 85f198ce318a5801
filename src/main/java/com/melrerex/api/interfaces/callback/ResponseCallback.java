package com.melrerex.api.interfaces.callback;

import com.melrerex.base.interfaces.BaseResponseCallBack;

import java.util.List;

/**
 * A response callback of the screens; the owner (a screen, its context or a request tag) is
 * kept for the callback's own use.
 */
public abstract class ResponseCallback<T> extends BaseResponseCallBack<T> {

    private Object owner;

    public ResponseCallback() {
    }

    public ResponseCallback(Object owner) {
        if (owner instanceof List) {
            ((List) owner).add(this);
        }
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    /** The paged answer as fetched; by default handed to onResponse. */
    public void onFetched(T response) {
        onResponse(response);
    }
}
