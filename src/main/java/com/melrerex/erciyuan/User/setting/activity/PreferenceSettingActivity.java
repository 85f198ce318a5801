/*
 * Main settings screen: each row opens another screen or runs an action through one onClick
 * switch. On open, the cache size is computed on a background AsyncTask and shown. Clearing the
 * cache asks for confirmation first, deletes files in the background, then computes the size
 * again. The version row compares the server's update info with the installed version code. Logout
 * signs out first, and only on success clears push, share, IM, preference, cache and database
 * state before returning to login.
 */
package com.melrerex.erciyuan.User.setting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.bean.UpdateInfo;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.notification.UnreadNotificationManager;
import com.melrerex.widget.popup.PopupUpdate;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.util.SdcardUtils;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.base.utils.VersionUtil;
import com.melrerex.db.DatabaseControl;
import com.melrerex.manager.IMManager;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.erciyuan.User.manager.UpdateManager;

import java.io.File;
import java.util.Set;

public class PreferenceSettingActivity  extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept as a field so the feedback click can reset its text before the feedback screen opens.
	 */
	private TextView feedbackText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar tint is cleared and light status bar mode is set before the layout is
		// inflated; the transparent status bar is applied afterwards.
		ErCiYuanApp.getInstance().clearStatusBarTint(this);
		ErCiYuanApp.getInstance().setLightStatusBar(this, true);
		setContentView(R.layout.preference_setting_view);
		setStatusBarTransparent(0);
		initViews();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initViews() {

		feedbackText = (TextView) findViewById(R.id.tv_feedback);

		findViewById(R.id.setting_back).setOnClickListener(this);
		findViewById(R.id.ll_edit).setOnClickListener(this);
		findViewById(R.id.ll_cache).setOnClickListener(this);
		findViewById(R.id.ll_standard).setOnClickListener(this);
		findViewById(R.id.ll_version).setOnClickListener(this);
		findViewById(R.id.ll_about).setOnClickListener(this);
		findViewById(R.id.ll_ciyolevel).setOnClickListener(this);
		findViewById(R.id.ll_feedback).setOnClickListener(this);
		findViewById(R.id.quit_layout).setOnClickListener(this);
		findViewById(R.id.ll_push_setting).setOnClickListener(this);
		findViewById(R.id.ll_black_list).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_version)).setText(VersionUtil.getAppVersionName());

		// Runs without blocking onCreate; the cache label fills in when the background task
		// finishes.
		loadCacheSize();
	}

	private void loadCacheSize(){
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPostExecute(String result) {
				showCacheSize(result);
			}

			@Override
			protected String doInBackground(Void... params) {
				// With no storage path there is nothing to measure, so null is returned and the
				// label is set to null text.
				if (SdcardUtils.getInstance().getPath() == null){
					return null;
				}
				// formatFileSize turns the total byte length of the storage folder into readable
				// text; this runs on the worker thread because walking the folder can be slow.
				return android.text.format.Formatter.formatFileSize(PreferenceSettingActivity.this, FileUtil.getFileLength(SdcardUtils.getInstance().getPath()));
			}

			protected void showCacheSize(String size){
				// Called from onPostExecute, so the label is updated on the main thread.
				super.onPostExecute(size);

				((TextView)(findViewById(R.id.tv_cache))).setText(size);
			}

		}.execute();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_about:
			ActivityLauncher.startToAboutActivity(this);
			break;
		case R.id.ll_black_list:
			// Opens the follow list with the stored uid (-1 if none is saved) and mode 3 for this
			// row.
			ActivityLauncher.startToListMyFollowActivity(this, AppSettings.loadLongPreferenceByKey("uid", -1L), 3);
			break;
		case R.id.ll_cache:
			showClearCacheDialog();
			break;
		case R.id.ll_ciyolevel:
			openMissionPage();
			break;
		case R.id.ll_edit:
			ActivityLauncher.startToUserEditActivity(this, UserManager.getInstance().getLoginUser(), false);
			break;
		case R.id.ll_feedback:

			// The text is reset before FeedbackAPI opens its own screen.
			feedbackText.setText(StringUtil.getResourceString(R.string.feedback));


			FeedbackAPI.openFeedbackActivity();

			break;
		case R.id.ll_push_setting:
			ActivityLauncher.startToPushSettingActivity(this);
			break;
		case R.id.ll_standard:
			ActivityLauncher.startToSimpleWebviewActivity(this, "http://app.example/user_agreement.html", false,false);
			break;
		case R.id.ll_version:
			// 获取版本信息
			checkUpdate();
			break;
		case R.id.quit_layout://退出登陆
			logout();
			break;
		case R.id.setting_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void showClearCacheDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("确定要清除缓存吗？");
		dialog.setTitle("注意");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				// Deleting files runs off the main thread; the size reload happens in
				// onPostExecute once deletion is done.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPostExecute(Void result) {
						onCacheCleared(result);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return clearCacheInBackground(params);
					}

					protected Void clearCacheInBackground(Void... params){
						// Cached files are removed, except the folder for saved pictures, as the
						// method name states.
						FileUtil.deleteCacheFileWithoutSavePictureFolder();
						// The storage path is set up again after deletion, so loadCacheSize and
						// later cache writes have a valid folder.
						SdcardUtils.getInstance().initStoragePath(PreferenceSettingActivity.this);
						return  null;
					}

					protected void onCacheCleared(Void result){
						super.onPostExecute(result);
						// Measures again, so the label shows what is left after clearing.
						loadCacheSize();
					}
				}.execute();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}
	private void checkUpdate(){
		UpdateManager.INSTANCE.fetchUpdateInfo(new BaseResponseCallBack() {
			@Override
			public void onResponse(Object object) {
				UpdateInfo info = (UpdateInfo)object;
				// A null info shows no message at all; only a non-null result leads to the popup
				// or the up-to-date toast.
				if (info != null){
					// The popup appears only when the server's code is strictly higher; for
					// example, server 12 against installed 12 shows the up-to-date toast.
					if (info.getVersionCode() > VersionUtil.getAppVersionCode()){
						PopupUpdate popup = new PopupUpdate(PreferenceSettingActivity.this);
						popup.showUpdateInfo(info);
					}else{
						VersionUtil.getAppVersionCode();
						UIHelper.ToastGoodMessage("已经是最新版本");
					}
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				UIHelper.ToastGoodMessage("查询失败，请检查网络连接");
			}
		});
	}
	/**
	 * 开始任务页面
	 */

	private void openMissionPage(){
		// If no token is stored, the literal text "null" is put into the URL.
		String token = AppSettings.loadStringPreferenceByKey("access_token", "null");
		// %1$s inserts the token as the access_token query value after the base URL and the
		// mission path.
		String missionUrl = String.format(Define.REQUEST_BASEURL + "/mission/web?access_token=%1$s", token);
		ActivityLauncher.startToSimpleWebviewActivityWithoutClose(this, missionUrl, false, false);
	}

	/**
	 * 注销
	 */
	private void logout(){
		// Cleanup runs only in the callback and only when errorData is null; on a sign-out error
		// nothing is cleared and the screen stays open.
		UserManager.getInstance().signOut(new UserManager.SignOutCallback() {
			@Override
			public void callback(ErrorData errorData) {

				// do logout clear
				if(errorData == null){
					// Setting an empty alias unbinds this device from the user's JPush alias; the
					// result code is only logged.
					JPushInterface.setAlias(PreferenceSettingActivity.this, "", new TagAliasCallback() {
						@Override
						public void gotResult(int code, String alias, Set<String> tags) {
							Log.i("MyJPushReceiver", String.valueOf(code));
						}
					});

					// ShareSDK is initialized before getPlatform, and the QQ and SinaWeibo
					// accounts are removed so the next user does not inherit them.
					ShareSDK.initSDK(PreferenceSettingActivity.this);
					Platform sinaWeibo = ShareSDK.getPlatform("SinaWeibo");
					ShareSDK.getPlatform(QQ.NAME).removeAccount();
					sinaWeibo.removeAccount();

					// The broadcast action tells receivers to drop their unread counts.
					Intent intent = new Intent();
					intent.setAction("cancleUnreadCountAction");
					ErCiYuanApp.getInstance().sendBroadcast(intent);

					// clear setting
					AppSettings.saveIntegerPreferenceByKey("inviteFriendCount", 0);
					// The last sign time is reset to 0 together with the counters, before
					// clearUserSigninInfo clears the rest of the sign-in data.
					AppSettings.saveLongPreferenceByKey("lastSignTime", 0L);
					AppSettings.saveIntegerPreferenceByKey("followTopicCount", 0);
					AppSettings.clearUserSigninInfo();

					// IM is disconnected before the conversation cache and database are cleared.
					IMManager.getInstance().disConnectIm();

					// 清楚未读缓存
					DatabaseControl.clearConversationCache();
					// The unread-notification cache file is deleted only if it exists.
					File unreadCacheFile = new File(UnreadNotificationManager.CACHE_PATH);
					if(unreadCacheFile.exists()){
						FileUtil.safelyDelete(unreadCacheFile);
					}

					LoginUserDataSource.getInstance().deleteCacheFile();

					// The database file is deleted by its absolute path; reopenDatabase afterwards
					// creates an empty store for the next login.
					File file = new File("/data/data/com.melrerex.erciyuan/databases/erciyuan.sqlite");
					if(file.exists())
						file.delete();

					DatabaseControl.reopenDatabase();

					// Login opens before all activities are finished, so the app still has a
					// screen when this stack is closed.
					ActivityLauncher.startToLoginAndRegisterActivity(PreferenceSettingActivity.this, true, -1, false);
					ErCiYuanApp.getInstance().finishAllActivities();
				}
			}
		});
	}
	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}
}
