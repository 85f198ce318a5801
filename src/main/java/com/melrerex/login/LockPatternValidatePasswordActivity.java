/*
 * Asks the user to draw the stored gesture pattern and counts down tries saved under
 * "gestures_password_error_count", which defaults to 5. LockPatternValidatePasswordView reports
 * draws to onPatternChecked and avatar or alternative-login requests to the other callbacks, and
 * LockPatternUtils does the comparison. A match restores the count and closes the screen; when the
 * count reaches 0, or is already 0 at start, the stored pattern and its settings are reset and the
 * current user is fetched. The back key is swallowed, and a receiver for "closeGesPasswordAction"
 * stays registered from onCreate to onDestroy.
 */
package com.melrerex.login;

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

import com.melrerex.api.common.GroupChatApi;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.UserManager;

import java.util.List;

public class LockPatternValidatePasswordActivity extends BaseActivity implements LockPatternValidatePasswordView.OnLockPatternValidatePasswordListener
{
	private LockPatternValidatePasswordView	validateView;

	private LockPatternUtils				lockPatternUtils;

	/**
	 * Mirrors the saved count and is written back after each draw.
	 */
	private int								remainingAttempts;					// 可以尝试的剩余次数

	private int								verifyType	= 0;

	private String							verifyData	= "";

	private ClosePasswordReceiver			closeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i("22","LockPatternValidatePasswordView onCreate") ;
		closeReceiver = new ClosePasswordReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("closeGesPasswordAction");
		// Paired with the unregister in onDestroy.
		registerReceiver(closeReceiver, filter);

		readIntent();

		validateView = new LockPatternValidatePasswordView(this);


		// The callback is set before initView, so the view has a listener once it is built.
		validateView.setCheckLockPatternRequestCallback(this);

		validateView.initView();

		// A count left at 0 from an earlier session resets the pattern before the view is shown.
		if (remainingAttempts == 0)
		{
			resetGesturePassword();

			loadUser();
		}
		
		setContentView(validateView);

		validateView.setLockTips("\u8bf7\u7ed8\u5236\u624b\u52bf\u89e3\u9501", getResources().getColor(R.color.lock_tips));

		validateView.setLockTipsVisibility(View.VISIBLE);

	}

	private void readIntent()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			verifyType = intent.getIntExtra("type", 0);
			verifyData = intent.getStringExtra("data");
		}
		remainingAttempts = AppSettings.getInt("gestures_password_error_count", 5);

		lockPatternUtils = new LockPatternUtils(this);
	}

	private void loadUser()
	{
		UserManager userManager = UserManager.getInstance();

		userManager.fetchCurrentUser(new ValidatePasswordUserCallback(this));

	}

	@Override
	protected void clearMemory()
	{
		
	}
	
	@Override
	public void onAvatarRequested(ImageView avatarView)
	{
		loadAvatar(avatarView);
	}

	private void loadAvatar(ImageView avatarView)
	{
		UserManager manager = UserManager.getInstance();

		manager.fetchCurrentUser(new ValidatePasswordAvatarCallback(this, avatarView));
	}

	@Override
	public void onPatternChecked(List<LockPatternView.Cell> pattern)
	{
		// The count is lowered and saved before the check, so every draw uses up a try until it
		// succeeds. When a draw that does not match brings the count to 0, the tip is shown
		// and the pattern is reset.
		remainingAttempts--;
		AppSettings.putInt("gestures_password_error_count", remainingAttempts);
		int checkResult = lockPatternUtils.checkPattern(pattern);
		// For example, from 5 a wrong draw leaves 4 and shakes the tip, and the fifth wrong draw
		// in a row leaves 0 and resets. A -1 result, meaning no stored pattern, matches no case
		// here and only uses up a try.
		if (remainingAttempts > 0 || checkResult == 1)
		{
			switch (checkResult)
			{
			case 1:
				validateView.clearPattern();

				AppSettings.putInt("gestures_password_error_count", 5);
				finishValidation();
				break;

			case 0:
				validateView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				validateView.clearPattern();

				showErrorTips();

				Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
				validateView.startAnimation(shakeAnimation);
				break;
			}
		}
		else
		{
			showErrorTips();

			forgetGesturePassword();
		}
	}

	private void forgetGesturePassword()
	{
		resetGesturePassword();

		loadUser();
	}

	/**
	 * 显示错误提示
	 */
	private void showErrorTips()
	{
		validateView.setLockTipsVisibility(View.VISIBLE);
		// The tip shows the remaining count between two string resources.
		String errorCount = getResources().getString(R.string.lockpattern_password_error_first) + remainingAttempts + getResources().getString(R.string.lockpattern_password_error_end);
		validateView.setLockTips(errorCount, getResources().getColor(R.color.lock_screen_red));
	}

	/**
	 * 重置手势密码
	 */
	public void resetGesturePassword()
	{
		// Clears the stored pattern, the created flag and the next lock time, and restores the
		// count to 5, so both screens start fresh.
		lockPatternUtils.clearPattern();
		
		AppSettings.putBoolean("is_create_gestures_password_success", false);
		
		AppSettings.putLong("nextLockScreenTime", 0L);
		
		AppSettings.putInt("gestures_password_error_count", 5);
	}

	private void finishValidation()
	{
		finish();
	}

	@Override
	public void onLoginByPasswordClicked()
	{
		GroupChatApi.launch((Context) this, 1002) ;
	}

	@Override
	public void onLoginByOtherClicked()
	{
		GroupChatApi.launch((Context) this, 1003);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is not passed to super, so its default handling never starts and the screen stays
		// open.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ClosePasswordReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Nulling after unregistering keeps a second onDestroy from unregistering twice.
		if (closeReceiver != null)
		{
			unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
	}

	@Override
	protected void reLoadAfterMemory()
	{
	}

}
