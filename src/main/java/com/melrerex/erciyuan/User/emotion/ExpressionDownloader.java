package com.melrerex.erciyuan.User.emotion;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZExpressionData;
import com.melrerex.util.DownloadMemoZipUtil;
import com.melrerex.util.DownloadPicUtil;

/**
 * Downloads a sticker pack's zip into the picture folder; the caller unpacks it into
 * {@link #getUnzipDir(LZExpressionData)}.
 */
public class ExpressionDownloader {

    public interface DownloadCallback {
        void onProgress(int percent);

        void onComplete(LZExpressionData data, boolean success);
    }

    /** Where the pack's zip is stored. */
    public static String getZipPath(LZExpressionData data) {
        return ErCiYuanApp.getInstance().getPicPath() + "expression_" + data.getPackageId() + ".zip";
    }

    /** The folder the pack is unpacked into. */
    public static String getUnzipDir(LZExpressionData data) {
        return DownloadMemoZipUtil.getExpressionUnzipFolderPath(data);
    }

    /** Downloads the zip at url to {@link #getZipPath(LZExpressionData)} (blocking; run it off the main thread). */
    public static void download(String url, final LZExpressionData data, final DownloadCallback callback) {
        DownloadPicUtil.newDownLoadPic(url, getZipPath(data), new DownloadPicUtil.DownloadZipProgress() {
            @Override
            public void onProgress(int value) {
                if (callback != null) {
                    callback.onProgress(value);
                }
            }

            @Override
            public void onComplete(boolean isSuccess, String filePath) {
                if (callback != null) {
                    callback.onComplete(data, isSuccess);
                }
            }
        });
    }
}
