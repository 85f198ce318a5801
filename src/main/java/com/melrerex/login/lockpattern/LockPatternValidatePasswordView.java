/*
 * Builds the gesture lock screen view. It inflates one layout, binds the pattern grid, tip text,
 * avatar and two buttons, and reports drawings and clicks to a ValidateCallback. Only a finished
 * drawing is forwarded from the grid; start, clear and per-cell events are ignored. The remaining
 * methods let the activity set the tips, the grid's display mode and the avatar, which it loads
 * through the same callback.
 */
package com.melrerex.login.lockpattern;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.login.LockPatternView;
import com.melrerex.util.UIHelper;

import java.util.List;

/**
 * 绘制解锁图层
 */
public class LockPatternValidatePasswordView extends LinearLayout {

	private Context           context;

	private View              layoutView;
	private LockPatternView patternView;
	
	private Button            forgetPasswordButton;
	private Button            otherAccountButton;
	private TextView          tipsText;
	
	private ImageView         avatarView;
	
	/**
	 * Null until setCheckLockPatternRequestCallback runs. The grid and buttons check it;
	 * loadAvatar does not.
	 */
	private ValidateCallback validateCallback;

	public LockPatternValidatePasswordView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		inflateLayout();
		initViews();
	}

	private void inflateLayout() {
		layoutView = LayoutInflater.from(context).inflate(R.layout.lock_view_has_login, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// Added once, since init runs only from the constructor.
		addView(layoutView, layoutParams);
	}

	private void initViews() {
		LayoutParams _layoutParams = new LayoutParams(UIHelper.getScreenWidthPix(context) / 3, UIHelper.getScreenWidthPix(context) / 3);
		patternView = (LockPatternView) findViewById(R.id.lpv_lock);
		forgetPasswordButton = (Button) findViewById(R.id.bt_forget_lockpattern_password);
		otherAccountButton = (Button) findViewById(R.id.bt_use_other_account_login);
		avatarView = (ImageView) findViewById(R.id.riv_avator);
		tipsText = (TextView) findViewById(R.id.tv_lock_tips);
		// The grid is made square at 80 percent of the screen width, for example 864 px on a
		// screen 1080 px wide.
		int patternViewWidth = (int)(UIHelper.getScreenWidthPix(context) * 0.80F);
		patternView.getLayoutParams().width = patternViewWidth;
		patternView.getLayoutParams().height = patternViewWidth;
		patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				// Every finished drawing is passed on whatever its length; the activity decides
				// what counts.
				if (validateCallback != null) {
					validateCallback.onPatternEntered(pattern);
				}
			}
		});
		
		forgetPasswordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateCallback != null) {
					validateCallback.onForgetPassword();
				}
			}
		});
		
		otherAccountButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (validateCallback != null) {
					validateCallback.onUseOtherAccount();
				}
			}
		});
	}
	

	public void setTips(String tips, int color) {
		tipsText.setText(tips);
		tipsText.setTextColor(color);
	}
	
	public void setLockTipsVisibility(int visibility) {
		tipsText.setVisibility(visibility);
	}
	
	/**
	 * Only the tip text runs the animation, so the shake for a miss moves the tip and not the
	 * grid.
	 */
	@Override
	public void startAnimation(Animation animation) {
		tipsText.startAnimation(animation);
	}
	
	/**
	 * Hands the avatar view to the callback, so the callback must be set first.
	 */
	public void loadAvatar() {
		validateCallback.onAvatarRequested(avatarView);
	}

	public void setDisplayMode(LockPatternView.DisplayMode displayMode) {
		patternView.setDisplayMode(displayMode);
	}

	/**
	 * Removes the drawn path so the next attempt starts blank.
	 */
	public void clearPattern() {
		patternView.clearPattern();
	}

	public void setCheckLockPatternRequestCallback(ValidateCallback callback) {
		this.validateCallback = callback;
	}
	
	public interface ValidateCallback {

		void onAvatarRequested(ImageView avatar);
		void onPatternEntered(List<LockPatternView.Cell> pattern);
		void onForgetPassword();
		void onUseOtherAccount();
	}

}
