/*
 * A bar view that inflates the follow-topic layout as a full-width child and tints its follow
 * group with a topic's color. setTopic relies on the constructor having already found that group
 * through findViews.
 */
package com.melrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.util.TopicColorUtil;

/**
 * 关注次元Bar
 * 
 */
public class FollowTopicBar extends LinearLayout {

	private RelativeLayout followGroup;
	
	public FollowTopicBar(Context context,AttributeSet attributeSet) {
		super(context,attributeSet);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the layout's own root params are dropped and replaced by the
		// MATCH_PARENT width and WRAP_CONTENT height given to addView.
		View contentView = inflater.inflate(R.layout.follow_topic_bar_view, null);
		addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}
	
	private void init(){
		findViews();
		
	}
	
	private void findViews(){
		followGroup = (RelativeLayout) findViewById(R.id.rl_follow_group);
	}
	
	public void setTopic(LZTopic lzTopic){
		followGroup.setBackgroundColor(TopicColorUtil.getTopicColor(lzTopic));
	}

}
