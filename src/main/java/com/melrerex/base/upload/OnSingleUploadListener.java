package com.melrerex.base.upload;

import com.melrerex.base.data.ErrorData;

/**
 * Implemented by MultiUploadMananger. Its onSuccess returns true only when its own listener has
 * handled the final result.
 */
public interface OnSingleUploadListener {

    /**
     * 上传完成回调
     *
     * @param normalPicUrl   普通图的地址
     * @param highQualityUrl 高清图的地址  可能为空
     * @param imageWidth     图片宽度
     * @param imageHeight    图片高度
     *
     * @return 是否处理
     *
     * */
    boolean onSuccess(String normalPicUrl, String highQualityUrl, int imageWidth, int imageHeight);

    /**
     * 失败回调
     */
    void onFailed(ErrorData errorData);

    /**
     * @param progress  当前进度
     * */
    void onProgress(int progress);


    /**
     * @param index   当前图片的索引位置   等同于上传的个数
     * */
    void onRotate(int index, int rotate);
}
