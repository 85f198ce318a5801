package com.melrerex.erciyuan.Video.callback;

import com.melrerex.base.data.ErrorData;
import com.melrerex.model.LZNews;

/** One video post. VideoApi hands the answer over with onNewsLoaded, which passes it to onSuccess. */
public abstract class LZNewsCallback {

    public abstract void onSuccess(LZNews data);

    public void onNewsLoaded(LZNews data) {
        onSuccess(data);
    }

    public void onError(ErrorData errorData) {
    }
}
