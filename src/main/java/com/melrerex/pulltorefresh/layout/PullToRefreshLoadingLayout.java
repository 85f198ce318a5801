package com.melrerex.pulltorefresh.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.melrerex.erciyuan.R;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.view.LoadingLayout;

/**
 * The default header and footer: the state label and an arrow image that turns round once the
 * layout is pulled out far enough to refresh, hidden while refreshing.
 */
public class PullToRefreshLoadingLayout extends LoadingLayout {

	public PullToRefreshLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.ptr_arrow;
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
	}

	@Override
	protected void pullToRefreshImpl() {
		headerImage.setRotation(mode == PullToRefreshBase.Mode.PULL_FROM_END ? 180f : 0f);
	}

	@Override
	protected void refreshingImpl() {
		headerImage.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void releaseToRefreshImpl() {
		headerImage.setRotation(mode == PullToRefreshBase.Mode.PULL_FROM_END ? 0f : 180f);
	}

	@Override
	protected void resetImpl() {
		headerImage.setRotation(mode == PullToRefreshBase.Mode.PULL_FROM_END ? 180f : 0f);
	}
}
