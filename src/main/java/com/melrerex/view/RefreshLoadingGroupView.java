/*
 * Full-page loading overlay: a white FrameLayout that consumes every touch and centers a 120 dp
 * frame-animation image. The animation is started from a one-shot pre-draw listener, right before
 * the image is drawn. isRun records whether it is running: start shows the overlay and restarts
 * the animation only when stopped, and stop clears the drawable and hides the overlay. Detaching
 * from the window calls stop.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrerex.logger.Logger;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

/**
 * 描述：全局的刷新加载
 */
public class RefreshLoadingGroupView extends FrameLayout {
	
	private ImageView refreshLoadingView;		
	/**
	 * Set true when an animation is started (or, on older SDKs, when start is called) and false in
	 * stop; it keeps repeated start calls from reloading the drawable.
	 */
	private boolean isRun;								//是否在播放
	
	public RefreshLoadingGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutParams layoutParams = new LayoutParams(UIHelper.dipToPx(120), UIHelper.dipToPx(120), Gravity.CENTER);
		refreshLoadingView = new ImageView(context);
		refreshLoadingView.setImageResource(R.drawable.anima_allpage_loading);
		refreshLoadingView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				try {
					// A drawable that is not an AnimationDrawable throws ClassCastException here;
					// it is caught and logged.
					AnimationDrawable animationDrawable = (AnimationDrawable) refreshLoadingView.getDrawable();
					if (animationDrawable!=null) {
						animationDrawable.start();
					}
					isRun = true;
				} catch (Exception e) {
					Logger.getInstance().logException(e);
				}
				// Removing the listener makes the start run once, not on every draw.
				refreshLoadingView.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});;
		addView(refreshLoadingView, layoutParams);
		setBackgroundColor(Color.WHITE);
		// Returning true consumes all touches so views under the overlay get none while it shows.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	/**
	 * 开始
	 */
	public void start(){
		setVisibility(View.VISIBLE);
		// A second start while running only makes the overlay visible again.
		if (!isRun) {
			isRun = true;
			if (refreshLoadingView!=null) {
				// Above KitKat, the drawable is reset and its animation is started on the next
				// pre-draw. On KitKat and below, only the drawable is set here and no start call
				// is made.
				if (android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.KITKAT) {
					try {
						refreshLoadingView.setImageResource(R.drawable.anima_allpage_loading);
						refreshLoadingView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
							
							@Override
							public boolean onPreDraw() {
								try {
									AnimationDrawable animationDrawable = (AnimationDrawable) refreshLoadingView.getDrawable();
									if (animationDrawable!=null) {
										animationDrawable.start();
									}
								} catch (Exception e) {
									Logger.getInstance().logException(e);
								}
								refreshLoadingView.getViewTreeObserver().removeOnPreDrawListener(this);
								return true;
							}
						});
					} catch (Exception e) {
						Logger.getInstance().logException(e);
					}
				}else {
					refreshLoadingView.setImageResource(R.drawable.anima_allpage_loading);
				}
			}
		}
	}
	
	/*
	 * 父类的视图移除窗口时回调
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}
	
	/**
	 * 停止
	 */
	public void stop(){
		// Stops the animation while running; the view is hidden either way (also when the data
		// came before the first draw started the animation).
		if (isRun) {
			isRun = false;
			if (refreshLoadingView!=null) {
				// Clearing the drawable halts the frames; the next start sets a fresh resource.
				refreshLoadingView.setImageDrawable(null);
			}
		}
		setVisibility(View.GONE);
	}
	
}
