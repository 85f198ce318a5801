/*
 * Handles the four message codes on its looper. DOWNLOAD_START must come first: it creates the
 * notification manager and the builder, and progress arriving before that is dropped because
 * builder is still null. Completion and cancellation both remove the notification, zero
 * service.progress and stop the service; completion also installs the APK or shows a failure
 * toast. The handler writes the service's notification, progress and downloading fields.
 */
package com.melrerex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.melrerex.erciyuan.R;
import com.melrerex.util.DownloadFileUtil;
import com.melrerex.util.UIHelper;

import java.io.File;

/**
 * Runs the download's steps on the main thread for DownloadService: shows the progress
 * notification (with a cancel action that sends "cancle"), updates it, installs the APK when the
 * download succeeded, and stops the service when it ends or is cancelled.
 */
public class DownloadHandler extends Handler {

    /**
     * Codes shared with DownloadCallback and DownloadCancelReceiver, which send these messages.
     */
    public static final int UPDATE_PROGRESS = 0;
    public static final int DOWNLOAD_COMPLETE = 1;
    public static final int DOWNLOAD_START = 2;
    public static final int CANCEL_DOWNLOAD = 3;

    /**
     * One id, so each notify replaces the same notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 0;

    private final DownloadService service;
    private NotificationCompat.Builder builder;

    public DownloadHandler(DownloadService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case DOWNLOAD_START:
                service.notificationManager =
                        (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                // Its broadcast carries the action DownloadCancelReceiver reacts to.
                PendingIntent cancelIntent = PendingIntent.getBroadcast(service, 0, new Intent("cancle"), 0);
                // Progress bar max is 100, so progress values are percentages.
                builder = new NotificationCompat.Builder(service.getApplicationContext())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("正在下载：")
                        .setTicker("正在下载：")
                        .setOngoing(true)
                        .setProgress(100, 0, false)
                        .addAction(0, "取消", cancelIntent)
                        .setPriority(Notification.PRIORITY_MAX);
                service.notification = builder.build();
                service.notificationManager.notify(NOTIFICATION_ID, service.notification);
                UIHelper.ToastGoodMessage("开始下载任务");
                break;
            case UPDATE_PROGRESS:
                // A non-Float obj would throw ClassCastException here.
                float progress = (Float) msg.obj;
                // The notification is redrawn only when progress moved by more than half a percent
                // (and at 100).
                if (builder != null && (progress - service.progress > 0.5 || progress == 100)) {
                    // Keeps one decimal: 42.567 gives "42.567", dot at 2, cut to "42.5"; 100.0
                    // stays "100.0" since its length is not over index+2.
                    String text = String.valueOf(progress);
                    int index = text.indexOf(".");
                    if (text.length() > index + 2) {
                        text = text.substring(0, index + 2);
                    }
                    // The bar takes the truncated value: 42.5 draws as 42.
                    builder.setContentText(text + "%").setProgress(100, (int) progress, false);
                    service.notification = builder.build();
                    service.notificationManager.notify(NOTIFICATION_ID, service.notification);
                    // Stored only when redrawn, so the threshold is measured from the last shown
                    // value: after 10.0, 10.4 is skipped and 10.6 is shown.
                    service.progress = progress;
                }
                break;
            case DOWNLOAD_COMPLETE:
                service.downloading = false;
                String filePath = (String) msg.obj;
                // Missing data or a false flag both take the failure path.
                if (msg.getData() != null && msg.getData().getBoolean("isSuccess")) {
                    install(filePath);
                } else {
                    UIHelper.ToastBadMessage("下载失败");
                }
                cancelNotification();
                // Zeroed so the next download's threshold starts from 0.
                service.progress = 0;
                service.stopSelf();
                break;
            case CANCEL_DOWNLOAD:
                // Same cleanup as completion, after calling DownloadFileUtil.cancleDownload, with
                // no toast or install.
                DownloadFileUtil.cancleDownload();
                cancelNotification();
                service.progress = 0;
                service.stopSelf();
                break;
            default:
                break;
        }
    }

    private void cancelNotification() {
        // The manager is null if no DOWNLOAD_START was handled.
        if (service.notificationManager != null) {
            service.notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /** Opens the system installer on the downloaded APK. */
    private void install(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // Needed because the activity is started from a service context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
