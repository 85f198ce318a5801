/*
 * Compresses a list of local images on a background task, then uploads them one after another and
 * reports a combined result to one registered listener. A caller configures the shared singleton
 * through chained setters and calls startUpload. That resets state, builds one operation per path
 * (plus a second one per path when high-quality upload is on) and runs CompressPictureTask. When
 * compression ends, the first normal operation uploads; each success records the URL, drops the
 * finished operation and starts the next, and the high-quality queue then runs the same way. The
 * last success builds an annotation JSON and hands it to the listener with both URL lists.
 */
package com.melrerex.util;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CompressAndUploadFileOperation;
import com.melrerex.model.LZAnnotation;
import com.melrerex.model.PictureUploadData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @description 压缩和上传图片的管理器
 */
public enum CompressAndUploadPictureManager {

    /**
     * The single enum constant is the one shared instance, so every caller sees the same queues,
     * flags and listener, and a second startUpload affects the first caller's job.
     */
    INSTANCE;

    public static final String TAG = "CompressAndUploadPictureManager";

    /**
     * 图片压缩上传后的URL，Annotation，Width，Height
     */
    private String imageUrl;
    /**
     * Reset to an empty string on each start or cancel, and replaced by the Gson output of
     * generatePictureAnnotation when the last upload succeeds.
     */
    private String annotationJson;
    /**
     * generatePictureAnnotation overwrites both values from the first uploaded picture; onRotate
     * in the normal callback also writes them, but only when exactly one path is queued.
     */
    private float imageWidth, imageHeight;

    private Context context = ErCiYuanApp.getContext();
    private UploadPictureManagerCallback uploadPictureManagerCallback;
    /**
     * Upload queue for the normal images: the head is the one uploading, and addUploadDataToList
     * removes each finished entry, so the list is empty once every normal image is done.
     */
    private List<CompressAndUploadFileOperation> compressAndUploadFileOperations = new ArrayList<>();
    private List<CompressAndUploadFileOperation> highQualityCompressAndUploadFileOperations = new ArrayList<>();
    /**
     * Filled in completion order, which matches path order because uploads run strictly one at a
     * time.
     */
    private List<PictureUploadData> pictureUrList = new ArrayList<>();
    private List<PictureUploadData> highQualityPictureUrList = new ArrayList<>();

    /**
     * Set true only in onPostExecute when the first upload starts; set false on final success, on
     * any failure and on cancel.
     */
    private boolean isUploadingPicture = false;//是不是在上传图片
    private boolean isCompressing = false;//是否正在压缩
    /**
     * While true, the success callbacks ignore results so that no further uploads are chained.
     */
    private boolean isNeedStopUploadPicture = false;//需不需要停止上传发表的图片
    /**
     * Sum of getFileSizeKb over every compressed operation, both queues included, used as the
     * denominator of the progress percentage.
     */
    private long uploadPictureTotalSize = 0;//上传图片总大小
    private long progressSize = 0l;//上传图片进度

    //外部使用时候的参数
    private boolean isUploadHihgQuality = false;//是否上传高清图
    private boolean needWaterMark = true;//是否需要添加水印
    /**
     * Stored by reference, so changes the caller makes to this list before or during compression
     * change what gets queued.
     */
    private ArrayList<String> uploadPhotoPath = new ArrayList<>();//要上传的图片路径
    private boolean needCompress = true;//是否需要压缩

    public boolean isUploadHihgQuality() {
        return isUploadHihgQuality;
    }

    /**
     * Like the other setters, this returns INSTANCE so settings can be chained before startUpload;
     * the value is read when the job is built and again in the callbacks.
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
     * @description 开始压缩、上传图片的操作
     */
    public void startUpload() {
        // A null or empty path list only logs a warning; no state is reset and no callback fires.
        if (uploadPhotoPath == null || uploadPhotoPath.size() == 0) {
            Logger.getInstance().warn(TAG, "upload picture is empty");
            return;
        }
        // Resetting first keeps URLs and progress from an earlier job out of this one.
        resetUploadMultiPhotoFlagAndGetNewPhotoList();//重置上传图片的状态
        compressThenUploadPhoto(isUploadHihgQuality);//压缩要上传的图片
    }

