/*
 * Footer row under post search results; tapping it opens the full result list for the current
 * keyword. setKeyword must be called before the row reacts to taps, because it is what installs
 * the click listener.
 */
package com.melrerex.news.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.erciyuan.R;

/**
 * 新闻搜索的查看全部按钮
 *
 */
public class NewsSearchCheckMoreNewsView extends LinearLayout{

	private Context context;
	private RelativeLayout moreLayout;
	/**
	 * Starts as "" so the field is never null before setKeyword runs.
	 */
	private String keyword = "";
	
	public NewsSearchCheckMoreNewsView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.news_search_check_more_view, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		init();
	}
	
	private void init(){
		findViews();
	}
	
	private void findViews(){
		moreLayout = (RelativeLayout)findViewById(R.id.rl_more);
	}
	
	public void setKeyword(String keyword){
		this.keyword = keyword;
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 2 is the value NewsSearchTypeActivity handles as post search.
				ActionRouter.startSearchTypeActivity(context, keyword, 2);
			}
		});
	}
}
