/*
 * A LinearLayout that inflates introduce_view_first as its only child, stretched to fill both
 * directions, and whose init and initChildViews steps do nothing.
 */
package com.melrerex.erciyuan.introduce;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class IntroduceFirstView extends LinearLayout {

	public IntroduceFirstView(Context context) {
		super(context);

		addView(
				LayoutInflater.from(context).inflate(R.layout.introduce_view_first, null),
				new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		init();
	}

	private void init() {
		initChildViews();
	}

	private void initChildViews() {

	}
}
