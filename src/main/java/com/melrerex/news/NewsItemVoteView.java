/*
 * Hosts the news_item_vote_view layout as one child that fills the width and wraps its height; the
 * shorter constructors chain into the three-argument one, which inflates it and then calls
 * initView.
 */
package com.melrerex.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;

public class NewsItemVoteView extends LinearLayout {
	
	public NewsItemVoteView(Context context) {
		this(context, null);
	}
	
	public NewsItemVoteView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public NewsItemVoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addView(LayoutInflater.from(context).inflate(R.layout.news_item_vote_view, null), 
				              new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}
	
	private void initView(){
		
	}
	
	public void setUpData(LZNews news){
		
	}
	
	
}
