/*
 * Inflates a layout holding a RunningGirlView and exposes release, which stops that view's
 * animation and drops its frames.
 */
package com.melrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class RunningGirlGroupView extends LinearLayout {
	private RunningGirlView runningGirl;

	public RunningGirlGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.running_girl_group_view, null);
		addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		initViews();
	}

	private void initViews() {
		findViews();
	}

	private void findViews() {
		runningGirl = (RunningGirlView) findViewById(R.id.running_girl);
		
	}
	
	/**
	 * Does nothing if the layout had no running_girl view.
	 */
	public void release() {
		if (runningGirl != null) {
			runningGirl.stop();
			runningGirl.clearFrames();
		}
	}
}
