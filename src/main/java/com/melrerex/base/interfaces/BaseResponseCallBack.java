package com.melrerex.base.interfaces;

import com.android.volley.Request;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.data.ErrorData;
import com.melrerex.logger.Logger;

import java.util.List;

/**
 * A request's success and error listener in one. Kept in a screen's callback pool, so the screen
 * can cancel its pending requests when it goes away.
 */
public abstract class BaseResponseCallBack<T> implements GsonRequest.LZSuccessListener<T>, GsonRequest.LZErrorListener {

    private Request<T> request;
    private boolean canceled;

    public BaseResponseCallBack() {
    }

    public BaseResponseCallBack(List<BaseResponseCallBack> callbackPool) {
        if (callbackPool != null) {
            callbackPool.add(this);
        }
    }

    /** The request this callback listens to (set by GsonRequest). */
    public void setRequest(Request<T> request) {
        this.request = request;
        canceled = false;
    }

    public Request<T> getRequest() {
        return request;
    }

    /** Called when a request with this callback is built. */
    public void onStart() {
    }

    /** Called when the request was cancelled through {@link #cancel()}. */
    public void onCancel() {
    }

    /** Cancels the request: neither listener is called afterwards. */
    public void cancel() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        if (!canceled) {
            canceled = true;
            onCancel();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void onErrorResponse(ErrorData errorData) {
        Logger.getInstance().error(errorData);
    }
}
