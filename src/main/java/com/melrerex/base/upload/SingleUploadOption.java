/*
 * Fluent builder for one upload. upload sets the image path, and highQuality, listener and
 * cancelListener set the rest. create hands the option to a new SingleUploadManager, which starts
 * compressing at once, so everything must be set before create.
 */
package com.melrerex.base.upload;

import android.content.Context;

import com.melrerex.view.ClearMemoryObject;

public class SingleUploadOption implements ClearMemoryObject {

    private Context context;
    private String imagePicturePath;
    private OnSingleUploadListener onSingleUploadListener;
    private OnUploadCancelListener onUploadCancelListener;
    private boolean highQuality;

    /**
     * The manager casts this context to Activity when it posts errors from a worker thread.
     */
    SingleUploadOption(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    String getImagePicturePath() {
        return imagePicturePath;
    }

    public SingleUploadOption upload(String imagePicturePath) {
        this.imagePicturePath = imagePicturePath;
        return this;
    }

    boolean isHighQuality() {
        return highQuality;
    }

    public SingleUploadOption highQuality(boolean quality) {
        this.highQuality = quality;
        return this;
    }

    OnSingleUploadListener getOnSingleUploadListener() {
        return onSingleUploadListener;
    }

    public SingleUploadOption listener(OnSingleUploadListener listener) {
        this.onSingleUploadListener = listener;
        return this;
    }

    OnUploadCancelListener getOnUploadCancelListener() {
        return onUploadCancelListener;
    }

    public SingleUploadOption cancelListener(OnUploadCancelListener onUploadCancelListener) {
        this.onUploadCancelListener = onUploadCancelListener;
        return this;
    }

    public SingleUploadManager create(boolean runFirst) {
        return new SingleUploadManager(this, runFirst);
    }

    @Override
    public void clearMemory(boolean shouldClear) {
        onSingleUploadListener = null;
        context = null;
    }
}
