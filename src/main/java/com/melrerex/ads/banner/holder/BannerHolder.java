/*
 * Contract for one banner page: build its view from a Context, then fill that view with the item
 * at a given position.
 */
package com.melrerex.ads.banner.holder;

import android.content.Context;
import android.view.View;

public interface BannerHolder<T> {
    View createView(Context context);

    void bindData(Context context, int position, T data);
}
