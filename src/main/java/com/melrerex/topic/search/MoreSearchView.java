/*
 * Wraps the more_search_view layout as a single child and exposes setTips to set the text of its
 * tv_tips label.
 */
package com.melrerex.topic.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class MoreSearchView extends LinearLayout {

    private TextView tipsTextView;

    public MoreSearchView(Context context) {
        this(context, null);
    }

    public MoreSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with no parent ignores the root's XML layout params, so addView supplies full
        // width and wrapped height.
        View root = inflater.inflate(R.layout.more_search_view, null);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {

        // Looked up once here; setTips relies on the inflated layout containing tv_tips.
        tipsTextView = (TextView) findViewById(R.id.tv_tips);
    }

    public void setTips(String text) {
        tipsTextView.setText(text);
    }
}
