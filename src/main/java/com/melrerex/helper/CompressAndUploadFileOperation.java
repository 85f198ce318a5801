/*
 * Prepares one local image for upload and then uploads it. compressFile re-encodes the image when
 * it is over the size limit or is WebP, rotates it when EXIF says so, and sets outputPath to a new
 * timestamped JPEG or to the source file itself; it then records the final size and dimensions.
 * addWatermark can redraw outputPath with the user's watermark, and upload sends outputPath
 * through UploadFileHelper, relaying success, failure and progress in KB to UploadCallback.
 * outputPath is null until compressFile runs, so compressFile must come first. Failures become
 * ErrorData through notifyFail.
 */
package com.melrerex.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.BitmapUtils;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.SdcardUtils;
import com.melrerex.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressAndUploadFileOperation {

    /**
     * setUploadCallback, upload's result callbacks and reportRotation access this under a lock on
     * the class object, which every instance shares.
     */
    private UploadCallback callback;
    private File sourceFile;
    /**
     * Kept exactly as passed in and handed back to onSuccess, so callers can match results to
     * their inputs.
     */
    private String sourcePath;
    private String outputPath;
    /**
     * Whole KB, truncated, of the final output (1500 bytes gives 1), set near the end of
     * compressFile. While it is 0, upload reports no progress.
     */
    private long fileSizeKb;
    private UploadFileHelper uploader;
    /**
     * The last upload fraction reported, starting at 0. upload never resets it.
     */
    private double lastProgress;
    private Context context;
    private int imageWidth, imageHeight;//处理后的图片宽高
    /**
     * Set in compressFile; addWatermark leaves GIFs untouched.
     */
    private boolean isGif = false;

    public long getFileSizeKb() {
        return fileSizeKb;
    }

    public CompressAndUploadFileOperation(String sourcePath, Context context) {
        imageWidth = 0;
        imageHeight = 0;
        this.sourcePath = sourcePath;
        this.sourceFile = new File(sourcePath.replace("file://", ""));

        this.context = context;
    }

    /**
     * Returns false only after notifyFail has reported the reason. It returns true when the output
     * is ready, even if the final size or dimension read failed.
     */
    public boolean compressFile(@NonNull CompressLimit compressLimit) {
        String ossUploadPath = sourceFile.getAbsolutePath();
        // 读取文件大小失败时默认需要压缩
        boolean needCompress = true;
        // The limit is either a percentage of this file's size or a fixed KB value; see
        // CompressLimit.
        int compressSizeKb = compressLimit.getLimitKb(sourceFile);

        try {
            // Whole KB, truncated, so a file under 1 KB counts as 0.
            long currentSize = FileUtil.getFileSize(new File(ossUploadPath)) / 1024;
            if (currentSize > compressSizeKb) {
                needCompress = true;
            } else {
                needCompress = false;
            }
            // WebP input is always re-encoded, whatever its size.
            if (ToolUtil.isWebp(ossUploadPath)) {
                needCompress = true;
            }

            //本地校验完成之后再重新判断一下文件是否是gif并且需要再校验。
            isGif = StringUtil.isGif(ossUploadPath);
            // A GIF under 5120 KB is kept as is even when it is over the limit. With a 1024 KB
            // limit, a 3000 KB GIF passes unchanged, and a 6000 KB GIF fails at the next check.
            if (isGif && needCompress && currentSize < 5120) {
                needCompress = false;
            }

            if (isGif && needCompress) {
                notifyFail(context.getResources().getString(R.string.gif_picture_size_limit));
                return false;
            }

        } catch (Exception e) {
            // If reading the size throws, needCompress stays true and isGif is not refreshed, so a
            // re-encode is tried.
            e.printStackTrace();
        }

        //检测到需要旋转时,即使不需要压缩也要处理
        ExifInterface exifInterface = ImageUtil.isNeedRotateBitmap(ossUploadPath);
        boolean checkOrientation = exifInterface != null;
        String extraName = "upload";
        // Compression or rotation gets a new timestamped .jpg in the picture folder. Otherwise
        // outputPath stays the source file itself; addWatermark then writes to a new file.
        outputPath = resolveOutputPath(needCompress, checkOrientation, ossUploadPath, extraName);

        if (needCompress) {
            try {
                // The image is decoded at its full original size and then encoded into outputPath
                // within compressSizeKb.
                int[] imageSize = BitmapUtils.getImageWH(ossUploadPath);
                Bitmap compressBmp = ImageUtil.loadBitmap(context, ossUploadPath, imageSize[0], imageSize[1]);
                if (!ImageUtil.compressBmpToFile(compressBmp, new File(outputPath), compressSizeKb)) {
                    notifyFail("图片过大,无法压缩至指定大小");
                    return false;
                }
                compressBmp.recycle();
                //压缩完成后再做一次旋转
                if (checkOrientation) {
                    // The rotation reads the compressed output back with the EXIF data and
                    // rewrites the same file, then reports the new size to onRotate.
                    if (!reportRotation(compressToFile(outputPath, compressSizeKb, exifInterface))) {
                        return false;
                    }
                }
            } catch (OutOfMemoryError e) {
                // On out-of-memory, a "clearFragment" broadcast goes out and garbage collection is
                // requested before the failure is reported.
                Intent intent = new Intent();
                intent.setAction("clearFragment");
                context.sendBroadcast(intent);
                System.gc();
                notifyFail("图片占用内存过大,请重试");
                return false;
            } catch (NullPointerException e) {
                notifyFail("空指针异常" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                return false;
            }
        } else if (checkOrientation) {
            int[] wh;
            try {
                // The source is copied first, so the rotation rewrites the copy and never the
                // original.
                if (!FileUtil.copyFile(ossUploadPath, outputPath)) {
                    notifyFail("复制失败" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                    return false;
                }
                wh = compressToFile(outputPath, compressSizeKb, exifInterface);
            } catch (OutOfMemoryError e) {
                Intent intent = new Intent();
                intent.setAction("clearFragment");
                context.sendBroadcast(intent);
                System.gc();
                notifyFail("图片占用内存过大,请重试");
                return false;
            } catch (NullPointerException e) {
                notifyFail("空指针异常" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                return false;
            }

            if (!reportRotation(wh)) {
                return false;
            }
        }

        //check finish
        File checkSizeFile = new File(outputPath);
        try {
            // Failures here are only logged; width and height then stay 0 and the method still
            // returns true.
            fileSizeKb = FileUtil.getFileSize(checkSizeFile) / 1024;
            int[] imageSize = BitmapUtils.getImageWH(outputPath);
            if (imageSize != null && imageSize.length == 2) {
                imageWidth = imageSize[0];
                imageHeight = imageSize[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 添加水印
     *
     * @return
     */
    public boolean addWatermark() {
        // GIFs pass through unchanged and count as success.
        if (!isGif) {
            try {
                final int COMPRESS_SIZE_KB = 5 * 1024;
                int[] imageSize = BitmapUtils.getImageWH(outputPath);
                Bitmap compressBmp = ImageUtil.loadBitmap(context, outputPath, imageSize[0], imageSize[1]);

                // Any exception, such as a missing login user, is only logged; the method then
                // returns true with outputPath unchanged.
                LZUser user = LoginUserDataSource.getInstance().getLoginUser();
                Bitmap bitmap = BitmapUtils.createWatermarkBitmap(compressBmp, user.getNickName(), user.getId());

                // If no compression or rotation happened, outputPath is still the source file, so
                // a fresh timestamped file is picked to keep the source from being overwritten.
                // Otherwise the generated file is rewritten in place.
                String watermarkPath = outputPath.equals(sourceFile.getAbsolutePath()) ? resolveOutputPath(true, false, outputPath, "upload") : outputPath;
                if (!ImageUtil.compressBmpToFile(bitmap, new File(watermarkPath), COMPRESS_SIZE_KB)) {
                    notifyFail("图片过大,无法压缩至指定大小");
                    return false;
                }
                // outputPath moves to the watermarked file only after a successful write.
                outputPath = watermarkPath;
                compressBmp.recycle();
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public void upload() {
        final File uploadFile = new File(outputPath);
        Uri uri = Uri.fromFile(uploadFile);
        // Each call makes a new UploadFileHelper, and cancelUpload acts only on the latest one.
        uploader = new UploadFileHelper(context, uri);
        uploader.uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {
            @Override
            public void onResponse(String url) {
                // The same class-wide lock as setUploadCallback, so the current callback is read
                // consistently with a concurrent replacement.
                synchronized (CompressAndUploadFileOperation.class) {
                    if (callback != null) {
                        callback.onSuccess(url, sourcePath);
                    }
                }
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                synchronized (CompressAndUploadFileOperation.class) {
                    if (callback != null) {
                        callback.onFail(errorData);
                    }
                }
            }

            @Override
            public void onProcess(double percent, double speed) {
                if (callback != null && fileSizeKb != 0) {
                    // Reports the KB uploaded since the last call. With fileSizeKb 200 and
                    // percents 0.25 then 0.5, it reports 50 and then 50, so the reports add up to
                    // the total.
                    long calculate = (long) (fileSizeKb * percent) - (long) (fileSizeKb * lastProgress);
                    callback.onProgress(calculate);
                    lastProgress = percent;
                }
            }
        });
    }

    public void cancelUpload() {
        if (uploader != null) {
            // Only sets the flag on the helper; no callback is sent from here.
            uploader.setCancelled(true);
        }
    }

    /**
     * onRotate gets the size after rotation, onSuccess gets the uploaded URL and the original
     * sourcePath, and onProgress gets KB increments rather than totals.
     */
    public interface UploadCallback {
        /**
         * 因为旋转操作后文件的宽高会有改变，需要返回给View一下
         *
         * @param width
         * @param height
         */
        public void onRotate(int width, int height);

        /**
         * 上传成功
         *
         * @param networkPath 网络图片路径
         * @param targetPath  本地输入的路径
         */
        public void onSuccess(String networkPath, String targetPath);

        public void onFail(ErrorData errorData);

        public void onProgress(long currentKb);
    }

    /**
     * A ratio above 0 takes precedence and is a percentage of the file's own size: ratio 50 on an
     * 800 KB file gives 400 KB. Otherwise the fixed maxSizeKb applies, which is 0 if never set.
     */
    public static class CompressLimit {
        private int maxSizeKb;
        private float compressRatio = -1;

        public CompressLimit setMaxSizeKb(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        public CompressLimit setCompressRatio(float compressRatio) {
            this.compressRatio = compressRatio;
            return this;
        }

        public int getLimitKb(File file) {
            int limitKb = 0;
            if (compressRatio > 0 && file != null) {
                try {
                    long originSizeKb = FileUtil.getFileSize(new File(file.getAbsolutePath())) / 1024;
                    // If the size read throws, the limit stays 0.
                    limitKb = (int) (originSizeKb * (compressRatio / 100));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                limitKb = maxSizeKb;
            }
            return limitKb;
        }
    }

    //get set
    public UploadCallback getUploadCallback() {
        return callback;
    }

    public void setUploadCallback(UploadCallback callback) {
        synchronized (CompressAndUploadFileOperation.class) {
            this.callback = callback;
        }
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public boolean isGif() {
        return isGif;
    }
    //private operation


    private String resolveOutputPath(boolean needCompress, boolean checkOrientation, String ossUploadPath, String extraName) {
        if (needCompress) {
            ossUploadPath = SdcardUtils.getInstance().getPicPath() + extraName + "_" + System.currentTimeMillis() + ".jpg";
        } else if (checkOrientation) {
            ossUploadPath = SdcardUtils.getInstance().getPicPath() + extraName + "_" + System.currentTimeMillis() + ".jpg";
        }
        return ossUploadPath;
    }

    /** Reports the {-1, -1} failure marker of compressToFile, else hands the new size to onRotate; false on failure. */
    private boolean reportRotation(int[] wh) {
        if (wh != null && wh.length == 2 && wh[0] == -1 && wh[1] == -1) {
            notifyFail("旋转失败" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
            return false;
        }
        // The same class-wide lock as setUploadCallback.
        synchronized (CompressAndUploadFileOperation.class) {
            if (callback != null) {
                callback.onRotate(wh[0], wh[1]);
            }
        }
        return true;
    }

    /**
     * Decodes dstPath with the EXIF orientation applied and overwrites dstPath. It returns {-1,
     * -1} if writing fails, otherwise the width and height of the decoded bitmap.
     */
    private int[] compressToFile(String dstPath, int compressSizeKb, ExifInterface exifInterface) {
        int[] wh = new int[]{-1, -1};
        int[] imageSize = BitmapUtils.getImageWH(dstPath);
        Bitmap compressBmp = ImageUtil.loadBitmap(context, dstPath, imageSize[0], imageSize[1], exifInterface);
        if (!ImageUtil.compressBmpToFile(compressBmp, new File(dstPath), compressSizeKb)) {
            return wh;
        }

        wh[0] = compressBmp.getWidth();
        wh[1] = compressBmp.getHeight();
        compressBmp.recycle();
        return wh;
    }

    /**
     * Builds one LZError with code 0, an empty message and errMsg as the display text. Without a
     * callback, the failure is silent.
     */
    private void notifyFail(String errMsg) {
        if (callback != null) {
            ErrorData errorData = new ErrorData();
            List<LZError> lzErrors = new ArrayList<LZError>();
            LZError lzError = new LZError();
            lzError.setCode(0);
            lzError.setMessage("");
            lzError.setDisplayMessage(errMsg);
            lzErrors.add(lzError);
            errorData.setErrors(lzErrors);
            callback.onFail(errorData);
        }
    }
}
