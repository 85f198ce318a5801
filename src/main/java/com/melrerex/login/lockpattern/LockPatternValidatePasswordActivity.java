/*
 * Lock screen that asks for the stored gesture and allows a limited number of misses. The number
 * left lives in AppSettings under gestures_password_error_count and defaults to 5. onCreate reads
 * it, and a value of 0 clears the gesture and starts logout. Each finished drawing arrives through
 * the view's callback: a match resets the count and finishes, a miss lowers and saves it, and the
 * last miss clears the gesture and logs the user out. The back key does not close this screen.
 */
package com.melrerex.login.lockpattern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.db.DatabaseControl;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.login.LockPatternUtils;
import com.melrerex.login.LockPatternView;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.IMManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.utils.FileUtil;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * 手势验证
 */
public class LockPatternValidatePasswordActivity extends BaseActivity implements LockPatternValidatePasswordView.ValidateCallback {

	private LockPatternValidatePasswordView validateView;

	private LockPatternUtils lockPatternUtils;
	/**
	 * Misses still allowed, read from AppSettings; it is saved after every miss so the limit holds
	 * across restarts.
	 */
	private int remainingAttempts = 0;

	private CloseReceiver closeReceiver;
	private int loginType = 0;
	/**
	 * Filled from the starting intent's "type" and "data" extras.
	 */
	private String loginData = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("22","LockPatternValidatePasswordView onCreate");
		closeReceiver = new CloseReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("closeGesPasswordAction");
		registerReceiver(closeReceiver, intentFilter);
		readIntent();
		validateView = new LockPatternValidatePasswordView(this);
		// The callback must be set before loadAvatar, which calls it without a null check.
		validateView.setCheckLockPatternRequestCallback(this);
		validateView.loadAvatar();

		// A stored count of 0 clears the gesture and starts the same logout as the last miss.
		if (remainingAttempts == 0) {
			clearLockPattern();
			logoutUser();
		}

		this.setContentView(validateView);
		validateView.setTips("请绘制手势解锁", getResources().getColor(R.color.lock_tips));
		validateView.setLockTipsVisibility(View.VISIBLE);
	}

	private void readIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			loginType = intent.getIntExtra("type", 0);
			loginData = intent.getStringExtra("data");
		}
		remainingAttempts = AppSettings.getInt("gestures_password_error_count", 5);
		lockPatternUtils = new LockPatternUtils(this);
	}

	/**
	 * The work runs only when the user request reports a null error. It then clears the push
	 * alias, removes the QQ and SinaWeibo accounts and sends the cancleUnreadCountAction
	 * broadcast. It also clears settings, disconnects IM, deletes cached files and the database
	 * file, starts the -1 route and logs the app out.
	 */
	private void logoutUser() {
		UserManager.getInstance().requestUserError(new UserManager.UserErrorCallback() {

			@Override
			public void onError(ErrorData error) {
				if (error == null) {
					JPushInterface.setAlias(LockPatternValidatePasswordActivity.this, "", new TagAliasCallback() {

						@Override
						public void gotResult(int responseCode, String alias, Set<String> tags) {
							Log.i("MyJPushReceiver", String.valueOf(responseCode));
						}
					});
					ShareSDK.initSDK(LockPatternValidatePasswordActivity.this);
					Platform sina = ShareSDK.getPlatform("SinaWeibo");
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.removeAccount();
					sina.removeAccount();
					
					Intent removeBadIntent = new Intent();
					removeBadIntent.setAction("cancleUnreadCountAction");
	            	ErCiYuanApp.getInstance().sendBroadcast(removeBadIntent);
	            	
					AppSettings.putInt("inviteFriendCount", 0);
					AppSettings.putLong("lastSignTime", 0l);
					AppSettings.putInt("followTopicCount", 0);
					AppSettings.clear();
					IMManager.getInstance().disconnect();

					if (new File(ErCiYuanApp.getInstance().getCachePath()).exists()) {
						FileUtil.safelyDelete(new File(ErCiYuanApp.getInstance().getCachePath()));
					} 
					LoginUserDataSource.getInstance().deleteCacheFile();
					File file = new File("/data/data/com.melrerex.erciyuan/databases/erciyuan.sqlite");
					if (file.exists()) {
						file.delete();
					}
					DatabaseControl.close();
					
					ActionRouter.startAction(LockPatternValidatePasswordActivity.this, true, -1);
					ErCiYuanApp.getInstance().logout();
				}
			}
		});
	}

	@Override
	public void onAvatarRequested(ImageView avatar) {
		loadAvatar(avatar);
	}

	private void loadAvatar(final ImageView avatar) {
		UserManager.getInstance().requestUser(new UserManager.UserListener() {

			@Override
			public void onResponse(LZUser user) {
				if (user != null && user.getAvatarUrl() != null) {
					ImageCacheManager.getInstance().display(user.getAvatarUrl(),
						avatar, R.drawable.default_146px_dark, R.drawable
							.default_146px_dark, R.drawable
							.default_146px_dark);
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {

			}
		});
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	@Override
	public void onPatternEntered(List<LockPatternView.Cell> pattern) {
		// The drawing is compared first; only a miss is charged and stored. Reaching 0 logs out.
		int compareResult = lockPatternUtils.checkPattern(pattern);
		// Trace with 5 left: a miss stores 4 and shows the tip with 4. The fifth miss stores 0 and
		// shows the tip with 0, then resets the count to 5 and logs out. A result other than 1 or
		// 0 is still charged, but while misses remain it shows no tip.
		if (compareResult == 1) {
			validateView.clearPattern();
			AppSettings.putInt("gestures_password_error_count", 5);
			finishActivity();
			return;
		}
		remainingAttempts--;
		AppSettings.putInt("gestures_password_error_count", remainingAttempts);
		if (remainingAttempts > 0) {
			if (compareResult == 0) {
				validateView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				validateView.clearPattern();
				showErrorTips();
				Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
				validateView.startAnimation(shakeAnimation);
			}
		} else {
			showErrorTips();
			resetAfterFailure();
		}
	}

	private void resetAfterFailure() {
		clearLockPattern();
		logoutUser();
	}

	private void showErrorTips() {
		validateView.setLockTipsVisibility(View.VISIBLE);
		// The count sits between two string resources, for example first + 3 + end.
		String tips = getResources().getString(R.string.lockpattern_password_error_first) + remainingAttempts + getResources().getString(R.string.lockpattern_password_error_end);
		validateView.setTips(tips, getResources().getColor(R.color.lock_screen_red));
	}

	/**
	 * Puts the gesture settings back to the no-gesture state: an empty stored pattern, the success
	 * flag off, nextLockScreenTime at 0 and a full count of 5.
	 */
	public void clearLockPattern() {
		lockPatternUtils.clearPattern();
		AppSettings.putBoolean("is_create_gestures_password_success", false);
		AppSettings.putLong("nextLockScreenTime", 0l);
		AppSettings.putInt("gestures_password_error_count", 5);
	}

	private void finishActivity() {
		finish();
	}

	/**
	 * Both buttons take the same route and leave this activity open.
	 */
	@Override
	public void onForgetPassword() {
		ActionRouter.startAction(this, true, -1);
	}

	@Override
	public void onUseOtherAccount() {
		ActionRouter.startAction(this, true, -1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default back handling, so back does not
		// close the lock screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registered in onCreate for closeGesPasswordAction; receiving it has no effect.
	 */
	private class CloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Set to null after unregistering, so a second pass cannot unregister it twice.
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
    }
}
