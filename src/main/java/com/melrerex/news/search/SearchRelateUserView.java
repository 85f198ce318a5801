/*
 * Inflates a related-users section, binds its header, more area and user group container, and sets
 * the header text; nothing here fills the user group.
 */
package com.melrerex.news.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.base.view.SectionHeadView;

public class SearchRelateUserView extends LinearLayout
{

	private LinearLayout wholeLayout;
	private SectionHeadView	sectionHead;
	private RelativeLayout	moreLayout;
	private LinearLayout	userGroup;
	
	private String text = "";
	
	/**
	 * Package-private so RelateUserClickListener can read it through owner.context when opening a
	 * user page.
	 */
	Context context;
	
	public SearchRelateUserView(Context context)
	{
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.search_relate_user, null);
		// Attached before setUp so bindViews can find the inflated children.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setUp();
		
	}
	
	private void setUp()
	{
		bindViews();
	}
	
	private void bindViews()
	{
		wholeLayout = (LinearLayout) findViewById(R.id.ll_whole);
		sectionHead = (SectionHeadView) findViewById(R.id.sectionview);
		moreLayout = (RelativeLayout) findViewById(R.id.rl_more);
		userGroup = (LinearLayout) findViewById(R.id.ll_user_group);
		sectionHead.setTopicHeadIndex("相关用户");
		
	}
}
