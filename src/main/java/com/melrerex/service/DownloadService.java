/*
 * Downloads an update APK in the background when the service is started with an intent carrying a
 * "downloadUrl" extra. onCreate registers a receiver for the cancel action, and onDestroy removes
 * it. The cancel receiver, the handler and each download's callback are each built with a
 * reference to this service or its task, and the progress, cancelled and downloading fields are
 * left package-visible. A running download blocks any further start requests. Each download writes
 * to a new timestamp-named file in the app's download directory and reports through the handler
 * and DownloadCallback.
 */
package com.melrerex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.util.DownloadFileUtil;

/**
 * 软件更新后台下载服务
 */
public class DownloadService extends Service {


    NotificationManager notificationManager;
    Notification notification;

    float progress = 0f;
    /**
     * Reset to false at the start of every accepted download, so an earlier cancel does not carry
     * over.
     */
    boolean cancelled = false;
    /**
     * Set to true when a download is accepted. While it stays true, onStartCommand ignores further
     * URLs.
     */
    boolean downloading = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created together with the service and registered only in onCreate, so it exists before
     * registerReceiver needs it.
     */
    BroadcastReceiver cancelReceiver = new DownloadCancelReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        // Senders must broadcast exactly this action string, as spelled here, to reach the cancel
        // receiver.
        filter.addAction("cancle");
        registerReceiver(cancelReceiver, filter);


    }

    @Override
    public void onDestroy() {
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    Handler handler = new DownloadHandler(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, an intent without the extra, or a busy service starts nothing. The call
        // still falls through to the default return value.
        if (intent != null && intent.hasExtra("downloadUrl") && !downloading) {
            cancelled = false;
            downloading = true;
            String downloadUrl = intent.getStringExtra("downloadUrl");
            new DownloadTask().execute(downloadUrl);
        }

        return super.onStartCommand(intent, flags, startId);
    }


    class DownloadTask extends AsyncTask<String, Void, Void> {

        /** The service this task downloads for (its callback reports there). */
        DownloadService getService() {
            return DownloadService.this;
        }

        @Override
        protected Void doInBackground(String... params) {
            return download(params);
        }

        protected Void download(String... urls) {

            // DOWNLOAD_START is posted before the target path is chosen, so the start signal goes
            // out even if building the path fails.
            handler.sendEmptyMessage(DownloadHandler.DOWNLOAD_START);



            // The millisecond timestamp keeps each download's file name distinct from earlier
            // ones.
            String apkName = System.currentTimeMillis() + ".apk";
            // The directory and the file name are joined with no separator, so the directory
            // string must already end with one.
            String apkFilePath = ErCiYuanApp.getInstance().getDownloadDir() + apkName;

            // The callback receives both the task and the final path, so it can find the written
            // file.
            DownloadFileUtil.newDownLoadFile(urls[0], apkFilePath, new DownloadCallback(this, apkFilePath));

            return null;
        }
    }


}
