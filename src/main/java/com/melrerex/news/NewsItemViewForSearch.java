/*
 * Search-result row for a post: the constructor inflates a layout holding picture, content,
 * avatar, topic name and user name views, and looks them up. openNews reports an analytics event
 * and opens the post detail page by the post's id. NewsClickListener decides on each tap whether
 * to open the post or its topic, reading the row's news field, which must be set before a tap
 * arrives.
 */
package com.melrerex.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

public class NewsItemViewForSearch extends LinearLayout {

    Context context;

    private ImageView pictureView;
    private TextView contentView;
    private RoundedImageView avatarView;
    private TextView topicNameView;
    private TextView userNameView;

    LZNews news;

    public NewsItemViewForSearch(Context context) {
        super(context);

        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.news_item_view_for_search, null);

        this.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        initView();
    }

    private void initView() {
        bindViews();
    }

    private void bindViews() {
        pictureView = (ImageView) findViewById(R.id.iv_news_picture);
        contentView = (TextView) findViewById(R.id.tv_content);
        avatarView = (RoundedImageView) findViewById(R.id.iv_user_avatar);
        topicNameView = (TextView) findViewById(R.id.tv_topic_name);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
    }

    /**
     * Sends the analytics event first, then opens the detail page for the bound post's id.
     */
    final void openNews() {
        MobclickAgent.onEvent(context, "readpost");
        GroupChatApi.openNewsDetail(context, news.getId());
    }

    /**
     * A tap does nothing if the bound post has no user or no topic. For a private topic the post
     * opens only when the topic is followed; otherwise the topic page opens. Public topics always
     * open the post.
     */
    static class NewsClickListener implements View.OnClickListener {

        LZNews news;

        NewsItemViewForSearch itemView;

        @Override
        public void onClick(View v) {
            if (itemView.news.getUser() == null || itemView.news.getTopic() == null) {
                return;
            }
            if (itemView.news.getTopic().isPrivate()) {
                if (itemView.news.getTopic().isFollowed()) {
                    itemView.openNews();
                } else {
                    // The topic opened here comes from the post given to the listener's
                    // constructor, while the checks above read the row's current post.
                    GroupChatApi.openTopic(itemView.context, news.getTopic());
                }
            } else {
                itemView.openNews();
            }
        }

        NewsClickListener(NewsItemViewForSearch itemView, LZNews news) {
            super();
            this.itemView = itemView;
            this.news = news;
        }
    }
}
