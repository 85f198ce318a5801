/*
 * Inflates the topic share layout and adds it; init and initViews look up no views, so nothing in
 * it can be filled in.
 */
package com.melrerex.base.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

/**
 * 描述：分享话题的视图类
 * <p>
 */
public class ShareTopicContentView extends LinearLayout {

    public ShareTopicContentView(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_in_ciyuan_topic_view, null);
        // Added without LayoutParams, so LinearLayout's default params apply.
        addView(contentView);
        init();
    }

    private void init () {
        initViews();
    }

    private void initViews() {

    }
}
