/*
 * Wraps the inflated topic preview layout in a LinearLayout and fills in no data, so the layout
 * appears as inflated.
 */
package com.melrerex.helper.shareinciyuan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class ShareTopicContentView extends LinearLayout {

	public ShareTopicContentView(Context context) {
		super(context);
		View itemView = LayoutInflater.from(context).inflate(R.layout.share_in_ciyuan_topic_view, null);
		// Added without layout params, so the child takes LinearLayout's default wrap-content
		// width and height.
		addView(itemView);
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		
	}
}
