/*
 * Inflates a section header layout and exposes setters for its parts: a top divider, an index
 * label within its own row, and two optional action rows. Every setter acts on views looked up
 * once in initHeadView, so that lookup must run before any of them, which the constructor does.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

public class SectionHeadView extends LinearLayout {
    private View topDividerView;
    private TextView indexTextView;
    private LinearLayout indexLinearLayout;
    private LinearLayout changeTopicLinearLayout;
    private LinearLayout moreTopicLinearLayout;

    public SectionHeadView(Context context) {
        this(context, null);
    }

    public SectionHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.at_people_head_view, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        initHeadView();
    }

    /**
     * Calling it again only repeats the lookups; visibility, text and listeners already set stay
     * as they are.
     */
    public void initHeadView() {
        topDividerView = findViewById(R.id.v_top_divider);
        indexTextView = (TextView) findViewById(R.id.tv_index);
        indexLinearLayout = (LinearLayout) findViewById(R.id.ll_index);
        changeTopicLinearLayout = (LinearLayout) findViewById(R.id.ll_change_topic);
        moreTopicLinearLayout = (LinearLayout) findViewById(R.id.ll_more_topic);
    }

    public void setHeadIndex(CharSequence index) {
        indexTextView.setText(index);
    }

    public void setHeadIndexTextColor(int color) {
        indexTextView.setTextColor(color);
    }

    /**
     * The margin is in pixels; setLayoutParams is called so the changed margin leads to a new
     * layout. The cast needs the divider's parent to be a LinearLayout.
     */
    public void setHeadTopMargin(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topDividerView.getLayoutParams();
        params.topMargin = margin;
        topDividerView.setLayoutParams(params);
    }

    /**
     * Sets the text, the whole header's background, and top and bottom margins of 7 times
     * Define.DENSITY on the label, truncated to int: at DENSITY 2.0 each margin is 14 pixels.
     */
    public void setTopicHeadIndex(String index) {
        indexTextView.setText(index);
        setBackgroundColor(getResources().getColor(R.color.timeline_background));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indexTextView.getLayoutParams();
        params.topMargin = (int) (Define.DENSITY * 7);
        params.bottomMargin = (int) (Define.DENSITY * 7);
    }

    /**
     * The argument is used as a colour value by setBackgroundColor.
     */
    public void setIndexLayoutBackground(int resid) {
        indexLinearLayout.setBackgroundColor(resid);
    }

    public void setTopDividerVisibility(int visibility) {
        topDividerView.setVisibility(visibility);
    }

    /**
     * The height is in pixels and replaces whatever the layout gave the index row.
     */
    public void setIndexHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indexLinearLayout.getLayoutParams();
        params.height = height;
        indexLinearLayout.setLayoutParams(params);
    }

    public void setIndexVisibility(int visibility) {
        indexLinearLayout.setVisibility(visibility);
    }

    /**
     * A null listener leaves any click handler set earlier in place; only the visibility changes.
     * The more-topic setter below keeps the same rule.
     */
    public void setChangeTopicTextviewVisibility(int visibility, View.OnClickListener onClickListener) {
        changeTopicLinearLayout.setVisibility(visibility);
        if (null != onClickListener) {
            changeTopicLinearLayout.setOnClickListener(onClickListener);
        }
    }

    public void setMoreTopicTextviewVisibility(int visibility, View.OnClickListener onClickListener) {
        moreTopicLinearLayout.setVisibility(visibility);
        if (null != onClickListener) {
            moreTopicLinearLayout.setOnClickListener(onClickListener);
        }
    }
}
