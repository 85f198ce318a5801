/*
 * Pull-to-refresh header that replaces the usual loading graphics with a SleepingView animation.
 * The constructor puts the animation into the inflated layout. The first pull after each reset
 * shows the sub text and starts the animation, and the other state callbacks do nothing.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.base.define.Define;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.view.LoadingLayout;
import com.melrerex.erciyuan.R;

public class SleepViewLoadingLayout extends LoadingLayout {

    private SleepingView sleepingView;

    /**
     * Set by the first pull and cleared by resetImpl, so onPull runs once per pull cycle.
     */
    private boolean animationStarted;

    public SleepViewLoadingLayout(Context context,
                                  PullToRefreshBase.Mode mode,
                                  PullToRefreshBase.Orientation scrollDirection,
                                  TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        // Looks up the container inside the layout the base class inflated as child 0.
        LinearLayout viewGroup = (LinearLayout) getChildAt(0).findViewById(R.id.ll_sleep);

        // The animation is added only when the container is empty; otherwise sleepingView stays
        // null and onPull skips the animation.
        if (viewGroup.getChildCount() == 0) {
            if(sleepingView == null){
                sleepingView = new SleepingView(context);
            }
            // The height is 60 density units rounded to pixels, e.g. 60 * 1.5 + 0.5 = 90.5, cast
            // to 90.
            viewGroup.addView(sleepingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (60 * Define.DENSITY + 0.5F)));
        }

        setInnerLayoutPadding(0);
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // The pull scale is ignored. The first pull event after a reset shows the sub text and
        // calls startAnimation; resetImpl clears the flag.
        if (!animationStarted) {
            animationStarted = true;
            onPull();
        }
    }


    /**
     * Called when the UI is being pulled by the user.
     */
    public void onPull() {
        setSubTextVis(View.VISIBLE);
        if(sleepingView!=null){
            sleepingView.startAnimation();
        }
    }


    @Override
    protected int getDefaultDrawableResId() {
        // A color resource is returned as the default drawable.
        return R.color.black;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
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
}
