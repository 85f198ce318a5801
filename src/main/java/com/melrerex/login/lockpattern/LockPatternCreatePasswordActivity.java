/*
 * Screen where the user draws a new gesture pattern twice, once to set it and once to confirm it.
 * The view reports each finished drawing to onPatternEntered, which stores the first drawing
 * through LockPatternUtils and compares later drawings with it. A match records success in
 * AppSettings, broadcasts and finishes. The flags isFirstStep and firstPatternSaved carry the step
 * from one drawing to the next, and onRepaint resets both, the stored pattern and the view.
 */
package com.melrerex.login.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melrerex.api.image.ImageLoader;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.view.RoundedImageView;

import java.util.List;

/**
 * 设置手势密码
 */
public class LockPatternCreatePasswordActivity extends Activity implements LockPatternCreatePasswordView.CreatePasswordCallback {

	private LockPatternUtils         lockPatternUtils;
	private LockPatternCreatePasswordView createPasswordView;

	private RoundedImageView avatarView;
	/**
	 * Stays true until a confirming drawing fails to match; while it is true, a drawing of three
	 * or more cells may be saved.
	 */
	private boolean          isFirstStep = true;
	/**
	 * Set once the first drawing has been stored, so the next drawing is compared instead of saved
	 * again.
	 */
	private boolean          firstPatternSaved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLockPatternUtils();
		if (createPasswordView == null) {
			createPasswordView = new LockPatternCreatePasswordView(this);
			createPasswordView.setCreateLockPatternPasswordRequestCallback(this);
		}
		setContentView(createPasswordView);
		loadAvatar();
	}

	private void initLockPatternUtils() {
		lockPatternUtils = new LockPatternUtils(this);
	}

	/**
	 * The avatar view is looked up in the layout the view inflated, so setContentView must run
	 * first.
	 */
	private void loadAvatar() {
		avatarView = (RoundedImageView) findViewById(R.id.riv_avator);
		UserManager.getInstance().requestUser(new UserManager.UserListener() {

			@Override
			public void onResponse(LZUser user) {
				if (user != null && user.getAvatarUrl() != null) {
					ImageLoader.getInstance().display(user.getAvatarUrl(),
						avatarView, R.drawable.default_146px_dark, R.drawable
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
	public void onPatternEntered(List<LockPatternView.Cell> pattern) {
		// The first drawing of at least 3 cells switches the title and tip to confirm mode. It
		// replaces whatever was already stored and is not compared.
		if (isFirstStep && pattern.size() >= 3) {
			createPasswordView.setTitlebarTitle(R.string.titlebar_lockpattern_password_confirm);
			createPasswordView.setLockViewTipsColors(R.color.lock_tips);
			createPasswordView.setLockViewTips(R.string.draw_lockpattern_confirm);
			if (!firstPatternSaved) {
				lockPatternUtils.savePattern(pattern);
				firstPatternSaved = true;
				createPasswordView.clearPattern();
				return;
			}
		}

		// Trace: a first drawing of cells numbered 0, 1, 2 is stored as "[0, 1, 2]". Drawing 0, 1,
		// 2 again gives 1 and finishes; drawing 0, 1, 5 gives 0 and ends the first step. A result
		// of -1, with nothing stored, falls through to the checks below.
		int compareResult = lockPatternUtils.comparePattern(pattern);
		if (compareResult == 1) {
			AppSettings.putBoolean("is_create_gestures_password_success", true);
			AppSettings.putInt("gestures_password_error_count", 5);
			AppSettings.putLong("nextLockScreenTime", 0l);
			finishWithSuccess();
		} else if (compareResult == 0) {
			isFirstStep = false;
			createPasswordView.setLockViewTips(R.string.repain_lockpattern);
			createPasswordView.setLockViewTipsColors(R.color.lock_screen_red);
			Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			createPasswordView.startAnimation(shakeAnimation);
		}

		// After a mismatch isFirstStep is false, so the stored first drawing is kept. One or two
		// cells get a red warning, and an empty drawing is only cleared.
		if (pattern != null && pattern.size() >= 3 && isFirstStep) {
			lockPatternUtils.savePattern(pattern);
		} else if (pattern != null && pattern.size() < 3 && pattern.size() > 0) {
			createPasswordView.setLockViewTips(R.string.password_not_less_than_three);
			createPasswordView.setLockViewTipsColors(R.color.lock_screen_red);
			Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			createPasswordView.startAnimation(shakeAnimation);
		}
		
		createPasswordView.clearPattern();
	}

	/**
	 * init re-inflates the layout, so the title and tips go back to their starting text before the
	 * dots are reset.
	 */
	@Override
	public void onRepaint() {
		resetFirstStep();
		if (createPasswordView == null) {
			createPasswordView = new LockPatternCreatePasswordView(this);
			createPasswordView.setCreateLockPatternPasswordRequestCallback(this);
		} else {
			createPasswordView.init();
		}
		createPasswordView.resetDots();
		setContentView(createPasswordView);
	}

	private void resetFirstStep() {
		isFirstStep = true;
		firstPatternSaved = false;
		lockPatternUtils.clearPattern();
	}

	private void finishWithSuccess() {
		Intent intent = new Intent();
		intent.setAction("popGesCreateSuccessAction");
		sendBroadcast(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
