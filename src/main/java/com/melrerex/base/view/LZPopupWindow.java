/*
 * Wraps PopupWindow so a popup remembers its anchor view, gravity and offsets and can be shown
 * with no arguments. After showing, it switches the content background to translucent black after
 * 650 ms, and when autoDismiss is set it closes itself after dismissTime milliseconds. Closing
 * first clears the content background, then waits on a 10 ms CountDownTimer before calling the
 * base dismiss and the stored listener. Each show method reads the fields at the moment it runs,
 * so set offsets, gravity and auto-dismiss before showing.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melrerex.erciyuan.R;

public class LZPopupWindow extends PopupWindow {

	private View parentView;
	private int gravity = Gravity.CENTER;
	private int offsetX = 0;
	private int offsetY = 0;
	private int animation = R.style.PopupAnimationFromBottom;
	private boolean focus = true;
	private boolean touchable = true;
	private OnDismissListener dismissListener = null;
	/**
	 * Delay in milliseconds for auto-dismiss. It is read only when a show method starts the timer,
	 * so changing it later has no effect on a popup that is already open.
	 */
	private long dismissTime = 1500;
	private boolean autoDismiss = false;

	LZPopupWindow(Context context) {
		super(context);
	}

	public LZPopupWindow(View parentView, View contentView, int width, int height) {
		super(contentView, width, height);
		this.parentView = parentView;

		setAnimationStyle(animation);
		setFocusable(focus);
		setTouchable(true);
		setOutsideTouchable(touchable);
		// A background drawable is set so PopupWindow handles outside touches. Colour 0 keeps that
		// background fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));
		setOnDismissListener(dismissListener);
	}

	public LZPopupWindow(View parentView, View contentView) {
		this(parentView, contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	private void startAnimationTimer() {
		// Only onFinish acts. After 650 ms it gives the content view the translucent black
		// background. The 100 ms ticks do nothing.
		CountDownTimer timer = new CountDownTimer(650, 100) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				getContentView().setBackgroundResource(R.color.translucent_black);
			}
		};
		timer.start();
	}

	private void startTimer() {
		// The 1000 ms tick interval goes unused. onFinish calls close, which checks isShowing, so
		// a popup the user already closed is not dismissed a second time.
		CountDownTimer timer = new CountDownTimer(dismissTime, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				close();
			}
		};
		timer.start();
	}

	/**
	 * Overrides the base dismiss. The background is cleared at once, while the real dismiss and
	 * the listener callback run from a 10 ms timer, so they happen in a later callback rather than
	 * inside this call.
	 */
	public void dismiss() {
		getContentView().setBackgroundResource(R.color.transparent);

		CountDownTimer timer = new CountDownTimer(10, 10) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				superDismiss();
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		};
		timer.start();
	}

	/**
	 * Closes at once through the base class, without clearing the background and without this
	 * class calling dismissListener.
	 */
	public void superDismiss() {
		super.dismiss();
	}

	/**
	 * Works like showAtLocation() but skips the background timer, so the content keeps whatever
	 * background it already has.
	 */
	public void showAtLocationWithoutChangeBackgroud() {
		showAtLocation(parentView, gravity, offsetX, offsetY);
		if (autoDismiss) {
			startTimer();
		}
	}

	public void showAtLocation() {
		showAtLocation(parentView, gravity, offsetX, offsetY);
		startAnimationTimer();
		if (autoDismiss) {
			startTimer();
		}
	}

	public void showAsDropDown() {
		showAsDropDown(parentView, offsetX, offsetY);
		startAnimationTimer();
		if (autoDismiss) {
			startTimer();
		}
	}

	/**
	 * This guard stops the auto-dismiss timer from running the dismiss sequence on a popup that is
	 * no longer showing.
	 */
	private void close() {
		if (isShowing()) {
			dismiss();
		}
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public long getDismissTime() {
		return dismissTime;
	}

	public void setDismissTime(long dismissTime) {
		this.dismissTime = dismissTime;
	}

	public boolean isAutoDismiss() {
		return autoDismiss;
	}

	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

}