    /**
     * @description 取消压缩、上传图片的操作
     */
    public void cancelUpload() {

        // Setting the stop flag makes any success that still arrives skip the chaining to the next
        // upload.
        isUploadingPicture = false;
        isNeedStopUploadPicture = true;

        if (compressAndUploadFileOperations.size() > 0) {
            for (CompressAndUploadFileOperation compressAndUploadFileOperation : compressAndUploadFileOperations) {
                // Each operation is cancelled and its callback removed, so late results from it no
                // longer reach this manager.
                compressAndUploadFileOperation.cancelUpload();
                compressAndUploadFileOperation.setUploadCallback(null);
            }
        }
        if (highQualityCompressAndUploadFileOperations.size() > 0) {
            for (CompressAndUploadFileOperation compressAndUploadFileOperation : highQualityCompressAndUploadFileOperations) {
                compressAndUploadFileOperation.cancelUpload();
                compressAndUploadFileOperation.setUploadCallback(null);
            }
        }

        // The reset assigns new queue lists, so a CompressPictureTask that is still running sees
        // that its captured list is no longer current and does not start uploading.
        resetUploadMultiPhotoFlagAndGetNewPhotoList();//重置上传图片的状态
    }

    /**
     * @param isUploadHihgQuality true 就两个都压缩和上传，false只压缩和上传清晰度的图
     * @description 压缩和上传图片
     */
    private void compressThenUploadPhoto(boolean isUploadHihgQuality) {

        //compressAndUploadFileOperations
        for (int i = 0; i < uploadPhotoPath.size(); i++) {
            // One operation per path, in path order; the callback chains the next upload when this
            // one succeeds.
            CompressAndUploadFileOperation compressAndUploadFileOperation = new CompressAndUploadFileOperation(uploadPhotoPath.get(i), context);
            compressAndUploadFileOperation.setUploadCallback(uploadCallback);
            compressAndUploadFileOperations.add(compressAndUploadFileOperation);
        }

        //highQualityCompressAndUploadFileOperations
        if (isUploadHihgQuality) {//只有是上传高清图
            for (int i = 0; i < uploadPhotoPath.size(); i++) {
                // A second, independent operation for the same path, compressed with the size cap
                // in CompressPictureTask rather than the fixed ratio, and reporting to the
                // high-quality callback.
                CompressAndUploadFileOperation highQualityCompressAndUploadFileOperation = new CompressAndUploadFileOperation(uploadPhotoPath.get(i), context);
                highQualityCompressAndUploadFileOperation.setUploadCallback(uploadHighQualityPictureCallback);
                highQualityCompressAndUploadFileOperations.add(highQualityCompressAndUploadFileOperation);
            }
        }

        //开始压缩图片
        CompressPictureTask compressPictureTask = new CompressPictureTask();
        // Returns at once; uploading starts from onPostExecute once every file has been
        // compressed.
        compressPictureTask.execute();
    }

    /**
     * @description 重置上传图片的状态
     */
    private void resetUploadMultiPhotoFlagAndGetNewPhotoList() {
        isNeedStopUploadPicture = false;

        // Cleared in place, so a list reference handed to the listener by an earlier onSuccess is
        // emptied too.
        pictureUrList.clear();
        // A new list is assigned rather than the old one cleared, so CompressPictureTask can tell
        // by identity that a reset happened while it was compressing.
        compressAndUploadFileOperations = new ArrayList<>();

        highQualityPictureUrList.clear();
        highQualityCompressAndUploadFileOperations = new ArrayList<>();

        annotationJson = "";
        uploadPictureTotalSize = 0;
        progressSize = 0;
    }

