/*
 * Shows a block of at most five hot topics, one TopicListviewItemView each, stacked in a container
 * from the inflated layout, plus a "more" link that opens ExploreHotTopicListActivity. addItemView
 * skips the rebuild when given the same list object it last drew, so callers must pass a new list,
 * not a changed old one, to see updates.
 */
package com.melrerex.topic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;

import java.util.ArrayList;
import java.util.List;

public class CiyuanhotTopicView extends LinearLayout {
    private Context context;
    private TextView hotTopicMoreTextView;
    private LinearLayout contentLinearLayout;
    /**
     * Last list drawn. It starts as a private empty list no caller can hold, so the first
     * addItemView call always builds.
     */
    private List<LZTopic> markLzTopics = new ArrayList<LZTopic>();

    public CiyuanhotTopicView(Context context) {
        super(context);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.ciyuan_hot_topic, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
        hotTopicMoreTextView = (TextView) findViewById(R.id.tv_hot_topic_more);
        hotTopicMoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExploreHotTopicListActivity.class);
                context.startActivity(intent);
            }
        });
    }

    public void addItemView(List<LZTopic> lzTopics) {
        int lzTopicSize = 5;
        // This is an identity check, not equals: the same list object with changed contents is not
        // redrawn.
        if (markLzTopics != lzTopics) {
            markLzTopics = lzTopics;
            contentLinearLayout.removeAllViews();
            // Padding is in raw pixels.
            contentLinearLayout.setPadding(0, 5, 0, 0);
            // Eight topics give five rows, three give three, and an empty list leaves the block
            // empty.
            if (lzTopics.size() > 5) {//最大5个
                lzTopicSize = 5;
            } else {
                lzTopicSize = lzTopics.size();
            }

            for (int i = 0; i < lzTopicSize; i++) {
                LZTopic lzTopic = lzTopics.get(i);
                TopicListviewItemView topicListviewItemView = new TopicListviewItemView(context);
                topicListviewItemView.setTopic(lzTopic);
                contentLinearLayout.addView(topicListviewItemView);
            }
        }
    }

    /**
     * Builds a new one-pixel-high, full-width line on each call; nothing in this class adds it, so
     * callers place it themselves.
     */
    public View getDivider() {
        View divider = new View(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        divider.setBackgroundResource(R.color.notification_divider);
        divider.setLayoutParams(linearLayoutParams);
        return divider;
    }

}
