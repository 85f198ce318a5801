/*
 * Runs the launch screen. An instance that is not the root of its task finishes at once; before
 * doing so, for an erciyuan link it brings a running app task forward or relaunches the intent in
 * a new task. Otherwise it prepares storage and app state and requests a launch image config from
 * the server. On success it shows the remote image with a countdown skip label and a click-through
 * URL; on any failure it shows the bundled image with a silent countdown. Every path ends in
 * enterMainActivity, which picks LycheeActivity or the guide login screen by login state and the
 * loaded user, and forwards any shortcut topic id and erciyuan link.
 */
package com.melrerex.base.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melrerex.ads.bean.SplashInfoBean;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.net.GsonRequest;
import com.melrerex.base.net.GsonRequest.LZErrorListener;
import com.melrerex.base.net.GsonRequest.LZSuccessListener;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.base.utils.SdcardUtils;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.News.activity.LycheeActivity;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends InstrumentedActivity {

	/**
	 * Created on the UI thread once the image outcome is known; its tasks run on the timer's own
	 * thread, and enterMainActivity cancels it.
	 */
	private Timer adsTimer;
	private ImageView iv_splash;
	private TextView skipAdTextView;
	private boolean isAdsComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_view);
		
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		skipAdTextView=(TextView)findViewById(R.id.tv_skip_ad);

		// An instance that handleWithJustAd finishes sets up nothing more: no launch-image request
		// and no countdown that would open a second main screen.
		handleWithJustAd();
		if (isFinishing()) {
			return;
		}
		// Sets up storage paths now; onRequestPermissionsResult sets them up again once write
		// access is granted.
		SdcardUtils.getInstance().initStoragePath(SplashScreenActivity.this);
		FileUtil.checkAndChangeUserinfoPath(this);
		getLaunchImage();
		MobclickAgent.updateOnlineConfig(this);
		checkExpressionVersion();
		ToolUtil.setAppFirstStartTime();
		DatabaseControl.clearConversationCache();

		
	}

	@Override
	protected void onDestroy() {
		if (iv_splash != null) {
			iv_splash.setImageBitmap(null);
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The immersive sticky flag exists from API 19, so older versions keep the default bars.
		if (Build.VERSION.SDK_INT >= 19) {
			if (hasFocus) {
				getWindow().getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide
																				// nav
																				// bar
										| View.SYSTEM_UI_FLAG_FULLSCREEN // hide
																			// status
																			// bar
										| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// For this request code, storage paths are initialised as soon as write storage is found
		// granted; the length check guards a shorter results array.
		case 101: {
			for (int i = 0; i < permissions.length; i++) {
				// 遍历所有权限，只检查sdcard权限就好了
				if (TextUtils.equals(permissions[i],
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						&& grantResults.length > i
						&& grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					// 申请sdcard权限成功就初始化相关路径
					SdcardUtils.getInstance().initStoragePath(
							SplashScreenActivity.this);
					return;
				}
			}
		}
		}
	}

	private void handleWithJustAd() {
		// Only a splash at the root of its task goes on; any other instance finishes here.
		if (!isTaskRoot()) {
			// 先唤起应用 然后处理相关的逻辑
			if (isFromUrlLaunch(getIntent())
					&& !bringTaskToForegroundForUrlLaunch()) {
				try {
					Intent intent = getIntent();
					// Reached for an erciyuan link when no app task was found: the same intent is
					// restarted in a new task, and a failure is only logged.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finish();
		}
	}

	/**
	 * 从服务器获取启动页
	 */
	public void getLaunchImage() {
		// The screen size in pixels goes into the image URL; a 720x1280 screen gives
		// "?imageView2/1/w/720/h/1280".
		String width = String.valueOf(UIHelper.getScreenWidthPix(null));
		String height = String.valueOf(UIHelper.getScreenHeightPix(null));
		Uri.Builder uri = Uri.parse(
				Define.REQUEST_BASEURL
						+ "/app/config/v1/config/ciyo_ios_startupscreen")
				.buildUpon();
		String url = uri.build().toString();
		GsonRequest<JSONObject> request = new GsonRequest<JSONObject>(
				Method.GET, url, null, JSONObject.class,
				new LZSuccessListener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A nonzero code, like malformed JSON or a null or malformed data field
							// below, falls back to the bundled default image.
							if (response.getInt("code") != 0) {
								getFixMeSplash();
								return;
							}

							MobclickAgent.onEvent(ErCiYuanApp.getAppContext(),
									"splash_screen_show");//统计事件开屏图展示

							String data = response.getString("data");
							Gson gson = new Gson();
							SplashInfoBean ads = gson.fromJson(data,
									SplashInfoBean.class);
							if (ads == null) {
								getFixMeSplash();
								return;
							}

							final String imgUrl = ads.getImageUrl()
									+ "?imageView2/1/w/" + width + "/h/"
									+ height;
							final String targetUrl = ads.getTargetUrl();

							// Glide.with throws IllegalArgumentException for a destroyed activity;
							// the image is then skipped, but the countdown still starts.
							if (SplashScreenActivity.this.iv_splash != null) {
								try {
									Glide.with(SplashScreenActivity.this).load(imgUrl).centerCrop()
											.into(iv_splash);
								} catch (IllegalArgumentException e) {
								}
							}

							// The first tick runs at once, then one every 1000 ms. AdsTimerTask(4)
							// counts 3, 2, 1 and opens the main screen on the fourth tick, about 3
							// s in.
							SplashScreenActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adsTimer = new Timer();
									adsTimer.schedule(new AdsTimerTask(4, true),
											0, 1000);
								}
							});

							// A click acts only when the target URL is non-empty, and that URL
							// goes to the main screen as splashUrl.
							iv_splash.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (targetUrl != null
											&& !TextUtils.isEmpty(targetUrl)) {
										//统计事件开屏图点击
										MobclickAgent.onEvent(
												ErCiYuanApp.getAppContext(),
												"splash_screen_click");
										isAdsComplete = true;
										enterMainActivity(targetUrl);
									}
								}
							});
						} catch (JSONException | JsonSyntaxException e) {
							getFixMeSplash();
						}

					}
				}, new LZErrorListener() {

					@Override
					public void onErrorResponse(ErrorData data) {
						getFixMeSplash();
					}
				});

		// Timeout is 1000 ms, and a negative retry count leaves Volley a single attempt, so a slow
		// server falls back quickly.
		request.setRetryPolicy(new DefaultRetryPolicy(1000, -1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addToRequestQueue(request, url);

	}

	private void checkExpressionVersion() {
		UserManager.getInstance().checkResourceVersion();
	}

	/**
	 * True only when the intent carries data whose scheme is exactly "erciyuan"; a null intent, no
	 * data or an empty scheme return false.
	 */
	private boolean isFromUrlLaunch(Intent intent) {
		if (intent == null) {
			return false;
		}
		if (intent.getData() == null) {
			return false;
		}
		if (TextUtils.isEmpty(intent.getData().getScheme())) {
			return false;
		}
		if ("erciyuan".equals(intent.getData().getScheme())) {
			return true;
		} else {
			return false;
		}
	}

	private boolean bringTaskToForegroundForUrlLaunch() {
		// Looks for a running task whose top activity is in this app's package, moves it to the
		// front with home, and hands it the link.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = manager
				.getRunningTasks(Integer.MAX_VALUE);
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).topActivity != null
						&& "com.melrerex.erciyuan"
								.equals(list.get(i).topActivity.getPackageName())) {
					manager.moveTaskToFront(list.get(i).id,
							ActivityManager.MOVE_TASK_WITH_HOME);
					// Stays empty unless the intent is an erciyuan link.
					String url = "";
					if (isFromUrlLaunch(getIntent())) {
						url = getIntent().getData().toString();
					}
					ErCiYuanApp.getInstance().dispatchSchemeUrl(url);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 从网络加载动画未获取到启动页内容时-> 展示本地默认启动图
	 */
	private void getFixMeSplash() {
		// Same 3 s countdown as the remote image, but the false flag keeps the skip label hidden.
		isAdsComplete = true;
		iv_splash.setImageResource(R.drawable.default_720_1280);
		SplashScreenActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adsTimer = new Timer();
				adsTimer.schedule(new AdsTimerTask(4, false), 0, 1000);
			}
		});
	}

	/**
	 * Synchronized because both the timer thread and UI clicks call it; cancelling first stops any
	 * further ticks.
	 */
	private synchronized void enterMainActivity(String splashUrl) {
		adsTimer.cancel();
		// A screen the user has left (back during the countdown) opens nothing.
		if (isFinishing()) {
			return;
		}
		
		// With no login, LycheeActivity opens with the operationType extra. With a login, the user
		// is loaded asynchronously: a non-empty nickname opens LycheeActivity, while no nickname
		// or an error opens the guide login screen.
		if (!ToolUtil.isAlreadyLogin()){
			Intent intent = new Intent(this, LycheeActivity.class);
			intent.putExtra("operationType", 10001);
			if (null != splashUrl && !TextUtils.isEmpty(splashUrl)) {
				intent.putExtra("splashUrl", splashUrl);
			}
			addShortCutTopicIdIfExist(intent);
			addErciyuanUrlIfExist(intent);
			SplashScreenActivity.this.startActivity(intent);
			SplashScreenActivity.this.finish();
		} else {
			UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
				@Override
				public void onResponse(LZUser user) {
					if (user != null && !TextUtils.isEmpty(user.getNickName())){

						Intent intent = new Intent(SplashScreenActivity.this, LycheeActivity.class);
						if (null != splashUrl && !TextUtils.isEmpty(splashUrl)) {
							intent.putExtra("splashUrl", splashUrl);
						}
						addShortCutTopicIdIfExist(intent);
						addErciyuanUrlIfExist(intent);
						SplashScreenActivity.this.startActivity(intent);
						SplashScreenActivity.this.finish();
					}else{
						ActivityLauncher.startToGuideLoginActivity(SplashScreenActivity.this);
						SplashScreenActivity.this.finish();
					}
				}

				@Override
				public void onErrorResponse(ErrorData errorData) {
					ActivityLauncher.startToGuideLoginActivity(SplashScreenActivity.this);
					SplashScreenActivity.this.finish();
				}
			});

			// 获取登录用户的信息
			updateLoginUserInfo();
		}
	}

	private void addShortCutTopicIdIfExist(Intent intent) {
		// Copied only when present, so the main screen never gets the default 0.
		if (getIntent().hasExtra("shortcutTopicId")) {
			intent.putExtra(
					"shortcutTopicId",
					getIntent().getLongExtra("shortcutTopicId", 0));
		}
	}

	private void addErciyuanUrlIfExist(Intent intent) {
		if (intent == null) {
			return;
		}
		if (isFromUrlLaunch(getIntent())) {
			intent.putExtra("erciyuan_url", getIntent().getData()
					.toString());
		}
	}

	/**
	 * Runs on the Timer's background thread and posts its UI changes through skipAdTextView.
	 */
	class AdsTimerTask extends TimerTask {

		private int sec;
		private boolean isShowed;
		
		public AdsTimerTask(int sec, boolean isShowed) {
			this.sec = sec;
			this.isShowed=isShowed;
		}

		@Override
		public void run() {
			// Decrements before the check, so a start of 4 shows 3, 2 and 1.
			sec--;
			if (sec <= 0) {
				// 计时结束后直接跳入到主界面
				enterMainActivity(null);
				// enterMainActivity has already cancelled the timer; calling Timer.cancel again
				// has no effect.
				adsTimer.cancel();
			} else {

				skipAdTextView.post(new Runnable() {

					@Override
					public void run() {
						// The default-image countdown shows no skip label.
						if (!isShowed)
							return;
						skipAdTextView.setVisibility(View.VISIBLE);
						// The label reads "跳过" plus the seconds left, and its click listener is
						// set again on every tick.
						skipAdTextView.setText("跳过" + sec);
						skipAdTextView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										MobclickAgent.onEvent(ErCiYuanApp
														.getAppContext(),
												"splash_screen_skip");// 统计事件开屏图跳过
										enterMainActivity(null);
									}
								});
					}
				});
			}
		}
	}
	
	/**
	 * 获取登录用户的信息
	 */
	private void updateLoginUserInfo(){
		// -1 marks that no uid is stored, so nothing is fetched; otherwise the user is fetched
		// with no callback.
		long loginUserId = AppSettings.loadLongPreferenceByKey("uid", -1);
		if(loginUserId == -1){
			return;
		}
		UserManager.getInstance().fetchUser(loginUserId, true, null);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause in onPause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
