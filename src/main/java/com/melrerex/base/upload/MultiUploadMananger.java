/*
 * Uploads several images one after another and reports combined results and progress to an
 * OnMultiUploadListener. The constructor builds one SingleUploadManager per SingleUploadOption,
 * with itself as listener. startUpload waits until all images have compressed, then starts the
 * first. Each onSuccess appends its results and starts the next, so uploadManagerList holds only
 * managers not yet started, and its size drives the progress and queue counts. When the result
 * count reaches uploadQueueSize, the listener gets all the lists; the volatile isCanceled flag set
 * by cancel stops the wait loop and turns later callbacks into a cancel notification.
 */
package com.melrerex.base.upload;

import android.os.SystemClock;

import com.melrerex.base.data.ErrorData;
import com.melrerex.logger.Logger;
import com.melrerex.base.thread.ThreadPoolManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.view.ClearMemoryObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 多图上传
 */

public class MultiUploadMananger implements OnSingleUploadListener, ClearMemoryObject {

    private static final String TAG = "MultiUploadMananger";

    private MultiUploadOption multiUploadOption;
    private List<String> normalPicUrlList;

    // 高质量图
    private List<String> highQualityUrlList;
    private List<Integer> imageWidthList;
    private List<Integer> imageHeightList;

    private List<SingleUploadManager> uploadManagerList;
    /**
     * Image count taken at construction; it stays fixed while uploadManagerList shrinks, so
     * results are compared against it.
     */
    private final int uploadQueueSize;

    private double fileSumSize;
    private boolean isGif;
    private volatile boolean isCanceled;

    MultiUploadMananger(MultiUploadOption multiUploadOption, boolean isGif) {
        this.multiUploadOption = multiUploadOption;
        List<SingleUploadOption> imagePathList = multiUploadOption.getImagePathList();
        if (ToolUtil.isListEmpty(imagePathList)) {
            Logger.getInstance().error(TAG, "列表为空");
            // The final field must be set before this early return; the manager list and result
            // lists stay null.
            uploadQueueSize = 0;
            return;
        }

        uploadQueueSize = imagePathList.size();
        preCompress(imagePathList, isGif);
    }

    /**********************************************提前压缩的相关start*******************************************/

    // 提前压缩
    private MultiUploadMananger preCompress(List<SingleUploadOption> imagePathList, boolean isGif) {

        initResultList();

        uploadManagerList = new ArrayList<>(imagePathList.size());
        SingleUploadOption singleUploadOption;
        SingleUploadManager singleUploadManager;
        for (int i = 0; i < imagePathList.size(); i++) {
            singleUploadOption = imagePathList.get(i);
            singleUploadOption.listener(this);
            singleUploadManager = singleUploadOption.create(false);
            uploadManagerList.add(singleUploadManager);
            fileSumSize += singleUploadManager.getFileSize();
        }

        // With isGif the upload starts at once on the upload pool; otherwise the caller must call
        // startUpload, which sleeps while polling and so belongs off the main thread.
        if (isGif) {
            ThreadPoolManager.executeOnUploadPool(new Runnable() {
                @Override
                public void run() {
                    startUpload();
                }
            });
        }

        return this;
    }

    // 检测是否所有图的压缩都已经完成
    private boolean checkAllHasCompressed() {
        // A null or empty list counts as done, so startUpload stops waiting after its first check.
        if (ToolUtil.isListEmpty(uploadManagerList)) {
            return true;
        }

        boolean isOk = true;
        for (SingleUploadManager singleUploadManager : uploadManagerList) {
            if (!singleUploadManager.hasCompressed()) {
                isOk = false;
            }
        }

        return isOk;
    }

    private void initResultList() {
        normalPicUrlList = new LinkedList<>();
        highQualityUrlList = new LinkedList<>();
        imageWidthList = new LinkedList<>();
        imageHeightList = new LinkedList<>();
    }

    /**********************************************提前压缩的相关end*******************************************/


    public void startUpload() {

        boolean hasPreCompressOk = false;
        // Sleeps 500 ms before each check, so even images that are already compressed wait half a
        // second; cancel also ends the loop.
        while (!hasPreCompressOk && !isCanceled) {

            // 检测压缩完毕
            SystemClock.sleep(500);
            hasPreCompressOk = checkAllHasCompressed();
            Logger.getInstance().info("ciyuanupload", "hasAllcompressed  >>>  " + hasPreCompressOk);
        }

        if (isCanceled) {
            return;
        }

        if (ToolUtil.isListEmpty(uploadManagerList)) {
            return;
        }

        System.gc();

        // Removing the head starts the first image and shrinks the list; with 4 images, 3 are left
        // waiting.
        SingleUploadManager oldUpload = uploadManagerList.remove(0);
        oldUpload.startUpload();

    }

