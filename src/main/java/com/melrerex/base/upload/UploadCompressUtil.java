/*
 * Writes the file to be uploaded by recompressing the image, copying it, or either of these
 * followed by an EXIF-driven rotation. Failures and new dimensions are reported through
 * OnCompressListener. compressImage picks the branch from needCompress and needRotate,
 * rotatoUploadPicture rewrites the target file in place, and reportRotation turns its result into
 * an onRotate call or an error. Every failure path returns false after at most one onError call.
 */
package com.melrerex.base.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.melrerex.helper.CompressAndUploadFileOperation;
import com.melrerex.util.BitmapUtils;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.util.ImageUtil;
import com.melrerex.erciyuan.R;

import java.io.File;

class UploadCompressUtil {

    /**
     * Returns true when the target file is ready, including when neither flag is set and nothing
     * is written, since the caller then uploads the original path. needWidthAndHeight is passed
     * unchanged to both compressBmpToFile calls.
     */
    static boolean compressImage(Context context, String originPath,
                                 String uploadFilePath, int needWidthAndHeight,
                                 boolean needCompress, boolean needRotate,
                                 ExifInterface intf, OnCompressListener listener) {
        if (needCompress) {
            try {
                // The bitmap is loaded at the image's own full dimensions before recompression.
                int[] wh = BitmapUtils.getImageWH(originPath);
                Bitmap parsedBitmap = ImageUtil.loadBitmap(context, originPath,
                        wh[0], wh[1]);

                if (!ImageUtil.compressBmpToFile(parsedBitmap, new File(uploadFilePath),
                        needWidthAndHeight)) {
                    if (listener != null) {
                        listener.onError("图片过大,无法压缩至指定大小");
                    }
                    return false;
                }
                // Recycled only after a successful write; rotation then reloads from the written
                // file instead of reusing this bitmap.
                parsedBitmap.recycle();

                // Rotation works on the recompressed file, so compress-plus-rotate writes the
                // target twice.
                if (needRotate) {
                    int wh_rotate[] = rotatoUploadPicture(context, uploadFilePath,
                            needWidthAndHeight, intf);
                    if (!reportRotation(context, wh_rotate, listener)) {
                        return false;
                    }
                }
            } catch (OutOfMemoryError e) {
                // On out-of-memory it sends a "clearFragment" broadcast and requests a garbage
                // collection before failing with a retry message.
                Intent intent = new Intent();
                intent.setAction("clearFragment");
                context.sendBroadcast(intent);
                System.gc();
                if (listener != null) {
                    listener.onError("图片占用内存过大,请重试");
                }
                return false;
            } catch (NullPointerException e) {
                if (listener != null) {
                    listener.onError("空指针异常" + context.getResources()
                            .getString(R.string.chat_to_ciyo_jiang));
                }
                return false;
            }
        } else if (needRotate) {
            int[] wh_rotate;
            try {
                if (!FileUtil.copyFile(originPath, uploadFilePath)) {
                    if (listener != null) {
                        listener.onError("复制失败" + context.getResources()
                                .getString(R.string.chat_to_ciyo_jiang));
                    }
                    return false;
                }
                wh_rotate = rotatoUploadPicture(context, uploadFilePath,
                        needWidthAndHeight, intf);
            } catch (OutOfMemoryError e) {
                Intent intent = new Intent();
                intent.setAction("clearFragment");
                context.sendBroadcast(intent);
                System.gc();
                if (listener != null) {
                    listener.onError("图片占用内存过大,请重试");
                }
                return false;
            } catch (NullPointerException e) {
                if (listener != null) {
                    listener.onError("空指针异常" + context.getResources()
                            .getString(R.string.chat_to_ciyo_jiang));
                }
                return false;
            }

            if (!reportRotation(context, wh_rotate, listener)) {
                return false;
            }
        }
        return true;
    }

    /** Reports the {-1, -1} failure marker of rotatoUploadPicture, else hands the new size to onRotate; false on failure. */
    private static boolean reportRotation(Context context, int[] wh_rotate, OnCompressListener listener) {
        if (wh_rotate != null && wh_rotate.length == 2 && wh_rotate[0] == -1
                && wh_rotate[1] == -1) {
            if (listener != null) {
                listener.onError("旋转失败" + context.getResources()
                        .getString(R.string.chat_to_ciyo_jiang));
            }
            return false;
        }
        // onRotate runs while holding the monitor of CompressAndUploadFileOperation.class, so it
        // never overlaps other code synchronized on that class object.
        synchronized (CompressAndUploadFileOperation.class) {
            if (listener != null) {
                listener.onRotate(wh_rotate[0], wh_rotate[1]);
            }
        }
        return true;
    }

    /**
     * Loads the target file with the EXIF data so the bitmap comes out rotated, recompresses it
     * over the same path, and returns its width and height, or {-1, -1} when that write fails.
     */
    private static int[] rotatoUploadPicture(Context context, String uploadFilePath,
                                             int bitmapSize, ExifInterface intf) {
        int[] wh = BitmapUtils.getImageWH(uploadFilePath);
        Bitmap rotateBitmap = ImageUtil.loadBitmap(context, uploadFilePath,
                wh[0], wh[1], intf);

        if (!ImageUtil.compressBmpToFile(rotateBitmap, new File(uploadFilePath),
                bitmapSize)) {

            return new int[]{-1, -1};
        }

        int[] wh_rotate = new int[]{rotateBitmap.getWidth(), rotateBitmap.getHeight()};
        rotateBitmap.recycle();
        return wh_rotate;
    }

    /**
     * Implemented by SingleUploadManager; compressImage calls onError and onRotate but never
     * onCompress.
     */
    interface OnCompressListener {
        void onRotate(int width, int height);

        void onError(String message);

        void onCompress(long processed, long total);
    }
}
