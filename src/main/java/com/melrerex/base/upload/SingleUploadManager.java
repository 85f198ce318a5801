/*
 * Prepares one local image for upload, uploads it, and reports progress, the result, rotation and
 * failures to the listener held in a SingleUploadOption. Construction queues a CompressTask on the
 * thread pool. That task calls compressOrRotate for the normal copy and, if high quality is on and
 * that pass left a path, again for the high-quality copy; its callback then starts the upload when
 * runFirst was set. startUpload uploads the normal file first, and in high-quality mode its
 * success queues the high-quality upload, each filling half of the progress bar. Paths, URLs,
 * sizes and the cancel flag are fields shared by these pooled tasks, and clearMemory drops the
 * option once an upload ends.
 */
package com.melrerex.base.upload;

import android.app.Activity;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import com.melrerex.base.bean.LZError;
import com.melrerex.base.data.ErrorData;
import com.melrerex.logger.Logger;
import com.melrerex.helper.UploadFileHelper;
import com.melrerex.base.thread.ThreadPoolManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.BitmapUtils;
import com.melrerex.base.utils.FileType;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.SdcardUtils;
import com.melrerex.util.StringUtil;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.erciyuan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SingleUploadManager implements UploadCompressUtil.OnCompressListener,
        ClearMemoryObject {

    private SingleUploadOption singleUploadOption;
    /**
     * 压缩过之后的普清图片路径
     */
    private String normalUploadImgPath;
    /**
     * 压缩过之后的高清图片路径
     */
    private String highQualityImgPath;
    /**
     * Running total of the prepared files' sizes in KB: each successful pass in compressOrRotate
     * adds its file's size divided by 1024, so in high-quality mode it covers both copies.
     */
    private double fileSumSize;
    /**
     * URL from the high-quality upload; success is reported only once both this and normalPic are
     * non-empty.
     */
    private String highQualityPic;
    private String normalPic;
    private HighQualityUploadRunnable highQualityUploadRunnable;
    private NormalUploadRunnable normalUploadRunnable;
    /**
     * Set by cancel on the caller's thread and read by upload callbacks on pool threads, hence
     * volatile.
     */
    private volatile boolean isCanceled;
    /**
     * Becomes true only after the compress callback has returned, so while startUpload runs inside
     * that callback this still reads false.
     */
    private volatile boolean hasCompressed;
    /**
     * Read from the last prepared file: the high-quality pass overwrites the normal pass's values,
     * and they stay 0 if the size can't be read.
     */
    private int pictureWidth;
    private int pictureHeight;
    private boolean isGif;

    /**
     * Package-private and built through SingleUploadOption.create; it returns at once while
     * compression runs on the pool.
     */
    SingleUploadManager(SingleUploadOption singleUploadOption, boolean runFirst) {
        this.singleUploadOption = singleUploadOption;
        preCompress(runFirst);
    }

    private SingleUploadManager preCompress(final boolean runFirst) {
        ThreadPoolManager.execute(new CompressTask(singleUploadOption, new CompressCompeleteCallback() {
            @Override
            public void onCompressCompelete() {
                // Without runFirst nothing is uploaded until startUpload is called.
                if (runFirst) {
                    startUpload();
                }
            }
        }));
        return this;
    }

    public double getFileSize() {
        return fileSumSize;
    }

    public boolean isGif() {
        return isGif;
    }

    boolean hasCompressed() {
        return hasCompressed;
    }

    private void compressOrRotate(boolean isHighQuality) {
        File file = new File(singleUploadOption.getImagePicturePath().replace("file://", ""));
        if (!file.exists()) {
            Logger.getInstance().error("upload", "文件不存在 >>> 文件路径为：  " +
                    singleUploadOption.getImagePicturePath());
            postError("文件不存在");
            return;
        }

        boolean needCompress = true;
        String originPath = file.getAbsolutePath();
        try {
            // Thresholds are in KB: over 5120 for the high-quality pass, over 512 for the normal
            // one, or any WebP, forces recompression. For example, a 2000 KB JPEG is recompressed
            // for the normal copy but sent unchanged, or only rotated, as the high-quality copy.
            long originLength = FileUtil.getFileSize(file) / 1024;
            needCompress = originLength > (isHighQuality ? 5120 : 512)
                    || ToolUtil.isWebp(originPath);
            isGif = StringUtil.isGif(originPath);
            // A GIF that would need recompression is rejected instead of being recompressed, so
            // oversized GIFs fail with the size-limit message.
            if (isGif && needCompress) {
                postError(StringUtil.getResourceString(R.string.gif_picture_size_limit));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 是否需要旋转由是否有媒体库中方向来决定
        ExifInterface exifInterface = ImageUtil.isNeedRotateBitmap(originPath);
        // The same ExifInterface is passed on to compression so the pixels themselves get rotated.
        boolean needRotate = exifInterface != null;

        // The pass decides which path field gets the result; the upload runnables read these
        // fields later.
        String uploadFilePath = getUploadPicturePath(needCompress, needRotate, originPath);
        if (isHighQuality) {
            highQualityImgPath = uploadFilePath;
            Logger.getInstance().info("ciyuanUpload", "高清filePath   >>>   " + highQualityImgPath);
        } else {
            normalUploadImgPath = uploadFilePath;
            Logger.getInstance().info("ciyuanUpload", "普清filePath   >>>   " + normalUploadImgPath);
        }

        // Runs synchronously on this thread. A false result stops the upload; failures reach the
        // caller only through onError, which posts them to the listener.
        if (!UploadCompressUtil.compressImage(singleUploadOption.getContext(), originPath,
                uploadFilePath, 5120, needCompress, needRotate, exifInterface, this)) {
            // Clearing the normal path in either pass makes CompressTask skip the high-quality
            // pass and makes NormalUploadRunnable return without uploading.
            normalUploadImgPath = null;
            return;
        }

        File compressedFile = new File(uploadFilePath);
        try {
            // A failure here only affects the reported size and dimensions; the prepared file is
            // still uploaded.
            fileSumSize += FileUtil.getFileSize(compressedFile) / 1024;
            int[] wh = BitmapUtils.getImageWH(uploadFilePath);
            if (wh != null && wh.length == 2) {
                pictureWidth = wh[0];
                pictureHeight = wh[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent calls share one NormalUploadRunnable; each call still queues
     * it on the upload pool.
     */
    public synchronized void startUpload() {
        if (normalUploadRunnable == null) {
            normalUploadRunnable = new NormalUploadRunnable();
        }
        ThreadPoolManager.executeOnUploadPool(normalUploadRunnable);
    }

    /**
     * Both compression and rotation write a new file in the picture directory, named "upload_"
     * plus the current milliseconds plus the original extension, which leaves the original
     * untouched. Only when neither is needed is the original path uploaded directly.
     */
    private String getUploadPicturePath(boolean needCompress, boolean needRotate, String originPath) {
        if (needCompress) {
            return SdcardUtils.getInstance().getPicPath() + "upload_" + System.currentTimeMillis() +
                    "." + FileType.getFileType(originPath);
        } else if (needRotate) {
            return SdcardUtils.getInstance().getPicPath() + "upload_" + System.currentTimeMillis() +
                    "." + FileType.getFileType(originPath);
        } else {
            return originPath;
        }
    }

    /**
     * Called from UploadCompressUtil on the compressing pool thread, and the listener is invoked
     * there, not on the UI thread.
     */
    @Override
    public void onRotate(int width, int height) {
        if (singleUploadOption.getOnSingleUploadListener() != null) {
            singleUploadOption.getOnSingleUploadListener().onRotate(width, height);
        }
    }

    @Override
    public void onError(String message) {
        postError(message);
    }

    /**
     * Compression progress is not forwarded to the listener.
     */
    @Override
    public void onCompress(long processed, long total) {
    }

    /**
     * Wraps the message in an ErrorData holding one LZError (code 0, empty message, the text as
     * display message) and delivers it through onFailed on the main thread. Off the main thread it
     * posts through runOnUiThread, so the option's context must be an Activity whenever an error
     * arises on a pool thread, as during compression. Nothing is sent when no listener is set.
     */
    private void postError(final String message) {
        if (singleUploadOption.getOnSingleUploadListener() != null) {
            final ErrorData error = new ErrorData();
            LZError lzError = new LZError();
            List<LZError> errors = new ArrayList<>();
            lzError.setCode(0);
            lzError.setMessage("");
            lzError.setDisplayMessage(message);
            errors.add(lzError);
            error.setErrors(errors);

            if (Looper.myLooper() != Looper.getMainLooper()) {
                ((Activity) singleUploadOption.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        singleUploadOption.getOnSingleUploadListener().onFailed(error);
                    }
                });
            } else {
                singleUploadOption.getOnSingleUploadListener().onFailed(error);
            }
        }
    }

    @Override
    public void clearMemory(boolean shouldClear) {
        singleUploadOption.clearMemory(shouldClear);
        singleUploadOption = null;
    }

    /**
     * The flag is set first, so that a response already arriving reports onCancel instead of
     * success. The uploaders are marked cancelled only if their run has already created them.
     */
    public void cancel() {
        Logger.getInstance().info("ciyuanupload", "取消单图上传");
        isCanceled = true;
        if (normalUploadRunnable != null) {
            normalUploadRunnable.cancel();
        }
        if (highQualityUploadRunnable != null) {
            highQualityUploadRunnable.cancel();
        }
    }

    /**
     * Fired by CompressTask once the preparation passes are done, whether or not they succeeded.
     */
    public interface CompressCompeleteCallback {
        void onCompressCompelete();
    }

    /**
     * Second upload stage, queued only by the normal upload's success in high-quality mode.
     */
    private class HighQualityUploadRunnable implements Runnable {

        private UploadFileHelper highQualityPicUploader;

        @Override
        public void run() {
            Uri uri = Uri.fromFile(new File(highQualityImgPath));
            highQualityPicUploader = new UploadFileHelper(singleUploadOption.getContext(), uri);
            highQualityPicUploader.uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {
                @Override
                public void onResponse(String url) {

                    if (isCanceled) {
                        Logger.getInstance().info("ciyuanUpload", "被取消");
                        if (singleUploadOption.getOnUploadCancelListener() != null) {
                            singleUploadOption.getOnUploadCancelListener().onCancel();
                        }
                        clearMemory(true);
                        return;
                    }
                    Logger.getInstance().info("ciyuanUpload", "上传成功(高清):url   >>>   " + url);
                    highQualityPic = url;
                    // Success needs both URLs and a listener, and clearMemory runs only when the
                    // listener's onSuccess returns true.
                    if (StringUtil.noEmpty(normalPic) && StringUtil.noEmpty(highQualityPic) &&
                            singleUploadOption.getOnSingleUploadListener() != null &&
                            singleUploadOption.getOnSingleUploadListener().onSuccess
                                    (normalPic, highQualityPic, pictureWidth, pictureHeight)) {
                        clearMemory(true);
                    }
                }

                @Override
                public void onErrorResponse(ErrorData error) {
                    if (singleUploadOption.getOnSingleUploadListener() != null) {
                        singleUploadOption.getOnSingleUploadListener().onFailed(error);
                    }
                    clearMemory(true);
                }

                @Override
                public void onProcess(double progress, double maxProgress) {
                    if (singleUploadOption.getOnSingleUploadListener() != null) {
                        // Maps this upload onto the upper half of the bar: progress 0.4 reports
                        // (0.4 + 1) / 2 * 100 = 70.
                        singleUploadOption.getOnSingleUploadListener().onProgress((int) (
                                ((progress + 1) / 2.0) * 100));
                    }
                }
            });
        }

        /**
         * Has an effect only once run has created the uploader; before that, isCanceled alone
         * keeps the result from being reported.
         */
        public void cancel() {
            if (highQualityPicUploader != null) {
                highQualityPicUploader.setCancelled(true);
            }
        }
    }

    private class NormalUploadRunnable implements Runnable {

        UploadFileHelper normalPicUploader;

        @Override
        public void run() {
            // Null when preparation failed; that failure was already posted through onError, so
            // this just stops.
            if (normalUploadImgPath == null) {
                return;
            }
            Uri uri = Uri.fromFile(new File(normalUploadImgPath));
            normalPicUploader = new UploadFileHelper(singleUploadOption.getContext(), uri);
            normalPicUploader.uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {
                @Override
                public void onResponse(String url) {
                    if (isCanceled) {
                        Logger.getInstance().info("ciyuanUpload", "被取消");
                        if (singleUploadOption.getOnUploadCancelListener() != null) {
                            singleUploadOption.getOnUploadCancelListener().onCancel();
                        }
                        clearMemory(true);
                        return;
                    }

                    normalPic = url;
                    Logger.getInstance().info("ciyuanUpload", "上传成功(普清):url   >>>   " + url);
                    // Without high quality the normal URL is the final result: it is sent with a
                    // null high-quality URL, and onSuccess's return value is ignored.
                    if (!singleUploadOption.isHighQuality()) {
                        if (singleUploadOption.getOnSingleUploadListener() != null) {
                            singleUploadOption.getOnSingleUploadListener().onSuccess
                                    (url, null, pictureWidth, pictureHeight);
                        }
                        clearMemory(true);
                    } else {
                        // Reused across calls like the normal runnable, and queued on the same
                        // upload pool from within this response.
                        if (highQualityUploadRunnable == null) {
                            highQualityUploadRunnable = new HighQualityUploadRunnable();
                        }
                        ThreadPoolManager.executeOnUploadPool(highQualityUploadRunnable);
                    }
                }

                @Override
                public void onErrorResponse(ErrorData error) {
                    // Cancellation takes precedence, so a cancelled upload reports onCancel
                    // instead of onFailed.
                    if (isCanceled) {
                        Logger.getInstance().info("ciyuanUpload", "被取消");
                        if (singleUploadOption.getOnUploadCancelListener() != null) {
                            singleUploadOption.getOnUploadCancelListener().onCancel();
                        }
                        clearMemory(true);
                        return;
                    }
                    if (singleUploadOption.getOnSingleUploadListener() != null) {
                        singleUploadOption.getOnSingleUploadListener().onFailed(error);
                    }
                    clearMemory(true);
                }

                @Override
                public void onProcess(double progress, double maxProgress) {
                    if (singleUploadOption.getOnSingleUploadListener() != null) {
                        // Normal-only mode uses the whole range (0.4 gives 40); in high-quality
                        // mode this upload fills the lower half (0.4 gives 20).
                        if (!singleUploadOption.isHighQuality()) {
                            singleUploadOption.getOnSingleUploadListener().onProgress((int)
                                    (progress * 100));
                        } else {
                            singleUploadOption.getOnSingleUploadListener().onProgress((int) (
                                    (progress / 2.0) * 100));
                        }
                    }
                }
            });
        }

        public void cancel() {
            if (normalPicUploader != null) {
                normalPicUploader.setCancelled(true);
            }
        }
    }

    /**
     * Runs both preparation passes in order on a pool thread; the normal pass must come first
     * because its path decides whether the high-quality pass runs.
     */
    private class CompressTask implements Runnable {
        private CompressCompeleteCallback callback;
        private SingleUploadOption singleUploadOption;

        public CompressTask(SingleUploadOption singleUploadOption,
                            CompressCompeleteCallback callback) {
            this.singleUploadOption = singleUploadOption;
            this.callback = callback;
        }

        @Override
        public void run() {
            compressOrRotate(false);
            if (singleUploadOption.isHighQuality() && normalUploadImgPath != null) {
                compressOrRotate(true);
            }
            // hasCompressed is set after the callback, so it turns true only after any upload
            // started by the callback has been queued.
            if (callback != null) {
                callback.onCompressCompelete();
                hasCompressed = true;
            }
        }
    }
}
