/*
 * A LinearLayout that inflates a tips section layout into itself at full width and lets callers
 * set the tip text and the background color in one call.
 */
package com.melrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class CenterTipsSectionView extends LinearLayout {

	private TextView tipsTextView;
	
	public CenterTipsSectionView(Context context) {
		this(context, null);
	}
	
	public CenterTipsSectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent drops the layout root's own params, so the LayoutParams
		// here supply its width and height instead.
		addView(inflater.inflate(R.layout.center_tips_section_view, null), new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		tipsTextView = (TextView) findViewById(R.id.tv_tips);
	}
	
	public void setTipsTextAndColor(String text, int color) {
		tipsTextView.setText(text);
		setBackgroundColor(color);
	}
}
