/*
 * Click listener that forwards a click to onNoDoubleClick only when more than 1000 ms have passed
 * since the last forwarded click, or when the view differs from the last one clicked.
 */
package com.melrerex.base.tool;

import android.view.View;

import java.util.Calendar;

/**
 * 防点击多次
 *
 */

public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private long mLastTime;
    private View mView;

    @Override
    public void onClick(View v) {

        long currTime = Calendar.getInstance().getTimeInMillis();
        if (mView != null && !mView.equals(v)) {
            mLastTime = currTime;
            onNoDoubleClick(v);
            mView = v;
            return;
        }

        // The comparison is strict and measured from the last forwarded click: clicks on one view
        // at 0, 800 and 1200 ms forward the first and third.
        if (currTime - mLastTime > MIN_CLICK_DELAY_TIME) {
            mLastTime = currTime;
            onNoDoubleClick(v);
        }

        mView = v;
    }

    public abstract void onNoDoubleClick(View v);
}
