/*
 * Implements a two-tab selector over an inflated layout: a tap on either side shows that side's
 * divider, colours its label as active and the other side's as inactive, then reports SELECT_LEFT
 * or SELECT_RIGHT to the TagSelectCallback. Tapping the side already selected repeats the styling
 * and reports it again.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class SelectTagView extends LinearLayout {
	
    /**
     * Values passed to TagSelectCallback.onSelect: 0 for the left tab, 1 for the right.
     */
    public final static int SELECT_LEFT = 0;
    public final static int SELECT_RIGHT = 1;
    
	private RelativeLayout leftTagRelativeLayout,rightTagRelativeLayout;
	private TextView leftTagTextView,rightTagTextView;
	private View rightTagDivider,leftTagDivider;
	
	private TagSelectCallback tagSelectCallback;
	
	public SelectTagView(Context context) {
		this(context,null);
	}

	public SelectTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.select_tag_view, null);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}
	
	private void init() {
	    initViews();
    }

	private void initViews() {
		leftTagRelativeLayout = (RelativeLayout) findViewById(R.id.rl_left_tag);
		rightTagRelativeLayout = (RelativeLayout) findViewById(R.id.rl_right_tag);
		leftTagTextView = (TextView) findViewById(R.id.tv_left_tag);
		rightTagTextView =  (TextView) findViewById(R.id.tv_right_tag);
		rightTagDivider = findViewById(R.id.divider_right_tag);
		leftTagDivider = findViewById(R.id.divider_left_tag);
		
		leftTagRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// INVISIBLE rather than GONE keeps the hidden divider's space, so the tabs do not
				// shift when the selection changes.
				rightTagDivider.setVisibility(View.INVISIBLE);
				leftTagDivider.setVisibility(View.VISIBLE);
				
				leftTagTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
				rightTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
				// The callback runs after the styling, so the new tab is already highlighted; with
				// no callback set, only the report is skipped.
				if (null != tagSelectCallback) {
					tagSelectCallback.onSelect(SELECT_LEFT);
				}
			}
		});
		
		rightTagRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rightTagDivider.setVisibility(View.VISIBLE);
				leftTagDivider.setVisibility(View.INVISIBLE);
				
				leftTagTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
				rightTagTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
				if (null != tagSelectCallback) {
					tagSelectCallback.onSelect(SELECT_RIGHT);
				}
			}
		});
	}

	public TagSelectCallback getTagSelectCallback() {
		return tagSelectCallback;
	}

	public void setTagSelectCallback(TagSelectCallback tagSelectCallback) {
		this.tagSelectCallback = tagSelectCallback;
	}
	
	public interface TagSelectCallback{
		
		/**
		 * tagID is SELECT_LEFT or SELECT_RIGHT.
		 */
		void onSelect(int tagID);
		
	}
	
	/**
	 * Changes only the label text; the colours and divider set by the last tap stay.
	 */
	public void setLeftTagText(String tagText) {
		leftTagTextView.setText(tagText);		
	}
	
	public void setRightTagText(String tagText) {
		rightTagTextView.setText(tagText);
	}
	
}