    /**
     * @description 上传成功后，将图片的URL地址和宽度、高度等信息封装成PictureUploadData加入列表，并移除对应的上传操作
     */
    private void addUploadDataToList(String url, String localPath, List<CompressAndUploadFileOperation> uploadFileList, List<PictureUploadData> pictureUploadData) {
        PictureUploadData addDataToList = new PictureUploadData();
        addDataToList.setPictureUrl(url);

        // Finds the operation by its source path and takes only the first match, which is the head
        // of the queue because uploads run in order, so duplicate paths are consumed one at a
        // time.
        Iterator<CompressAndUploadFileOperation> iterator = uploadFileList.iterator();
        while (iterator.hasNext()) {
            CompressAndUploadFileOperation uploadFileManager = iterator.next();
            if (uploadFileManager.getSourcePath().equals(localPath)) {
                // A width or height of zero or less is not copied, leaving that field as
                // PictureUploadData has it by default.
                if (uploadFileManager.getImageWidth() > 0) {
                    addDataToList.setWidth(uploadFileManager.getImageWidth());
                }
                if (uploadFileManager.getImageHeight() > 0) {
                    addDataToList.setHeight(uploadFileManager.getImageHeight());
                }

                //判断是不是GIF图
                addDataToList.setGif(uploadFileManager.isGif());

                //操作完毕后立刻清除
                iterator.remove();
                break;
            }
        }
        // Appended even when no operation matched the path, in which case only the URL is set.
        pictureUploadData.add(addDataToList);
    }

    /**
     * @param isUploadHighQualityPhotoDone true表示是在上传全部图片完毕，false表示是在上传普通图完毕
     * @description 图片上传成功后，生成含有图片URL等信息的annotation参数
     */
    private String generatePictureAnnotation(boolean isUploadHighQualityPhotoDone) {
        // Expects at least one uploaded picture; an empty list makes get(0) throw. The first
        // picture supplies the cover URL and the top-level size.
        imageUrl = pictureUrList.get(0).getPictureUrl();//取第一张图片
        imageWidth = pictureUrList.get(0).getWidth();
        imageHeight = pictureUrList.get(0).getHeight();
        LZAnnotation lzAnnotation = new LZAnnotation();
        lzAnnotation.setImageWidth((int) imageWidth);
        lzAnnotation.setImageHeight((int) imageHeight);

        //original photo
        lzAnnotation.setOriginalPicUrl(pictureUrList.get(0).getPictureUrl());

        //Compress Photo
        List<String> multiPhotoList = new ArrayList<>();
        List<Integer> multiPhotoWidthList = new ArrayList<>();
        List<Integer> multiPhotoHeightList = new ArrayList<>();
        // Every URL is listed, but a size pair is added only for pictures that have one.
        for (int i = 0; i < pictureUrList.size(); i++) {
            multiPhotoList.add(pictureUrList.get(i).getPictureUrl());
            if (pictureUrList.get(i).hasWidthAndHeight()) {
                multiPhotoWidthList.add(pictureUrList.get(i).getWidth());
                multiPhotoHeightList.add(pictureUrList.get(i).getHeight());
            }
        }
        lzAnnotation.setMultiPhotos(multiPhotoList);

        //if is upload high quality photo,put the url to the annotation multiOriginalPhotos
        if (isUploadHighQualityPhotoDone && highQualityPictureUrList != null && highQualityPictureUrList.size() > 0) {
            // High-quality URLs are added only on the final call after the high-quality queue is
            // done, in the same order as the normal list.
            List<String> multiOriginalPhotoList = new ArrayList<>();
            for (int i = 0; i < highQualityPictureUrList.size(); i++) {
                multiOriginalPhotoList.add(highQualityPictureUrList.get(i).getPictureUrl());
            }

            lzAnnotation.setMultiOriginalPhotos(multiOriginalPhotoList);
        }

        // Sizes are attached all or nothing: with three URLs and one picture missing a size, the
        // lists hold two entries each, so the check fails and no sizes are sent.
        if (multiPhotoList.size() == multiPhotoWidthList.size() && multiPhotoWidthList.size() == multiPhotoHeightList.size()) {
            lzAnnotation.setMultiPhotosWidths(multiPhotoWidthList);
            lzAnnotation.setMultiPhotosHeights(multiPhotoHeightList);
        }

        //如果有GIF图，记录下来
        List<Integer> multiPhotoGifList = new ArrayList<>();
        // Records the positions of GIF pictures in the normal list; for example, if only the
        // second picture is a GIF the list is [1]. It is left off when there are none.
        for(int i = 0;i < pictureUrList.size();i ++){
            if(pictureUrList.get(i).isGif()) {
                multiPhotoGifList.add(i);
            }
        }
        if(multiPhotoGifList.size() > 0) {
            lzAnnotation.setMultiPhotoGifIndex(multiPhotoGifList);
        }

        Gson gson = new Gson();
        return gson.toJson(lzAnnotation);
    }

