package com.melrerex.topic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.bean.LZPost;
import com.melrerex.erciyuan.R;

import java.util.List;

/**
 * Explore section of hot posts: its title, the text of up to five posts, and a "more" line that
 * opens the full hot post list.
 */
public class CiyuanHotPostView extends LinearLayout {
    private static final int MAX_ROWS = 5;
    private final LinearLayout contentLayout;

    public CiyuanHotPostView(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.hot_post);
        addView(title);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        addView(contentLayout);
        TextView more = new TextView(context);
        more.setText("更多");
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ExploreHotPostListActivity.class));
            }
        });
        addView(more);
    }

    /** Shows the first five posts (all, when fewer), replacing the ones shown before. */
    public void addLzPosts(List<LZPost> posts) {
        contentLayout.removeAllViews();
        if (posts == null) {
            return;
        }
        for (int i = 0; i < posts.size() && i < MAX_ROWS; i++) {
            TextView row = new TextView(getContext());
            String content = posts.get(i).getContent();
            row.setText(TextUtils.isEmpty(content) ? "" : content);
            row.setSingleLine(true);
            contentLayout.addView(row);
        }
    }
}
