/*
 * Queues image files for background compression, optional watermarking and one-by-one upload, and
 * gathers the returned picture URLs into lists plus a JSON annotation. Callers set options through
 * chained setters and then call startUpload, which resets shared state, builds one operation per
 * path (and a second set when high quality is on) and runs CompressPictureTask. When compression
 * succeeds, the task starts the head of the normal queue. Each success callback removes the
 * finished item and starts the next, draining the normal queue before the high-quality one.
 * Queues, result lists, progress counters and flags are shared by the callbacks, the task and
 * cancelUpload.
 */
package com.melrerex.base.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZAnnotation;
import com.melrerex.model.PictureUploadData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.helper.CompressAndUploadFileOperation;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通过队列方式进行压缩和上传图片，根据uploadPhotoPath并按照图片顺序存储返回的图片地址
 * <p/>
 * 如果想上传高清图片：setUploadHihgQuality 设置为true ， 且必须有压缩图片用来显示主题列表和首页，不能直接使用高清图作为直接返回值
 */
public enum CompressAndUploadPictureManager
{
    /**
     * The single shared instance; every setter returns it so options can be chained before
     * startUpload.
     */
    INSTANCE;

    public static final String TAG = "CompressAndUploadPictureManager";
    private Context context;
    /**
     * Pending operations in path order; finished items are removed, so the head is the one
     * uploading or next to upload.
     */
    private List<CompressAndUploadFileOperation> compressAndUploadFileOperations;
    private List<CompressAndUploadFileOperation> highQualityCompressAndUploadFileOperations;

    /**
     * Results appended as uploads finish; since only the queue head uploads, this follows
     * uploadPhotoPath order.
     */
    private List<PictureUploadData> pictureUrList;
    private List<PictureUploadData> highQualityPictureUrList;
    private boolean isUploadingPicture;
    private boolean isCompressing;
    /**
     * Set by cancelUpload; the success callbacks return early while it is true, discarding late
     * results.
     */
    private boolean isNeedStopUploadPicture;
    /**
     * Sum of processed file sizes from both queues, filled by CompressPictureTask; progressSize
     * accumulates increments from both callbacks against it.
     */
    private long uploadPictureTotalSize;
    private long progressSize;
    private boolean isUploadHihgQuality;
    private UploadPictureManagerCallback uploadPictureManagerCallback;
    private String imageUrl;
    /**
     * Set by onRotate for single-photo uploads, but generatePictureAnnotation overwrites both
     * fields from the first result.
     */
    private float imageWidth;
    private float imageHeight;
    private String annotationJson;
    private boolean needWaterMark = true;
    private ArrayList<String> uploadPhotoPath;
    private boolean needCompress = true;//是否需要压缩损失画质
    /**
     * @param uploadImageFilePath :需要上传图片的路径
     * @param rotateWidth         :如果宽度或高度大于0，需要返回旋转后的结果
     * @param rotateHeight
     * @param compressPictureUrl  :上传后的图片地址，不具有唯一性，可能相同
     */
    private CompressAndUploadFileOperation.UploadCallback uploadCallback = new CompressAndUploadFileOperation.UploadCallback() {
        // Records the result, then starts the next normal item, or the first high-quality item, or
        // finishes with an annotation built without original-photo URLs.
        @Override
        public void onSuccess(String compressPictureUrl, String uploadImageFilePath) {

            Logger.getInstance().info(TAG, "normal-onSuccess:" + compressPictureUrl);
            if (isNeedStopUploadPicture) {
                return;
            }
            //返回结果之后， 移除掉当前上传项，通过uploadImageFilePath去比较
            addUploadDataToList(compressPictureUrl, uploadImageFilePath,compressAndUploadFileOperations, pictureUrList);

            // The finished item was just removed, so index 0 is the next pending upload.
            if (compressAndUploadFileOperations.size() > 0) {
                //上传下一条
                compressAndUploadFileOperations.get(0).startUpload();
            } else if (isUploadHihgQuality) {

                if (highQualityCompressAndUploadFileOperations.size() > 0) {
                    //继续上传高清图片
                    highQualityCompressAndUploadFileOperations.get(0).startUpload();
                } else {
                    // High quality is on but its queue is empty: the flag is cleared and no
                    // success callback is fired.
                    isUploadingPicture = false;
                }
            } else {
                isUploadingPicture = false;
                annotationJson = generatePictureAnnotation(false);
                if (null != uploadPictureManagerCallback) {
                    uploadPictureManagerCallback.onSuccess(pictureUrList,highQualityPictureUrList, annotationJson);
                }
            }
        }

        // Later queued items are not started; the caller gets the error and the queues keep their
        // remaining entries.
        @Override
        public void onFail(ErrorData errorData) {
            isUploadingPicture = false;
            if (null != uploadPictureManagerCallback) {
                uploadPictureManagerCallback.onFail(errorData);
            }
        }

        @Override
        public void onRotate(int rotateWidth, int rotateHeight) {

            // Rotated dimensions are kept only when exactly one photo is being uploaded.
            if (uploadPhotoPath != null && uploadPhotoPath.size() == 1) {
                imageWidth = rotateWidth;
                imageHeight = rotateHeight;
            }

        }

        @Override
        public void onProgress(long increaseProgress) {

            progressSize += increaseProgress;

            // Percentage over both queues, e.g. 300 of 1200 bytes gives 25.0; with a zero total,
            // float division yields NaN or Infinity.
            float progress = ((float)progressSize / (float)uploadPictureTotalSize) * 100;
            if (null != uploadPictureManagerCallback) {
                uploadPictureManagerCallback.onProgress(progress);
            }
        }
    };

