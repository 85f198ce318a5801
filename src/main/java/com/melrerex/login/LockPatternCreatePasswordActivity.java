/*
 * Lets the user create a gesture pattern by drawing it twice. The first draw of at least three
 * cells is saved, and a later draw matching it marks creation successful in AppSettings, sends a
 * broadcast and closes. LockPatternCreatePasswordView reports each draw through onPatternDrawn and
 * the repaint button through onRepaintRequested, and LockPatternUtils holds the stored pattern.
 * isCreating and firstPatternSaved track the step of the flow; resetState restores both and clears
 * the stored pattern.
 */
package com.melrerex.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.view.RoundedImageView;

import java.util.List;

public class LockPatternCreatePasswordActivity extends Activity implements LockPatternCreatePasswordView.OnLockPatternCreatePasswordListener
{
	private LockPatternUtils				lockPatternUtils;

	private LockPatternCreatePasswordView	createView;

	RoundedImageView						avatarView;

	/**
	 * Stays true until a confirmation draw fails to match; after that, draws are only compared and
	 * never saved, until a repaint.
	 */
	private boolean							isCreating	= true;

	private boolean							firstPatternSaved	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initUtils();

		if (createView == null)
		{
			createView = new LockPatternCreatePasswordView(this);
			createView.setCreateLockPatternPasswordRequestCallback(this);
		}
		setContentView(createView);
		initViews();

	}

	private void initUtils()
	{
		lockPatternUtils = new LockPatternUtils(this);
	}

	private void initViews()
	{
		avatarView = (RoundedImageView) findViewById(R.id.riv_avator);

		UserManager manager = UserManager.getInstance();

		manager.fetchCurrentUser(new CreatePasswordUserCallback(this));
	}

	@Override
	public void onPatternDrawn(List<LockPatternView.Cell> pattern)
	{
		if (isCreating)
		{
			// Draws shorter than three cells skip the save and fall through to the check and the
			// too-short tip below.
			if (pattern.size() >= 3)
			{
				createView.setTitlebarTitle(R.string.titlebar_lockpattern_password_confirm);
				createView.setLockViewTipsColors(R.color.lock_tips);
				createView.setLockViewTips(R.string.draw_lockpattern_confirm);
				// The first draw replaces whatever was already stored and is not compared.
				if (!firstPatternSaved)
				{
					lockPatternUtils.savePattern(pattern);
					firstPatternSaved = true;
					createView.clearPattern();
					return;
				}
			}
		}
		// 1 means the draw matches the stored pattern, 0 means a stored pattern differs, and -1
		// means nothing is stored.
		switch (lockPatternUtils.checkPattern(pattern))
		{
		case 1:
			AppSettings.putBoolean("is_create_gestures_password_success", true);
			
			// Restores the try count that the validation screen reads and lowers.
			AppSettings.putInt("gestures_password_error_count", 5);
			
			AppSettings.putLong("nextLockScreenTime", 0L);
			finishWithSuccess();
			break;

		case 0:
			isCreating = false;
			createView.setLockViewTips(R.string.repain_lockpattern);
			createView.setLockViewTipsColors(R.color.lock_screen_red);

			Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			createView.startAnimation(shakeAnimation);
			break;
		case -1:

			break;
		}

		// Only reached with isCreating true and three or more cells after the first draw was
		// saved. A mismatch has already set isCreating to false, so a wrong confirmation never
		// overwrites the stored pattern.
		if (pattern != null && pattern.size() >= 3 && isCreating)
		{
			lockPatternUtils.savePattern(pattern);
		}
		else if (pattern != null && pattern.size() < 3 && pattern.size() > 0)
		{
			createView.setLockViewTips(R.string.password_not_less_than_three);
			createView.setLockViewTipsColors(R.color.lock_screen_red);
			Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			createView.startAnimation(shakeAnimation);
		}
		createView.clearPattern();
	}

	@Override
	public void onRepaintRequested()
	{
		// Clears the stored pattern and flags, then inflates the view's layout again through
		// reset, so tips, title and listeners return to their first-draw state.
		resetState();
		if (createView == null)
		{
			createView = new LockPatternCreatePasswordView(this);
			createView.setCreateLockPatternPasswordRequestCallback(this);
		}
		else
		{
			createView.reset();
		}
		createView.resetDots();
		setContentView(createView);
	}

	/**
	 * 重置状态
	 */
	private void resetState()
	{
		isCreating = true;
		firstPatternSaved = false;
		lockPatternUtils.clearPattern();
	}

	private void finishWithSuccess()
	{
		Intent i = new Intent();
		// Sent before finish so receivers learn that creation succeeded.
		i.setAction("popGesCreateSuccessAction");
		sendBroadcast(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

}
