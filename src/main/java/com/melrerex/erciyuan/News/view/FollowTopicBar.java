/*
 * Inflates the follow-topic bar layout into a full-width, wrap-content row when the bar is created
 * from XML, and keeps a reference to its follow-group container.
 */
package com.melrerex.erciyuan.News.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.model.LZTopic;
import com.melrerex.erciyuan.R;

public class FollowTopicBar extends LinearLayout {
	private RelativeLayout followGroupRelativeLayout;

	public FollowTopicBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With a null parent, the inflated root's XML layout params are ignored, so the params
		// passed to addView decide its size.
		this.addView(LayoutInflater.from(context).inflate(R.layout.follow_topic_bar_view, null),
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));

		init();
	}
	
	private void init() {
		this.initViews();
	}
	
	private void initViews() {
		this.followGroupRelativeLayout = (RelativeLayout) this.findViewById(R.id.rl_follow_group);
	}
	
	public void setTopic(LZTopic topic) {
	}
	
}