    /**
     * 上传高清图片的回调
     */
    private CompressAndUploadFileOperation.UploadCallback uploadHighQualityPictureCallback = new CompressAndUploadFileOperation.UploadCallback() {
        // Mirrors the normal callback for the high-quality queue; emptying it completes the batch
        // with original-photo URLs included.
        @Override
        public void onSuccess(String compressPictureUrl, String uploadImageFilePath) {

            Logger.getInstance().info(TAG, "HighQuality-onSuccess:" + compressPictureUrl);
            if (isNeedStopUploadPicture) {
                return;
            }
            //返回结果之后， 移除掉当前上传项，通过uploadImageFilePath去比较
            addUploadDataToList(compressPictureUrl, uploadImageFilePath, highQualityCompressAndUploadFileOperations, highQualityPictureUrList);

            if (highQualityCompressAndUploadFileOperations.size() > 0) {
                //上传下一条
                highQualityCompressAndUploadFileOperations.get(0).startUpload();
            } else {
                isUploadingPicture = false;
                annotationJson = generatePictureAnnotation(true);

                if (null != uploadPictureManagerCallback) {
                    uploadPictureManagerCallback.onSuccess(pictureUrList,highQualityPictureUrList, annotationJson);
                }
            }
        }

        @Override
        public void onFail(ErrorData errorData) {
            isUploadingPicture = false;
            if (null != uploadPictureManagerCallback) {
                uploadPictureManagerCallback.onFail(errorData);
            }
        }

        // Rotation is ignored here; dimensions come only from the normal queue.
        @Override
        public void onRotate(int rotateWidth, int rotateHeight) {

        }

        @Override
        public void onProgress(long increaseProgress) {

            progressSize += increaseProgress;

            float progress = ((float)progressSize / (float)uploadPictureTotalSize) * 100;
            if (null != uploadPictureManagerCallback) {
                uploadPictureManagerCallback.onProgress(progress);
            }
        }

    };

    /**
     * Runs once when the enum is first used; starting with empty lists lets the queue and result
     * code skip null checks.
     */
    CompressAndUploadPictureManager() {

        context = ErCiYuanApp.getInstance();
        compressAndUploadFileOperations = new ArrayList<>();
        highQualityCompressAndUploadFileOperations = new ArrayList<>();
        pictureUrList = new ArrayList<>();
        highQualityPictureUrList = new ArrayList<>();
        isUploadingPicture = false;
        isCompressing = false;
        isNeedStopUploadPicture = false;
        uploadPictureTotalSize = 0;
        progressSize = 0;
        isUploadHihgQuality = false;
        needWaterMark = true;
        uploadPhotoPath = new ArrayList<>();
        needCompress = true;

    }


    public boolean isUploadHihgQuality() {
        return isUploadHihgQuality;
    }

    /**
     * Read when startUpload builds the queues and again in the normal success callback, so
     * changing it mid-upload alters how the batch ends.
     */
    public CompressAndUploadPictureManager setUploadHihgQuality(boolean uploadHihgQuality) {
        isUploadHihgQuality = uploadHihgQuality;
        return INSTANCE;
    }

    public CompressAndUploadPictureManager setNeedWaterMark(boolean needWaterMark) {
        this.needWaterMark = needWaterMark;
        return INSTANCE;
    }

    public ArrayList<String> getUploadPhotoPath() {
        return uploadPhotoPath;
    }

