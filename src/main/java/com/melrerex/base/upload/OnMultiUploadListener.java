package com.melrerex.base.upload;

import com.melrerex.base.data.ErrorData;

import java.util.List;

/**
 * 多图上传的回调
 *
 */

public interface OnMultiUploadListener {

    /**
     * 所有图片都上传结束的时候回调
     *
     * @param normalPicUrlList    所有普通图的地址
     * @param highQualityUrlList  所有高清原图的地址  有可能为空
     * @param imageWidthList      所有地址的宽度
     * @param imageHeightList     所有地址的高度
     * @param waitingQueueSize    等待着除当前的上传队列个数
     *
     *
     * @return 是否处理  true时框架清理多图上传的内存
     */
    boolean onSuccess(List<String> normalPicUrlList, List<String> highQualityUrlList, List<Integer> imageWidthList, List<Integer> imageHeightList, int waitingQueueSize);


    /**
     * @param currIndex        当前上传的个数是第几个
     * @param sumCount         当前多图上传的个数
     * @param progress         当前进度
     */
    void onProgress(int currIndex, int sumCount, int progress);


    /**
     * @param index            当前图片的索引位置   等同于上传的个数
     * @param waitingQueueSize 等待着除当前的上传队列个数
     * @param sumCount         当前多图上传的个数
     *
     */
    void onRotate(int index, int angleMode, int waitingQueueSize, int sumCount);

    /**
     * Receives the failing image's error as it is. MultiUploadMananger starts no further images
     * afterwards, so no more success or progress callbacks follow.
     */
    void onFailed(ErrorData error);
}
