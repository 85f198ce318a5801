package com.melrerex.news;

import android.view.View;

import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.model.LZNews;

/**
 * Click handler for a search result row.
 */
class NewsItemViewForSearch$1 implements View.OnClickListener {

    LZNews news;

    NewsItemViewForSearch itemView;

    @Override
    public void onClick(View v) {
        // Rows whose news has no user or no topic ignore the click.
        if (itemView.news.getUser() == null || itemView.news.getTopic() == null) {
            return;
        }
        // A post in a private topic opens only if the topic is followed. Otherwise the topic page
        // opens instead.
        if (itemView.news.getTopic().isPrivate()) {
            if (itemView.news.getTopic().isFollowed()) {
                itemView.openNews();
            } else {
                GroupChatApi.openTopic(itemView.context, news.getTopic());
            }
        } else {
            itemView.openNews();
        }
    }

    NewsItemViewForSearch$1(NewsItemViewForSearch itemView, LZNews news) {
        super();
        this.itemView = itemView;
        this.news = news;
    }
}