    /**
     * Stores the caller's list itself, so later changes to it affect which paths the next
     * startUpload queues.
     */
    public CompressAndUploadPictureManager setUploadPhotoPath(ArrayList<String> uploadPhotoPath) {
        this.uploadPhotoPath = uploadPhotoPath;
        return INSTANCE;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public CompressAndUploadPictureManager setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
        return INSTANCE;
    }

    /**
     * 开始上传前准备
     */
    public void startUpload() {

        // A null or empty list only logs; no callback is fired and no state is reset.
        if (null == uploadPhotoPath || uploadPhotoPath.size() == 0) {

            Logger.getInstance().error(TAG, "upload picture is empty");
            return;
        }

        //每次开始之前，清除数据
        resetUploadMultiPhotoFlagAndGetNewPhotoList();


        //开始待压缩状态，压缩完毕之后开启上传。
        compressThenUploadPhoto(isUploadHihgQuality);

    }

    /**
     * Stops and detaches every queued operation, then resets; reset also clears the stop flag, and
     * the replaced queue lists stop a still-running CompressPictureTask from starting uploads.
     */
    public void cancelUpload() {

        isUploadingPicture = false;

        //停止压缩和上传（这个取消的时候需要维持遍历列表, 并且回调为空（如果在压缩过程中
        // 遇到这种问题，已经屏蔽这个问题，压缩完成之后不会再触发上传，所以不会有多线程的问题））
        isNeedStopUploadPicture = true;

        if (compressAndUploadFileOperations.size() > 0) {
            for (CompressAndUploadFileOperation compressAndUploadFileOperation : compressAndUploadFileOperations) {
                compressAndUploadFileOperation.stopUpload();
                compressAndUploadFileOperation.setUploadCallback(null);
            }
        }

        if (highQualityCompressAndUploadFileOperations.size() > 0) {
            for (CompressAndUploadFileOperation compressAndUploadFileOperation : highQualityCompressAndUploadFileOperations) {
                compressAndUploadFileOperation.stopUpload();
                compressAndUploadFileOperation.setUploadCallback(null);
            }
        }


        resetUploadMultiPhotoFlagAndGetNewPhotoList();

    }

    /**
     * 压缩图片并根据是否高清上传决定是否上传图片
     * @param isUploadHighQuality
     */
    private void compressThenUploadPhoto(boolean isUploadHighQuality) {

        //普通上传开始
        for (int i = 0; i < uploadPhotoPath.size(); i++) {

            // One normal operation per path, in the same order as uploadPhotoPath.
            CompressAndUploadFileOperation uploadFileOperation = new CompressAndUploadFileOperation(uploadPhotoPath.get(i), context);
            uploadFileOperation.setUploadCallback(uploadCallback);
            compressAndUploadFileOperations.add(uploadFileOperation);

        }

        //如果是高清图片上传
        if (isUploadHighQuality) {
            for (int i = 0; i < uploadPhotoPath.size(); i++) {

                // Separate operations for the same paths, so the high-quality copies are
                // compressed independently of the normal ones.
                CompressAndUploadFileOperation highQualityUploadFileOperation = new CompressAndUploadFileOperation(uploadPhotoPath.get(i), context);
                highQualityUploadFileOperation.setUploadCallback(uploadHighQualityPictureCallback);
                highQualityCompressAndUploadFileOperations.add(highQualityUploadFileOperation);

            }
        }

        //启动压缩
        new CompressPictureTask().execute();
    }

    /**
     * Compresses off the main thread. Capturing the queue lists at creation lets onPostExecute
     * detect that a reset replaced them meanwhile.
     */
    private class CompressPictureTask extends AsyncTask<Void, Void, Boolean> {

        //压缩期间使用的队列，重置时不会被清空
        private final List<CompressAndUploadFileOperation> compressAndUploadFileOperations = CompressAndUploadPictureManager.this.compressAndUploadFileOperations;
        private final List<CompressAndUploadFileOperation> highQualityCompressAndUploadFileOperations = CompressAndUploadPictureManager.this.highQualityCompressAndUploadFileOperations;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so isCompressing is already true when
            // work starts.
            super.onPreExecute();

            //开始压缩
            isCompressing = true;
        }

