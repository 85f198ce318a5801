/*
 * A pull-to-refresh header that places a SleepingView in the ll_sleep container of the inherited
 * layout and starts its animation once per pull. Among the state hooks, only onPullImpl and
 * resetImpl act. The drawable hooks return a colour resource and ignore the loading drawable.
 */
package com.melrerex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.base.define.Define;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.layout.PullToRefreshLoadingLayout;
import com.melrerex.erciyuan.R;

public class SleepViewLoadingLayout extends PullToRefreshLoadingLayout {

	private SleepingView sleepingView;

	private boolean animationStarted;

	public SleepViewLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		LinearLayout llSleep = (LinearLayout) getChildAt(0).findViewById(R.id.ll_sleep);
		// Adds the sleeping view only when the container is empty, so it is never added twice. If
		// the container already has children, sleepingView stays null and onPull skips the
		// animation.
		if (llSleep.getChildCount() == 0) {
			if (sleepingView == null) {
				sleepingView = new SleepingView(context);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (60.0F * Define.density + 0.5F));
			llSleep.addView(sleepingView, lp);
		}
		setInnerLayoutPadding(0);
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.color.black;
	}
	
	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		// The first pull step after a reset shows the subtext and calls startAnimation. resetImpl
		// clears the flag; the other state hooks do nothing.
		if (!animationStarted) {
			animationStarted = true;
			onPull();
		}
	}

	@Override
	protected void pullToRefreshImpl() {
	}

	@Override
	protected void refreshingImpl() {
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	@Override
	protected void resetImpl() {
		animationStarted = false;
	}

	public void onPull() {
		setSubTextVis(View.VISIBLE);
		if (sleepingView != null) {
			sleepingView.startAnimation();
		}
	}
}
