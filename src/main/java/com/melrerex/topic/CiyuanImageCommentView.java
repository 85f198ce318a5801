package com.melrerex.topic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.bean.LZComment;

import java.util.List;

/**
 * Explore section of hot picture comments: its title, the text of up to five comments with their
 * authors, and a "more" line that opens the full list.
 */
public class CiyuanImageCommentView extends LinearLayout {
    private static final int MAX_ROWS = 5;
    private final LinearLayout contentLayout;

    public CiyuanImageCommentView(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText("热门改图");
        addView(title);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        addView(contentLayout);
        TextView more = new TextView(context);
        more.setText("更多");
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ExploreImageCommentListActivity.class));
            }
        });
        addView(more);
    }

    /** Shows the first five comments (all, when fewer), replacing the ones shown before. */
    public void addLzComments(List<LZComment> comments) {
        contentLayout.removeAllViews();
        if (comments == null) {
            return;
        }
        for (int i = 0; i < comments.size() && i < MAX_ROWS; i++) {
            LZComment comment = comments.get(i);
            String author = comment.getUser() == null || comment.getUser().getNickName() == null ? ""
                    : comment.getUser().getNickName() + ": ";
            TextView row = new TextView(getContext());
            row.setText(author + (TextUtils.isEmpty(comment.getContent()) ? "" : comment.getContent()));
            row.setSingleLine(true);
            contentLayout.addView(row);
        }
    }
}