        /**
         * Processes normal items, then high-quality items; the first failed compression or
         * watermark returns false and skips all remaining items.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            CompressAndUploadFileOperation.CompressOrRotateOption compressOrRotateOption = null;

            //处理画质
            if (null != compressAndUploadFileOperations && compressAndUploadFileOperations.size() > 0) {
                // Each normal item is compressed to 70 percent of its original size, then
                // watermarked when enabled.
                for (int i = 0; i < compressAndUploadFileOperations.size(); i++) {
                    //画质压缩

                    compressOrRotateOption = new CompressAndUploadFileOperation.CompressOrRotateOption().setCompressFromOriginalSizePercent(70f);

                    if (!compressAndUploadFileOperations.get(i).compressOrRotatePicture(compressOrRotateOption)) {
                        return false;
                    }

                    if (needWaterMark) {

                        if (!compressAndUploadFileOperations.get(i).addWaterMark()) {

                            return false;
                        }
                    }

                    // Size is measured after compression and watermarking, so the progress total
                    // reflects the files as processed.
                    uploadPictureTotalSize += compressAndUploadFileOperations.get(i).getUploadImageFileSize();

                }
            }

            //处理高清（和普通处理类似）
            if (null != highQualityCompressAndUploadFileOperations && highQualityCompressAndUploadFileOperations.size() > 0) {
                for (int i = 0; i < highQualityCompressAndUploadFileOperations.size(); i++) {

                    // With needCompress the size cap is 5 * 1024; otherwise Integer.MAX_VALUE, so
                    // no practical cap applies.
                    compressOrRotateOption = new CompressAndUploadFileOperation.CompressOrRotateOption().setCompressSize(needCompress ? 5 * 1024 : Integer.MAX_VALUE);

                    if (!highQualityCompressAndUploadFileOperations.get(i).compressOrRotatePicture(compressOrRotateOption)) {
                        return false;
                    }

                    if (needWaterMark) {

                        if (!highQualityCompressAndUploadFileOperations.get(i).addWaterMark()) {

                            return false;
                        }
                    }

                    // Adding both queues' sizes matches both callbacks adding to progressSize.
                    uploadPictureTotalSize += highQualityCompressAndUploadFileOperations.get(i).getUploadImageFileSize();

                }
            }


            return true;
        }

        /**
         * On the UI thread: onCompressDone fires before success is checked; on failure only a
         * toast is shown, and onFail is not called.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            isCompressing = false;

            //压缩完成即触发，不论成功与否
            if (null != uploadPictureManagerCallback) {
                uploadPictureManagerCallback.onCompressDone();
            }

            if (!success) {
                UIHelper.ToastBadMessage(ErCiYuanApp.getInstance().getResources().getString(R.string.not_start_task_because_compress_fail));
                return;
            }

            //开始上传
            if (compressAndUploadFileOperations == CompressAndUploadPictureManager.this.compressAndUploadFileOperations && compressAndUploadFileOperations.size() > 0) {
                // Reached only when no reset replaced the queue since the task was created; just
                // the head starts, and the rest chain from onSuccess.
                isUploadingPicture = true;
                compressAndUploadFileOperations.get(0).startUpload();
            }
        }
    }

    /**
     * 开始上传的时候，之前的上传情况重置回来,并重新生成上传队列
     */
    private void resetUploadMultiPhotoFlagAndGetNewPhotoList() {
        // Queues get new list objects rather than being cleared, which is what lets an in-flight
        // CompressPictureTask see the change. Result lists are cleared in place, so lists handed
        // to a previous onSuccess are emptied too.
        isNeedStopUploadPicture = false;


        pictureUrList.clear();
        compressAndUploadFileOperations = new ArrayList<>();


        highQualityPictureUrList.clear();
        highQualityCompressAndUploadFileOperations = new ArrayList<>();

        // Counters restart at zero because CompressPictureTask recomputes the total for the new
        // batch.
        annotationJson = "";
        //刚开始，默认是0
        uploadPictureTotalSize = 0;
        progressSize =0;
    }

    /**
     * 根据uploadImageFilePath移除相应的上传对象，并记录上传后的图片数据
     * @param compressPictureUrl
     * @param uploadImageFilePath
     * @param compressAndUploadFileOperations
     * @param pictureUrList
     */
    private void addUploadDataToList(String compressPictureUrl,String uploadImageFilePath,
                                    List<CompressAndUploadFileOperation> compressAndUploadFileOperations,
                                    List<PictureUploadData> pictureUrList) {
        // Finds the first operation with a matching path, copies its positive width and height and
        // its gif flag, and removes it. With no match, the URL is still appended and the queue is
        // left unchanged.
        PictureUploadData pictureUploadData = new PictureUploadData();
        pictureUploadData.setPictureUrl(compressPictureUrl);

        // If a path appears twice, the first matching entry is removed, which is the current head
        // under sequential upload.
        for (final Iterator<CompressAndUploadFileOperation> iter = compressAndUploadFileOperations.iterator(); iter.hasNext();) {
            CompressAndUploadFileOperation compressAndUploadFileOperation = iter.next();
            if (compressAndUploadFileOperation.getUploadImageFilePath().equals(uploadImageFilePath)) {
                if (compressAndUploadFileOperation.getPictureWidth() > 0) {
                    pictureUploadData.setWidth(compressAndUploadFileOperation.getPictureWidth());
                }

                if (compressAndUploadFileOperation.getPictureHeight() > 0) {
                    pictureUploadData.setHeight(compressAndUploadFileOperation.getPictureHeight());
                }
                pictureUploadData.setGif(compressAndUploadFileOperation.isGif());
                iter.remove();
                break;
            }
        }

        pictureUrList.add(pictureUploadData);
    }

