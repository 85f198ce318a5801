/*
 * Prepares one local picture for upload and then uploads it, reporting results through an
 * UploadCallback. compressOrRotatePicture runs first: it decides from file size, format and EXIF
 * data whether to re-encode or rotate, writes any new JPEG under the SD-card picture directory,
 * and records the path to upload along with its size in KB and its dimensions. addWaterMark may
 * then redraw that picture with the logged-in user's watermark, and startUpload sends whatever
 * path was last recorded. The callback field is set, and mostly read, under a lock on the class
 * object, and errors reach the caller only if a callback was set before the work began.
 */
package com.melrerex.base.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.BitmapUtils;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.base.utils.ImageUtil;
import com.melrerex.base.utils.SdcardUtils;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.erciyuan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressAndUploadFileOperation{
    private String uploadImageFilePath;
    /**
     * Size in KB of the file that will be uploaded; progress increments are scaled by it, and zero
     * turns progress reporting off.
     */
    private long uploadImageFileSize;
    private Context context;
    private int pictureWidth = 0,pictureHeight = 0;
    private UploadCallback uploadCallback;
    private UploadFileHelper uploadFileHelper;
    /**
     * Last upload fraction already reported, so onProcess sends increments rather than totals;
     * starts at 0.
     */
    private double lastProcess;
    /**
     * Path that startUpload sends: either the source file or a new upload_<millis>.jpg, set by
     * compressOrRotatePicture and possibly replaced by addWaterMark.
     */
    private String compressPathOrUploadPicturePath;
    private File uploadImageFile;
    /**
     * Set by compressOrRotatePicture; when true, addWaterMark leaves the picture alone.
     */
    private boolean isGif = false;

    public CompressAndUploadFileOperation(
                                          String uploadImageFilePath,
                                          Context context)
    {
        this.uploadImageFilePath = uploadImageFilePath;
        this.uploadImageFile = new File(uploadImageFilePath.replace("file://", ""));
        this.context = context;
    }

    public long getUploadImageFileSize() {
        return uploadImageFileSize;
    }

    public File getUploadImageFile(){
        return uploadImageFile;
    }

    public void setUploadImageFile(File uploadImageFile){
        this.uploadImageFile = uploadImageFile;
    }

    /**
     * Returns false only after reporting an error through callbackError; it still returns true
     * when the final size or dimension reads throw.
     */
    public boolean compressOrRotatePicture(@NonNull CompressOrRotateOption option){
        String path = uploadImageFile.getAbsolutePath();

        boolean isNeedCompress = true;

        int compressSize = option.getCompressSize(uploadImageFile);

        long fileSize = 0;
        // If anything in this block throws, isNeedCompress keeps its initial true value and
        // processing continues.
        try {
            fileSize=FileUtil.getFileSize(new File(path));
            // Bytes to KB, the unit of compressSize: 3,145,728 bytes gives 3072 KB, which exceeds
            // a 1024 KB limit, so compression is needed.
            fileSize=fileSize/1024;
            if (fileSize> compressSize){
                isNeedCompress = true;
            }else{
                isNeedCompress = false;
            }
            if (ToolUtil.isWebp(path)){
                // webp图片需要转换成jpg再上传
                isNeedCompress = true;
            }
            isGif=StringUtil.isGif(path);
            // 5*1024 KB is 5 MB: a 4000 KB gif over the limit is uploaded as is, while a 6000 KB
            // gif falls through to the error below.
            if (isGif && isNeedCompress &&fileSize<5*1024){
                //小于5M的gif不压缩
                isNeedCompress = false;
            }
            // gif无法压缩，过大时直接报错
            if (isGif && isNeedCompress){
                String gifLimitMsg = context.getResources().getString(R.string.gif_picture_size_limit);
                callbackError(gifLimitMsg);
                return false;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // A non-null ExifInterface is taken to mean the picture must be rotated.
        ExifInterface exitinterface = ImageUtil.isNeedRotateBitmap(path);
        boolean isNeedRotate = exitinterface == null ? false : true;
        // The target path is chosen before any writing, so compression and the later in-place
        // rotation both act on the same file.
        compressPathOrUploadPicturePath = getUploadPicturePath(isNeedCompress,isNeedRotate,path);
        if (isNeedCompress){
            try{
                //压缩
                int [] wh = BitmapUtils.getImageWH(path);
                // The bitmap is loaded at its measured full size and then re-encoded into the
                // target file, with compressSize as the size limit.
                Bitmap bitmap=ImageUtil.loadBitmap(context, path, wh[0], wh[1]);
                boolean isOK=ImageUtil.compressBmpToFile(bitmap,new File(compressPathOrUploadPicturePath),compressSize);
                if(!isOK){
                    callbackError("\u56fe\u7247\u8fc7\u5927,\u65e0\u6cd5\u538b\u7f29\u81f3\u6307\u5b9a\u5927\u5c0f");
                    return false;
                }
                bitmap.recycle();
                if (isNeedRotate){
                    //原图的位置开始就是压缩图的位置，所以传入的是压缩图位置
                    int[] shouldShowWH = rotatoUploadPicture(compressPathOrUploadPicturePath,compressSize,exitinterface);
                    // A {-1,-1} result is how rotatoUploadPicture signals that re-encoding the
                    // rotated bitmap failed.
                    if (shouldShowWH != null && shouldShowWH.length == 2 && shouldShowWH[0] == -1 && shouldShowWH[1] == -1){
                        callbackError("\u65cb\u8f6c\u5931\u8d25" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                        return false;
                    }
                    // onRotate receives the width and height after rotation, which may be swapped
                    // compared with the source.
                    synchronized (CompressAndUploadFileOperation.class){
                        if (uploadCallback != null){
                            uploadCallback.onRotate(shouldShowWH[0],shouldShowWH[1]);
                        }
                    }
                }
            }  catch (OutOfMemoryError e) {
                // On running out of memory, a "clearFragment" broadcast goes to any receivers, a
                // GC is requested, and the operation stops with an error.
                Intent intent = new Intent();
                intent.setAction("clearFragment");
                context.sendBroadcast(intent);
                System.gc();
                callbackError("\u56fe\u7247\u5360\u7528\u5185\u5b58\u8fc7\u5927,\u8bf7\u91cd\u8bd5");
                return false;
            }catch (NullPointerException ex){
                callbackError("\u7a7a\u6307\u9488\u5f02\u5e38" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                return false;
            }
        }else{
            //不用压缩
            if (isNeedRotate){
                int[] shouldShowWH;
                try{
                    // The original is copied first, so that rotation rewrites the copy in place
                    // and the source file is left untouched.
                    boolean result = FileUtil.copyFile(path, compressPathOrUploadPicturePath);
                    if (!result){
                        callbackError("\u590d\u5236\u5931\u8d25"  + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                        return false;
                    }
                    //原图的位置开始就是压缩图的位置，所以传入的是压缩图位置
                    shouldShowWH = rotatoUploadPicture(compressPathOrUploadPicturePath, compressSize, exitinterface);
                } catch (OutOfMemoryError e){
                    Intent intent = new Intent();
                    intent.setAction("clearFragment");
                    context.sendBroadcast(intent);
                    System.gc();
                    callbackError("\u56fe\u7247\u5360\u7528\u5185\u5b58\u8fc7\u5927,\u8bf7\u91cd\u8bd5");
                    return false;
                }catch (NullPointerException ex){
                    callbackError("\u7a7a\u6307\u9488\u5f02\u5e38" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                    return false;
                }
                if (shouldShowWH != null && shouldShowWH.length == 2 && shouldShowWH[0] == -1 && shouldShowWH[1] == -1){
                    callbackError("\u65cb\u8f6c\u5931\u8d25" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                    return false;
                }
                synchronized (CompressAndUploadFileOperation.class){
                    if (uploadCallback != null){
                        uploadCallback.onRotate(shouldShowWH[0],shouldShowWH[1]);
                    }
                }
            }
        }
        // Whichever path was chosen, the file that will actually be uploaded is measured here.
        File file=new File(compressPathOrUploadPicturePath);
        try{
            uploadImageFileSize=FileUtil.getFileSize(file);
            // KB, the same unit that onProcess multiplies by the upload fraction.
            uploadImageFileSize=uploadImageFileSize/1024;

            int [] wh = BitmapUtils.getImageWH(compressPathOrUploadPicturePath);
            // Width and height change only on a two-element result; otherwise they keep their
            // earlier values, which start at 0.
            if (wh != null && wh.length == 2){
                this.pictureWidth = wh[0];
                this.pictureHeight = wh[1];
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Gifs are skipped and return true. Otherwise the picture is re-encoded into
     * compressPathOrUploadPicturePath with a 5*1024 KB limit. When no compression or rotation
     * happened, a new path is used so the source file is kept. Any exception is only printed, and the method
     * still returns true.
     */
    public boolean addWaterMark(){
        if (isGif) {
            return true;
        }
        try {
            int [] wh = BitmapUtils.getImageWH(compressPathOrUploadPicturePath);
            Bitmap bitmap=ImageUtil.loadBitmap(context, compressPathOrUploadPicturePath, wh[0], wh[1]);

            LZUser user = LoginUserDataSource.getInstance().getLoginUser();

            Bitmap watermarkBitmap = BitmapUtils.createWatermarkBitmap(bitmap, user.getNickName(), user.getId());

            String outPath = compressPathOrUploadPicturePath;
            if (outPath.equals(uploadImageFile.getAbsolutePath())){
                outPath = getUploadPicturePath(true, false, outPath);
            }
            boolean isOK = ImageUtil.compressBmpToFile(watermarkBitmap, new File(outPath), 5 * 1024);
            if(!isOK){
                callbackError("\u56fe\u7247\u8fc7\u5927,\u65e0\u6cd5\u538b\u7f29\u81f3\u6307\u5b9a\u5927\u5c0f");
                return false;
            }
            // The stored path changes only after a successful write, so a failed encode leaves
            // startUpload pointing at the previous file.
            compressPathOrUploadPicturePath = outPath;
            bitmap.recycle();
            watermarkBitmap.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }


    /**
     * 开始上传
     */
    public void startUpload(){

        // Precondition: compressPathOrUploadPicturePath must already be set by
        // compressOrRotatePicture, since it is the file sent here.
        Uri uri = Uri.fromFile(new File(compressPathOrUploadPicturePath));
        uploadFileHelper = new UploadFileHelper(context, uri);

        uploadFileHelper.uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {
            @Override
            public void onResponse(String s) {
                synchronized (CompressAndUploadFileOperation.class) {
                    if (uploadCallback != null) {
                        // The original path string is passed back alongside the returned URL so
                        // the caller can match the result to its picture.
                        uploadCallback.onSuccess(s, uploadImageFilePath);
                    }
                }
            }

            @Override
            public void onErrorResponse(ErrorData msg) {
                synchronized (CompressAndUploadFileOperation.class) {
                    if (uploadCallback != null) {
                        uploadCallback.onFail(msg);
                    }
                }
            }

            @Override
            public void onProcess(double process, double sum) {
                if (uploadCallback != null && uploadImageFileSize != 0){
                    // Increment in KB between the last and current fraction: with 200 KB,
                    // lastProcess 0.25 and process 0.5, this gives 100 - 50 = 50.
                    long offset = (long)(uploadImageFileSize * process) - (long)(uploadImageFileSize * lastProcess);
                    uploadCallback.onProgress(offset);
                    lastProcess = process;
                }
            }
        });
    }

    /**
     * Only flags the helper as cancelled; before startUpload there is no helper and nothing
     * happens.
     */
    public void stopUpload(){
        if (uploadFileHelper != null){
            uploadFileHelper.setCancelled(true);
        }
    }

    /**
     * Either flag yields a fresh timestamped JPEG path in the picture directory; only when neither
     * is set is the original path reused.
     */
    private String getUploadPicturePath(boolean isCompress,boolean isRorate,String originaPath){
        if (isCompress){
            return SdcardUtils.getInstance().getPicPath() + "upload_" + System.currentTimeMillis() + ".jpg";
        }
        if (isRorate){
            return SdcardUtils.getInstance().getPicPath() + "upload_" + System.currentTimeMillis() + ".jpg";
        }
        return originaPath;
    }

    /**
     *
     * @param outPath 目标存储路径【绝对路径】
     * @param compressSize 最大大小
     * @param exifInterface 源图的exif信息
     */
    private int[] rotatoUploadPicture(String outPath,int compressSize,ExifInterface exifInterface){
        // Reloads the picture at outPath, applying the EXIF orientation, and writes it back to the
        // same path with compressSize as the limit; returns the rotated width and height, or
        // {-1,-1} if the write fails.
        int [] wh = BitmapUtils.getImageWH(outPath);
        Bitmap bitmap=ImageUtil.loadBitmap(context, outPath, wh[0], wh[1], exifInterface);
        boolean isOK=ImageUtil.compressBmpToFile(bitmap, new File(outPath), compressSize);
        if(!isOK){
            int[] result = {-1,-1};
            return result;
        }
        int[] shouldShowWH = {bitmap.getWidth(),bitmap.getHeight()};
        bitmap.recycle();
        return shouldShowWH;
    }

    /**
     * Wraps the message as the display message of a single LZError (code 0, empty message) and
     * sends it through onFail; nothing is reported when no callback is set.
     */
    private void callbackError(String msg){
        if (uploadCallback != null){
            ErrorData data = new ErrorData();
            List<LZError> lzErrors = new ArrayList<>();
            LZError lzError = new LZError();
            lzError.setCode(0);
            lzError.setMessage("");
            lzError.setDisplayMessage(msg);
            lzErrors.add(lzError);
            data.setErrors(lzErrors);
            uploadCallback.onFail(data);
        }
    }

    public UploadCallback getUploadCallback() {
        return uploadCallback;
    }

    public void setUploadCallback(UploadCallback uploadCallback) {
        // Uses the same class-level lock as the upload and rotate callbacks, so swapping the
        // callback does not interleave with a delivery.
        synchronized (CompressAndUploadFileOperation.class){
            this.uploadCallback = uploadCallback;
        }
    }

    public String getUploadImageFilePath() {
        return uploadImageFilePath;
    }

    public void setUploadImageFilePath(String uploadImageFilePath) {
        this.uploadImageFilePath = uploadImageFilePath;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public boolean isGif() {
        return isGif;
    }

    /**
     * onProgress receives KB increments, not totals; onSuccess receives the returned URL and the
     * path originally given to the constructor.
     */
    public interface UploadCallback{
        void onFail(ErrorData msg);
        void onProgress(long processBackLength);
        /**
         *
         * @param pictureWidth 旋转后图片宽
         * @param pictureHeight 旋转后图片高
         */
        void onRotate(int pictureWidth, int pictureHeight);
        void onSuccess(String returnUrl,String uploadImagePath);
    }

    /**
     * Chooses the compression limit in one of two ways: a fixed size in KB, or a percentage of the
     * source file size when that percentage is positive.
     */
    public static class CompressOrRotateOption{
        /**
         * Absolute limit in KB, defaulting to 0 when it is not set.
         */
        private int compressSize;
        //按原图压缩的百分比
        private float compressFromOriginalSizePercent = -1;

        /**
         * Builder-style setters return this, so options can be chained.
         */
        public CompressOrRotateOption setCompressSize(int compressSize){
            this.compressSize = compressSize;
            return this;
        }

        public float getCompressFromOriginalSizePercent() {
            return compressFromOriginalSizePercent;
        }

        //按指定百分比压缩
        public CompressOrRotateOption setCompressFromOriginalSizePercent(float compressFromOriginalSizePercent) {
            this.compressFromOriginalSizePercent = compressFromOriginalSizePercent;
            return this;
        }

        /**
         * Example: a 2,048,000-byte file is 2000 KB (integer division), and a 50 percent setting
         * yields (int)(2000 * 0.5) = 1000 KB.
         */
        public int getCompressSize(File file){
            if (compressFromOriginalSizePercent > 0 && file != null){
                long fileSize = 0;
                try {
                    fileSize=FileUtil.getFileSize(new File(file.getAbsolutePath()));
                    return (int)(fileSize / 1024 * (compressFromOriginalSizePercent / 100));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // Reached only when reading the size throws, and it yields a 0 KB limit.
                return 0;
            }else{
                return compressSize;
            }
        }
    }
}