    public UploadPictureManagerCallback getUploadPictureManagerCallback() {
        return uploadPictureManagerCallback;
    }

    public CompressAndUploadPictureManager setUploadPictureManagerCallback(UploadPictureManagerCallback uploadPictureManagerCallback) {
        this.uploadPictureManagerCallback = uploadPictureManagerCallback;
        return INSTANCE;
    }

    /**
     * @description 压缩上传图片的callback
     */
    private CompressAndUploadFileOperation.UploadCallback uploadCallback = new CompressAndUploadFileOperation.UploadCallback() {

        // Handles results from the normal-quality operations; each success triggers the next
        // upload, so only one upload is in flight at a time.
        @Override
        public void onSuccess(String url, String localPath) {
            Logger.getInstance().log(TAG, "normal-onSuccess:" + url);
            //找本地图片路径对应的上传到云端文件URL的PictureUploadData集合
            if (!isNeedStopUploadPicture) {
                //保存上传成功的图片URL地址
                addUploadDataToList(url, localPath, compressAndUploadFileOperations, pictureUrList);

                // The finished operation was just removed, so get(0) is the next normal image.
                if (compressAndUploadFileOperations.size() > 0) {
                    compressAndUploadFileOperations.get(0).upload();
                } else {
                    //判断是否还需要去上传高清图
                    if (isUploadHihgQuality) {
                        // Normal uploads are finished, so the high-quality queue starts; its own
                        // callback reports the final success.
                        if (highQualityCompressAndUploadFileOperations.size() > 0) {
                            highQualityCompressAndUploadFileOperations.get(0).upload();
                        } else {
                            isUploadingPicture = false;
                        }
                    } else {
                        isUploadingPicture = false;
                        // Without high-quality upload, the job ends here and the annotation holds
                        // normal URLs only.
                        annotationJson = generatePictureAnnotation(false);
                        if (uploadPictureManagerCallback != null) {
                            uploadPictureManagerCallback.onSuccess(pictureUrList, highQualityPictureUrList, annotationJson);
                        }
                    }
                }
            }
        }

        @Override
        public void onProgress(long size) {
            // Progress accumulates over both queues: with a total of 1000 and 250 reported so far,
            // the listener gets 25.0.
            progressSize = progressSize + size;
            float currentProgress = (float) progressSize / (float) uploadPictureTotalSize * (float) 100.0;

            if (uploadPictureManagerCallback != null) {
                uploadPictureManagerCallback.onProgress(currentProgress);
            }
        }

        @Override
        public void onFail(ErrorData errorData) {
            // 上传失败
            isUploadingPicture = false;
            // The chain stops here because nothing calls upload() on the remaining operations; the
            // queues keep their entries until the next reset.
            if (uploadPictureManagerCallback != null) {
                uploadPictureManagerCallback.onFail(errorData);
            }
        }

        @Override
        public void onRotate(int width, int height) {
            // Rotated dimensions are kept only for a single-picture job.
            if (uploadPhotoPath != null && uploadPhotoPath.size() == 1) {
                imageWidth = width;
                imageHeight = height;
            }
        }
    };

