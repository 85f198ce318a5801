/*
 * Row shown under search results that leads to a fuller post search. It inflates its layout and
 * does nothing on tap until setKeyword installs a listener, which then passes the keyword to
 * GroupChatApi.openSearchMore together with the fixed type value 2.
 */
package com.melrerex.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.erciyuan.R;

public class NewsSearchCheckMoreNewsView extends LinearLayout {

    private RelativeLayout moreLayout;

    private String keyword = "";

    Context context;

    public NewsSearchCheckMoreNewsView(Context context) {
        super(context);

        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.news_search_check_more_view, null);

        this.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        initView();
    }

    private void initView() {
        bindViews();
    }

    private void bindViews() {
        moreLayout = (RelativeLayout) findViewById(R.id.rl_more);
    }

    /**
     * Keeps the searched keyword and installs the click listener, so the row ignores clicks until a
     * keyword is set. A click opens the post search for that keyword.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        setOnClickListener(new CheckMoreClickListener(this, keyword));
    }

    /**
     * Captures the query when created; each setKeyword call installs a new listener, so a tap uses
     * the keyword set most recently.
     */
    static class CheckMoreClickListener implements View.OnClickListener {

        String query;

        NewsSearchCheckMoreNewsView checkMoreView;

        @Override
        public void onClick(View v) {
            // Starts the search from the row's own context.
            GroupChatApi.openSearchMore(checkMoreView.context, query, 2);
        }

        CheckMoreClickListener(NewsSearchCheckMoreNewsView checkMoreView, String query) {
            super();
            this.checkMoreView = checkMoreView;
            this.query = query;
        }
    }
}
