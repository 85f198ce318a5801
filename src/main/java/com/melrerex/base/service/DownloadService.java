/*
 * Started service that downloads one APK at a time, then installs it or reports failure.
 * DownloadApkTask runs the transfer in the background, and its callbacks post progress and
 * completion messages to downloadHandler. The handler owns the progress notification and stops the
 * service when the download ends. The notification's cancel text broadcasts the "cancle" action,
 * which the receiver registered in onCreate turns into a delayed cancel message. The flags
 * isCancle and isDownloading are shared between these threads.
 */
package com.melrerex.base.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.melrerex.base.bean.DownloadInfo;
import com.melrerex.base.utils.AutoInstallUtil;
import com.melrerex.base.utils.DownloadFileUtil;
import com.melrerex.base.utils.SdcardUtils;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

public class DownloadService extends Service {

	private NotificationManager manager;
	private Notification notif;
	/**
	 * The last progress shown in the notification, used to skip updates smaller than half a
	 * percent. It is reset to 0 when a download completes or is cancelled.
	 */
	private float lastProgress = 0;
	public static final int UPDATE_DOWNLOAD_PROGRESSBAR = 0;
	public static final int DOWNLOAD_COMPLETE = 1;
	public static final int DOWNLOAD_START = 2;
	public static final int CANCLE_DOWNLOAD = 3;
	public static final int TOAST_TIPS = 4;
	private DownloadInfo downloadInfo;
	/**
	 * Set by the cancel receiver and read in the download callbacks; the receiver and onProgress
	 * access it under the DownloadService class lock.
	 */
	private boolean isCancle = false;
	private boolean isDownloading = false;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cancle");
		registerReceiver(boBroadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(boBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A request while a download is running only posts a toast. A downloadUrl extra takes
		// precedence over a downloadInfo extra.
		if (intent != null && !isDownloading) {
			isCancle = false;
			isDownloading = true;
			if (intent.hasExtra("downloadUrl")) {
				downloadInfo = new DownloadInfo();
				downloadInfo.setDownloadUrl(intent.getStringExtra("downloadUrl").trim());
			} else 
			if (intent.hasExtra("downloadInfo")) {
				downloadInfo = (DownloadInfo) intent.getSerializableExtra("downloadInfo");
			}
			new DownloadApkTask().execute(downloadInfo);
		} else if (isDownloading) {
			Message message = Message.obtain();
			message.what = TOAST_TIPS;
			message.obj = "有一个任务正在下载，若新建任务须先在通知取消下载";
			downloadHandler.sendMessage(message);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created during service construction on the main thread, so all notification work and flag
	 * resets below run there in message order.
	 */
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive while no download info is set are dropped.
			if (downloadInfo == null)
				return;
			switch (msg.what) {
			case UPDATE_DOWNLOAD_PROGRESSBAR:
				float progress = (Float) msg.obj;
				// The text is cut one digit after the dot, so 37.86 shows as "37.8%". A value of
				// exactly 100 always passes the throttle, so the bar ends full.
				if (progress - lastProgress > 0.5 || progress == 100) {
					String datas = String.valueOf(progress);
					int index = datas.indexOf(".");
					if(datas.length() > (index+2)){
					    datas = datas.substring(0, index+2);
					}
					
					notif.contentView.setTextViewText(R.id.content_view_text1, datas + "%");// 显示进度的文本
					notif.contentView.setProgressBar(R.id.content_view_progress, 100, (int) progress, false);
					manager.notify(0, notif);
					lastProgress = progress;
				}
				break;
			case DOWNLOAD_COMPLETE:
				isDownloading = false;
				String filepath = (String) msg.obj;
				if (msg.getData() != null && msg.getData().containsKey("isSuccess") && msg.getData().getBoolean("isSuccess")) {
					// 下载成功后安装
					AutoInstallUtil.install(DownloadService.this, filepath);
				} else {
					//下载失败
					UIHelper.ToastBadMessage("下载失败");
				}
				// Notification id 0 is shared by the start, progress, completion and cancel steps.
				manager.cancel(0);
				lastProgress = 0;
				stopSelf();
				break;
			case DOWNLOAD_START:
				RemoteViews contentView = new RemoteViews(DownloadService.this.getPackageName(), R.layout.download_progress_view);
				contentView.setTextViewText(R.id.tv_appname, downloadInfo.getAppName());
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
		                .setSmallIcon(R.drawable.ciyo_icon_round_original)
		                .setContentTitle("正在下载：")
		                .setContentText(downloadInfo.getAppName())
		                .setContent(contentView)
		                .setPriority(Notification.PRIORITY_MAX);
				notif = builder.build();
			    notif.flags = Notification.FLAG_NO_CLEAR;
			    notif.tickerText = "正在下载：";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
					notif.bigContentView = contentView;
				} 
				// manager and notif are first assigned in this case. Progress, completion and
				// cancel handling rely on this message being handled first, which holds because
				// doInBackground posts it before starting the transfer.
				manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				
				// The cancel text in the notification broadcasts the same "cancle" action that
				// onCreate registered for.
				Intent intent = new Intent("cancle");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(DownloadService.this, 0, intent, 0);

				notif.contentView.setOnClickPendingIntent(R.id.content_view_text2, pendingIntent);
				manager.notify(0, notif);
				UIHelper.ToastGoodMessage("开始下载任务");
				break;
			case CANCLE_DOWNLOAD:
				DownloadFileUtil.cancleDownload();
				manager.cancel(0);
				lastProgress = 0;
				stopSelf();
				break;
			case TOAST_TIPS:
				UIHelper.ToastBadMessage((String) msg.obj);
				break;
			}
		};
	};

    BroadcastReceiver boBroadcastReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets the flags under the lock that onProgress also takes, so later progress
			// callbacks stop posting. The cancel message is delayed by 300 ms.
			synchronized (DownloadService.class) {
				Log.i("onReceive", "取消");
				isCancle = true;
				isDownloading = false;
				Log.i("isCancle", "isCancle");
				downloadHandler.sendEmptyMessageDelayed(CANCLE_DOWNLOAD, 300);
			}
		}
	}; 
	
	class DownloadApkTask extends AsyncTask<DownloadInfo, Void, Void> {
		@Override
		protected Void doInBackground(DownloadInfo... params) {
			downloadHandler.sendEmptyMessage(DOWNLOAD_START);
			// Names the file by the current time in milliseconds plus ".apk", inside the download
			// directory.
			final String appName = System.currentTimeMillis() + ".apk";
			final String filePath = SdcardUtils.getInstance().getDownloadPath() + appName;
			DownloadFileUtil.newDownLoadFile(params[0].getDownloadUrl(), filePath,// 保存到指定路径
					new DownloadFileUtil.DownloadZipProgress() {
						@Override
						public void onProgress(float progress) {
							synchronized (DownloadService.class) {
								if (isCancle) {
									return;
								}
							}
							Log.i("isCancle", "progress");
							Message message = Message.obtain();
							message.obj = progress;
							message.what = UPDATE_DOWNLOAD_PROGRESSBAR;
							downloadHandler.sendMessage(message);
						}

						@Override
						public void onComplete(boolean isSucess) {
							// After a cancel, completion posts nothing, so neither the install nor
							// the failure toast happens.
							if (isCancle) {
								return;
							}
							Message message = Message.obtain();
							Bundle data = new Bundle();
							data.putBoolean("isSuccess", isSucess);
							message.setData(data);
							message.obj = filePath;
							message.what = DOWNLOAD_COMPLETE;
							downloadHandler.sendMessage(message);
						}
					});
			return null;
		}
	}

}
