/*
 * Builder for a multi-image upload. It wraps each image path in its own SingleUploadOption and
 * holds the high-quality flag and two listeners. create hands the builder to a
 * MultiUploadMananger, which reads these through the package-private getters. Call addUpload
 * before highQuality, since the flag is copied only to images already added.
 */
package com.melrerex.base.upload;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.view.ClearMemoryObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图上传类
 */

public class MultiUploadOption implements ClearMemoryObject {

    private Context context;

    // 多图上传路径的集合
    private List<SingleUploadOption> imagePathList = new ArrayList<>();

    private boolean highQuality;

    private OnMultiUploadListener onMultiUploadListener;
    private OnUploadCancelListener onUploadCancelListener;


    // 内部调用
    MultiUploadOption(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    /**
     * @param imagePath 添加图片路径
     */
    public MultiUploadOption addUpload(@NonNull String imagePath) {

        // Paths for which StringUtil.noEmpty returns false are skipped, so the image count can be
        // smaller than the number of calls.
        if (StringUtil.noEmpty(imagePath)) {
            SingleUploadOption singleUploadOption = new SingleUploadOption(context);
            singleUploadOption.upload(imagePath);
            imagePathList.add(singleUploadOption);
        }

        return this;
    }

    //// 内部调用
    List<SingleUploadOption> getImagePathList() {
        return imagePathList;
    }

    /**
     * 是否上传高清图
     *
     * @param quality 是  or 否
     */
    public MultiUploadOption highQuality(boolean quality) {

        // With no images yet, the flag is not stored either, so isHighQuality stays false.
        if (ToolUtil.isListEmpty(imagePathList)) {
            return this;
        }

        highQuality = quality;
        for (SingleUploadOption singleUploadOption : imagePathList) {
            singleUploadOption.highQuality(quality);
        }

        return this;
    }

    // 是否是高清图
    boolean isHighQuality() {
        return highQuality;
    }


    /**
     * 添加多图上传回调监听
     */
    public MultiUploadOption listener(OnMultiUploadListener onMultiUploadListener) {
        this.onMultiUploadListener = onMultiUploadListener;
        return this;
    }

    //// 内部调用
    OnMultiUploadListener getOnMultiUploadListener() {
        return onMultiUploadListener;
    }

    //// 内部调用
    OnUploadCancelListener getOnUploadCancelListener() {
        return onUploadCancelListener;
    }

    /**
     * @param onUploadCancelListener 取消上传
     *
     * */
    public MultiUploadOption cancelListener(OnUploadCancelListener onUploadCancelListener) {
        this.onUploadCancelListener = onUploadCancelListener;
        return this;
    }

    /**
     * @param isGif 为true时创建后立即在上传线程池中开始上传
     *
     * */
    public MultiUploadMananger create(boolean isGif) {
        return new MultiUploadMananger(this, isGif);
    }

    @Override
    public void clearMemory(boolean isClearDateCache) {
        // Nulls the context, the image list and the multi listener but keeps the cancel listener;
        // getImagePathList returns null afterwards.
        imagePathList.clear();
        context = null;

        imagePathList = null;
        onMultiUploadListener = null;
    }
}
