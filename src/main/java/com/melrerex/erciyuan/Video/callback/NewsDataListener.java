package com.melrerex.erciyuan.Video.callback;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;

/** A page of a user's videos. VideoApi hands the answer over with onNewsDataLoaded, which passes it to onSuccess. */
public abstract class NewsDataListener {

    public abstract void onSuccess(NewsData data);

    public void onNewsDataLoaded(NewsData data) {
        onSuccess(data);
    }

    public void onError(ErrorData errorData) {
    }
}