    /**
     * @param uploadHighQuality :是否给大图部分赋值
     */
    private String generatePictureAnnotation(boolean uploadHighQuality) {

        // Needs at least one normal result, else get(0) throws; the first picture supplies the
        // cover URL and size.
        imageUrl = pictureUrList.get(0).getPictureUrl();
        imageWidth = pictureUrList.get(0).getWidth();
        imageHeight = pictureUrList.get(0).getHeight();

        LZAnnotation annotation = new LZAnnotation();
        annotation.setImageWidth((int) imageWidth);
        annotation.setImageHeight((int) imageHeight);
        annotation.setOriginalPicUrl(pictureUrList.get(0).getPictureUrl());

        List<String> multiPhotos = new ArrayList<String>();
        List<Integer> widths = new ArrayList<>();
        List<Integer> heights = new ArrayList<>();

        for (int i = 0; i < pictureUrList.size(); i++) {
            multiPhotos.add(pictureUrList.get(i).getPictureUrl());
            // Only entries reporting both dimensions contribute to the size lists.
            if (pictureUrList.get(i).hasWidthAndHeight()) {
                widths.add(pictureUrList.get(i).getWidth());
                heights.add(pictureUrList.get(i).getHeight());
            }
        }

        annotation.setMultiPhotos(multiPhotos);

        if (uploadHighQuality && null != highQualityPictureUrList && highQualityPictureUrList.size() > 0) {

            List<String> multiOriginalPhotos = new ArrayList<String>();
            for (int i = 0; i < highQualityPictureUrList.size(); i++) {
                multiOriginalPhotos.add(highQualityPictureUrList.get(i).getPictureUrl());
            }

            annotation.setMultiOriginalPhotos(multiOriginalPhotos);
        }

        // Sizes are attached only when every photo has them; e.g. three photos with two sized
        // leaves both lists off.
        if (multiPhotos.size() == widths.size() && widths.size() == heights.size()) {
            annotation.setMultiPhotosWidths(widths);
            annotation.setMultiPhotosHeights(heights);
        }

        /**
         * 记录gif存储的索引
         */
        List<Integer> mutiPhotoGifIndex = new ArrayList<>();
        // Indices follow multiPhotos order; e.g. a gif in second place gives [1]. The list is
        // omitted when there are no gifs.
        for (int i = 0; i < pictureUrList.size(); i++) {
            if (pictureUrList.get(i).isGif()) {
                mutiPhotoGifIndex.add(i);
            }
        }

        if (mutiPhotoGifIndex.size() > 0) {
            annotation.setMultiPhotoGifIndex(mutiPhotoGifIndex);
        }

        Gson gson = new Gson();
        return gson.toJson(annotation);

    }

    public UploadPictureManagerCallback getUploadPictureManagerCallback() {
        return uploadPictureManagerCallback;
    }

    public CompressAndUploadPictureManager setUploadPictureManagerCallback(UploadPictureManagerCallback uploadPictureManagerCallback) {
        this.uploadPictureManagerCallback = uploadPictureManagerCallback;
        return INSTANCE;
    }

    public boolean isUploadingPicture() {
        return isUploadingPicture;
    }

    public boolean isCompressing() {
        return isCompressing;
    }


    /**
     * Methods are called from the upload callbacks and from CompressPictureTask.onPostExecute.
     */
    public interface UploadPictureManagerCallback {

        /**
         * 压缩结束时触发，不论结束是成功还是失败
         */
        void onCompressDone();

        /**
         * 上传的图片地址：非高清
         * @param pictureUrList:     上传图片地址列表
         * @param highQualityPictureUrList:上传高清图片地址列表
         * @param annotationJson:    整理好的annotation
         */
        void onSuccess(List<PictureUploadData> pictureUrList,@Nullable List<PictureUploadData> highQualityPictureUrList, String annotationJson);

        /**
         * 上传失败
         */
        void onFail(ErrorData errorData);

        /**
         * 上传进度回调
         */
        void onProgress(float progressSize);

    }
}