    @Override
    public boolean onSuccess(String normalPicUrl, String highQualityUrl, int imageWidth, int imageHeight) {

        // A cancel during an upload arrives here because the running manager was already removed
        // from the list that cancel walks.
        if (isCanceled) {

            Logger.getInstance().info("ciyuanUpload", "被取消");
            if (multiUploadOption.getOnUploadCancelListener() != null) {
                multiUploadOption.getOnUploadCancelListener().onCancel();
            }

            // 清理内存
            clearMemory(true);
            return false;
        }

        // Results are appended in completion order; since the next upload starts only here, that
        // matches the order in which images were added.
        normalPicUrlList.add(normalPicUrl);
        highQualityUrlList.add(highQualityUrl);
        imageWidthList.add(imageWidth);
        imageHeightList.add(imageHeight);

        if (!checkAllIsOk()) {

            if (!ToolUtil.isListEmpty(uploadManagerList)) {
                SingleUploadManager removeManager = uploadManagerList.remove(0);
                removeManager.startUpload();
            }

        } else {

            if (multiUploadOption.getOnMultiUploadListener() != null) {
               // The last argument is the count of managers not yet started.
               boolean isHandle = multiUploadOption.getOnMultiUploadListener().onSuccess(normalPicUrlList, highQualityUrlList, imageWidthList, imageHeightList, uploadManagerList.size());
                // Only a true return frees the managers and the option; false leaves them for the
                // caller.
                if (isHandle) {
                    clearMemory(true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onFailed(ErrorData errorData) {
        if (isCanceled) {

            Logger.getInstance().info("ciyuanUpload", "被取消");
            if (multiUploadOption.getOnUploadCancelListener() != null) {
                multiUploadOption.getOnUploadCancelListener().onCancel();
            }

            // 清理内存
            clearMemory(true);
            return;
        }

        // A failure ends the chain: no next upload starts and the remaining managers stay in the
        // list.
        if (multiUploadOption.getOnMultiUploadListener() != null) {
            multiUploadOption.getOnMultiUploadListener().onFailed(errorData);
        }
    }

    @Override
    public void onRotate(int index, int rotate) {

        // Excludes the current image from the waiting count; with 4 images and the first started,
        // the list holds 3 and 2 is reported.
        int waitUpladCount = uploadManagerList.size() - 1;

        if (multiUploadOption.getOnMultiUploadListener() != null) {
            multiUploadOption.getOnMultiUploadListener().onRotate(index, rotate, waitUpladCount, uploadQueueSize);
        }
    }

    @Override
    public void onProgress(int progress) {

        // Started managers leave the list, so this is the 1-based number of the image now
        // uploading.
        int currUpload = uploadQueueSize - uploadManagerList.size();

        // 上一个的进度
        int lastProgress = (currUpload - 1) * 100;

        // Example: with 4 images and the second at 50%, currUpload is 2 and lastProgress is 100,
        // so overallProgress = 150 / 400 * 100 = 37.
        int overallProgress = (int) ((lastProgress + progress) * 1.0 / (uploadQueueSize * 100) * 1.0 * 100);

        if (multiUploadOption.getOnMultiUploadListener() != null) {
            multiUploadOption.getOnMultiUploadListener().onProgress(currUpload, uploadQueueSize, overallProgress);
        }

    }

    // 检测是否都是成功的
    private boolean checkAllIsOk() {

        boolean isOk;
        // In high-quality mode, both URL lists must be non-empty and hold one entry per image.
        if (multiUploadOption.isHighQuality()) {
            isOk = nonListNull(normalPicUrlList, highQualityUrlList)
                    && normalPicUrlList.size() == uploadQueueSize && highQualityUrlList.size() == uploadQueueSize;
        } else {
            isOk = nonListNull(normalPicUrlList)
                    && normalPicUrlList.size() == uploadQueueSize;
        }

        return isOk;
    }

    /**
     * Returns false if any given list is null or empty.
     */
    private boolean nonListNull(List... list) {
        for (int i = 0; i < list.length; i++) {
            if (ToolUtil.isListEmpty(list[i])) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void clearMemory(boolean isClearDateCache) {

        // Needs uploadManagerList and multiUploadOption to be non-null, so it runs once, at the
        // end of a run.
        if (uploadManagerList.size() > 0) {
            for (SingleUploadManager singleUploadManager : uploadManagerList) {
                singleUploadManager.clearMemory(isClearDateCache);
            }
        }
        uploadManagerList.clear();
        uploadManagerList = null;

        multiUploadOption.clearMemory(isClearDateCache);
        multiUploadOption = null;

    }

    public void cancel() {
        Logger.getInstance().info("ciyuanupload", "取消多图上传");
        // Set first so the wait loop and the running upload's callback see it; the running manager
        // is no longer in the list, so it is not cancelled here.
        isCanceled = true;

        // 取消所有的上传事件
        if (!ToolUtil.isListEmpty(uploadManagerList)) {

            for (SingleUploadManager singleUploadManager : uploadManagerList) {
                singleUploadManager.cancel();
            }

            uploadManagerList.clear();

        }

    }
}
