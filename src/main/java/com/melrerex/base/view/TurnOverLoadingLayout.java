/*
 * A pull-to-refresh loading header that places a TurnOverView animation inside the ll_sleep
 * container of the base LoadingLayout. The animation starts when refreshing begins, and the other
 * state hooks only log or do nothing.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.base.define.Define;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.view.LoadingLayout;
import com.melrerex.erciyuan.R;
import com.melrerex.view.TurnOverView;

public class TurnOverLoadingLayout extends LoadingLayout {
	
	private TurnOverView turnOverView;
	
	public TurnOverLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		View innerLayout = getChildAt(0);
		// The first child is the inner layout, and ll_sleep is looked up inside it.
		LinearLayout sleepLayout = (LinearLayout)innerLayout.findViewById(R.id.ll_sleep);
		// The animation view is added only when the container is empty; otherwise turnOverView
		// stays null and onPull only shows the sub text.
		if (sleepLayout.getChildCount() == 0) {
			if (turnOverView == null) {
				turnOverView = new TurnOverView(context);
			}
			// The view is 80dp tall, rounded to pixels; with DENSITY 2 that is 160px.
			sleepLayout.addView(turnOverView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(80 * Define.DENSITY + 0.5f)));
		}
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
	}

	@Override
	protected void pullToRefreshImpl() {
		Log.i("TurnOverLoadingLayout", "pullToRefreshImpl");
	}

	@Override
	protected void refreshingImpl() {
		Log.i("TurnOverLoadingLayout", "refreshingImpl");
		// Entering the refreshing state reuses onPull to show the sub text and start the
		// animation.
		onPull();
	}

	@Override
	protected void releaseToRefreshImpl() {
		Log.i("TurnOverLoadingLayout", "releaseToRefreshImpl");
	}

	@Override
	protected void resetImpl() {
	}
	
	public void onPull() {
		setSubTextVis(View.VISIBLE);
		if (turnOverView != null) {
			turnOverView.startTurnOverAnimation();
		}
	}

}
