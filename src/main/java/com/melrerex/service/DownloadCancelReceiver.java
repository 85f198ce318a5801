package com.melrerex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "cancle" broadcast (sent by the download notification's cancel action) and stops the
 * running download of its DownloadService.
 */
public class DownloadCancelReceiver extends BroadcastReceiver {

    private final DownloadService service;

    public DownloadCancelReceiver(DownloadService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (DownloadService.class) {
            service.cancelled = true;
            service.downloading = false;
            service.handler.sendEmptyMessageDelayed(DownloadHandler.CANCEL_DOWNLOAD, 300);
        }
    }
}
