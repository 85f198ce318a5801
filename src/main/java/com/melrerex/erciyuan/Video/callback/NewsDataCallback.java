package com.melrerex.erciyuan.Video.callback;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;

/** A page of videos (recommended). VideoApi hands the answer over with onNewsDataLoaded, which passes it to onSuccess. */
public abstract class NewsDataCallback {

    public abstract void onSuccess(NewsData data);

    public void onNewsDataLoaded(NewsData data) {
        onSuccess(data);
    }

    public void onError(ErrorData errorData) {
    }
}
