/*
 * Passes a download's progress and result from the thread that reports them to the service's
 * handler as messages, so the handler does the notification work on its own looper. Progress goes
 * as UPDATE_PROGRESS with a Float in obj; the end goes as DOWNLOAD_COMPLETE with the APK path in
 * obj and the outcome under "isSuccess". Neither message is sent once service.cancelled is true.
 */
package com.melrerex.service;

import android.os.Bundle;
import android.os.Message;

import com.melrerex.util.DownloadFileUtil;

/**
 * Progress of one APK download: forwards progress and the result to the service's handler, and
 * stays silent once the download was cancelled.
 */
public class DownloadCallback implements DownloadFileUtil.DownloadZipProgress {

    private final DownloadService service;
    private final String apkFilePath;

    public DownloadCallback(DownloadService.DownloadTask task, String apkFilePath) {
        this.service = task.getService();
        this.apkFilePath = apkFilePath;
    }

    @Override
    public void onProgress(float progress) {
        // Locks the same class object that DownloadCancelReceiver holds while setting cancelled.
        synchronized (DownloadService.class) {
            if (service.cancelled) {
                return;
            }
        }
        Message message = Message.obtain();
        message.what = DownloadHandler.UPDATE_PROGRESS;
        // Boxed to Float; the handler casts obj back to Float.
        message.obj = progress;
        service.handler.sendMessage(message);
    }

    @Override
    public void onComplete(boolean isSuccess) {
        if (service.cancelled) {
            return;
        }
        Message message = Message.obtain();
        Bundle data = new Bundle();
        // The handler reads this key; when it is absent the download counts as failed.
        data.putBoolean("isSuccess", isSuccess);
        message.setData(data);
        message.obj = apkFilePath;
        message.what = DownloadHandler.DOWNLOAD_COMPLETE;
        service.handler.sendMessage(message);
    }
}
