/*
 * A full-width row built from its own layout, whose tips text callers can set; both constructors
 * share one setup path, so XML attributes reach LinearLayout.
 */
package com.melrerex.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class MoreSearchView extends LinearLayout {
	
	private TextView tipsView;

	public MoreSearchView(Context context) {
		this(context, null);
	}
	
	public MoreSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View childview = LayoutInflater.from(context).inflate(R.layout.more_search_view, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(childview, params);
		
		init();
	}
	
	private void init() {
		initTipsView();
	}
		
	private void initTipsView() {
		tipsView = (TextView) findViewById(R.id.tv_tips);
	}

	public void setTips(String tips) {
		// Works only if the constructor found tv_tips in the inflated layout.
		tipsView.setText(tips);
	}
}