    /**
     * @description 高清图成功后的callback
     */
    private CompressAndUploadFileOperation.UploadCallback uploadHighQualityPictureCallback = new CompressAndUploadFileOperation.UploadCallback() {

        @Override
        public void onSuccess(String url, String localPath) {
            // Handles results from the high-quality operations, which start only after all normal
            // uploads have succeeded.
            Logger.getInstance().log(TAG, "HighQuality-onSuccess:" + url);
            //找本地图片路径对应的上传到云端文件URL的PictureUploadData集合
            if (!isNeedStopUploadPicture) {
                //保存上传成功的图片URL地址
                addUploadDataToList(url, localPath, highQualityCompressAndUploadFileOperations, highQualityPictureUrList);

                //循环上传剩余的多图文件
                if (highQualityCompressAndUploadFileOperations.size() > 0) {
                    highQualityCompressAndUploadFileOperations.get(0).upload();
                } else {
                    isUploadingPicture = false;
                    // Passing true adds the high-quality URLs to the annotation.
                    annotationJson = generatePictureAnnotation(true);
                    if (uploadPictureManagerCallback != null) {
                        uploadPictureManagerCallback.onSuccess(pictureUrList, highQualityPictureUrList, annotationJson);
                    }
                }
            }
        }

        @Override
        public void onProgress(long size) {
            // Adds to the same counter as the normal callback, so the percentage carries on from
            // where the normal uploads left off.
            progressSize = progressSize + size;
            float currentProgress = (float) progressSize / (float) uploadPictureTotalSize * (float) 100.0;

            if (uploadPictureManagerCallback != null) {
                uploadPictureManagerCallback.onProgress(currentProgress);
            }
        }

        @Override
        public void onFail(ErrorData errorData) {
            // 上传失败
            isUploadingPicture = false;
            if (uploadPictureManagerCallback != null) {
                uploadPictureManagerCallback.onFail(errorData);
            }
        }

        @Override
        public void onRotate(int width, int height) {

        }
    };

    /**
     * @description 压缩图片
     */
    private class CompressPictureTask extends AsyncTask<Void, Void, Boolean> {
        //压缩期间使用的队列，重置时不会被清空
        private final List<CompressAndUploadFileOperation> compressAndUploadFileOperations = CompressAndUploadPictureManager.this.compressAndUploadFileOperations;
        /**
         * Both lists are captured when the task is created, so the loops keep working on this
         * job's operations even if a reset swaps the fields.
         */
        private final List<CompressAndUploadFileOperation> highQualityCompressAndUploadFileOperations = CompressAndUploadPictureManager.this.highQualityCompressAndUploadFileOperations;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Exposed through isCompressing(); cleared in onPostExecute whether or not compression
            // succeeded.
            isCompressing = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Stays true when both queues are empty, so an empty job counts as a success.
            boolean compressSuccess = true;

            //compressed manager
            if (compressAndUploadFileOperations != null && compressAndUploadFileOperations.size() > 0) {
                for (int i = 0; i < compressAndUploadFileOperations.size(); i++) {
                    // Normal images are compressed at a fixed ratio of 70 instead of a size cap.
                    CompressAndUploadFileOperation.CompressLimit compressLimit = new CompressAndUploadFileOperation.CompressLimit()
                                            .setCompressRatio((float) 70.0);
                    compressSuccess = compressAndUploadFileOperations.get(i).compressFile(compressLimit);

                    // After a failure the remaining normal images are skipped, and the
                    // high-quality loop below is skipped too because compressSuccess is false.
                    if (!compressSuccess) {//一张压缩失败，就放弃所有图片的压缩
                        break;
                    }

                    //添加水印
                    if(needWaterMark) {
                        compressSuccess = compressAndUploadFileOperations.get(i).addWatermark();
                        if (!compressSuccess) {//一张压缩失败，就放弃所有图片的压缩
                            break;
                        }
                    }

                    //累加总的上传图片的大小
                    uploadPictureTotalSize += compressAndUploadFileOperations.get(i).getFileSizeKb();
                }
            }

