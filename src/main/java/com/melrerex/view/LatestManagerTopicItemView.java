/*
 * Shows one topic's title in a row inflated from latest_manage_item_view, sized to fill the width
 * and wrap its height; setTopic is the only way data gets in.
 */
package com.melrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;

public class LatestManagerTopicItemView extends LinearLayout {

    private TextView topicTitleTextView;

    public LatestManagerTopicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(LayoutInflater.from(context).inflate(R.layout.latest_manage_item_view, null),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        topicTitleTextView = (TextView) findViewById(R.id.tv_topic_title);
    }

    public void setTopic(LZTopic topic) {
        // A null title becomes an empty string. The topic itself must not be null.
        topicTitleTextView.setText(topic.getTitle() == null ? "" : topic.getTitle());
    }

}
