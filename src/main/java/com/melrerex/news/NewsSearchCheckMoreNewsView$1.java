package com.melrerex.news;

import android.view.View;

import com.melrerex.api.navigation.GroupChatApi;

class NewsSearchCheckMoreNewsView$1 implements View.OnClickListener {
    String query;

    NewsSearchCheckMoreNewsView checkMoreView;

    @Override
    public void onClick(View v) {
        // 2 matches the post type in NewsSearchTypeActivity's searchType numbering.
        GroupChatApi.openSearchMore(checkMoreView.context, query, 2);
    }

    NewsSearchCheckMoreNewsView$1(NewsSearchCheckMoreNewsView checkMoreView, String query) {
        super();
        this.checkMoreView = checkMoreView;
        this.query = query;
    }
}