            //continue to compress high quality photo
            if (compressSuccess && highQualityCompressAndUploadFileOperations != null && highQualityCompressAndUploadFileOperations.size() > 0) {
                // Each high-quality file is capped at 5120 KB when needCompress is on; otherwise
                // the cap is Integer.MAX_VALUE, so no size limit applies.
                for (int i = 0; i < highQualityCompressAndUploadFileOperations.size(); i++) {
                    CompressAndUploadFileOperation.CompressLimit highQualityLimit = new CompressAndUploadFileOperation.CompressLimit().setMaxSizeKb(needCompress?5120:Integer.MAX_VALUE);
                    compressSuccess = highQualityCompressAndUploadFileOperations.get(i).compressFile(highQualityLimit);

                    if (!compressSuccess) {//一张压缩失败，就放弃所有图片的压缩
                        break;
                    }

                    //添加水印
                    if(needWaterMark) {
                        compressSuccess = highQualityCompressAndUploadFileOperations.get(i).addWatermark();
                        if (!compressSuccess) {//一张压缩失败，就放弃所有图片的压缩
                            break;
                        }
                    }


                    //累加总的上传图片的大小
                    uploadPictureTotalSize += highQualityCompressAndUploadFileOperations.get(i).getFileSizeKb();
                }
            }

            // The result of the last compress or watermark step decides whether uploading starts.
            return compressSuccess;
        }

        @Override
        protected void onPostExecute(Boolean compressSuccess) {
            super.onPostExecute(compressSuccess);

            // The listener hears that compression finished even when it failed; on failure only a
            // toast follows and onFail is not called.
            isCompressing = false;
            if (uploadPictureManagerCallback != null) {
                uploadPictureManagerCallback.onCompressDone();
            }

            if (!compressSuccess) {
                UIHelper.ToastBadMessage(ErCiYuanApp.getContext().getResources().getString(R.string.not_start_task_because_compress_fail));
            } else {

                //开始上传已经压缩好的图片
                if (compressAndUploadFileOperations == CompressAndUploadPictureManager.this.compressAndUploadFileOperations && compressAndUploadFileOperations.size() > 0) {
                    // Starts only when no reset replaced the queue during compression; later
                    // uploads are chained by the success callback.
                    isUploadingPicture = true;
                    compressAndUploadFileOperations.get(0).upload();
                }
            }
        }

    }

    /**
     * @description 获取是否正在上传图片的标志位
     */
    public boolean isUploadingPicture() {
        return isUploadingPicture;
    }

    /**
     * @description 获取是否正在压缩图片的标志位
     */
    public boolean isCompressing() {
        return isCompressing;
    }

    /**
     * Listener for a whole job; it is called on the threads the operations and the task use, with
     * no switching done here.
     */
    public interface UploadPictureManagerCallback {

        /**
         * 图片压缩完毕
         */
        void onCompressDone();

        /**
         * 上传成功回调
         *
         * @param pictureUrList              上传完毕的图片URL地址集合
         * @param annotationJson             产生的需要发表帖子的annotation参数
         * @param highQualityPictureUrList   上传成功后的高清图
         */
        void onSuccess(List<PictureUploadData> pictureUrList, @Nullable List<PictureUploadData> highQualityPictureUrList, String annotationJson);

        /**
         * 进度回调
         *
         * @param progress 进度0-100
         */
        void onProgress(float progress);

        /**
         * Called for the first failed upload in either queue; compression failures do not reach
         * it.
         */
        void onFail(ErrorData errorData);

    }

}
