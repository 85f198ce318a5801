// Small replacement for the app's Glide progress helper (com.github.glide), written for this
// build from its callers: the callbacks an image load reports while it runs on top of Glide 3.7.0.
// T is the loaded resource (a Drawable, Bitmap or File), V the view it is shown in.
package com.github.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface OnGlideProgressListener<T, V extends View> {
    void onStart(V view, String url);

    void onLoading(V view, String url, long current, long total);

    void onFailed(V view, String url, Drawable errorDrawable);

    void onLoadFinish(T resource, V view, String url);
}
