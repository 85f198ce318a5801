/*
 * Shows one row of a column news list. bindNews fills the reason text, the author's avatar and
 * nickname, the topic title and the cover image from an LZNews, using defaults when parts are
 * missing. It also sets a click that logs an analytics event and opens the news detail. Images
 * load through ImageCacheManager at sizes scaled by Define.density. Rows are recycled by the list
 * adapter, so every field is rewritten on each bind to clear the previous item's values.
 */
package com.melrerex.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * Description: 专栏新闻项
 */
public class ColumnNewsItemView extends LinearLayout {

    private RoundedImageView coverImage;
    private TextView contentText;
    private RoundedImageView avatarImage;
    private TextView userName;
    private TextView topicText;
    LZNews news;
    /**
     * Kept for the click handler, which needs it to log the event and open the detail screen.
     */
    Context context;

    public ColumnNewsItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.column_news_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        findViews();
        initExtras();
    }

    private void initExtras() {

    }

    private void findViews() {
        coverImage = (RoundedImageView) findViewById(R.id.riv_news_cover);
        contentText = (TextView) findViewById(R.id.tv_content);
        avatarImage = (RoundedImageView) findViewById(R.id.riv_user_avatar);
        userName = (TextView) findViewById(R.id.user_name);
        topicText = (TextView) findViewById(R.id.tv_topic);
    }

    public void bindNews(LZNews news) {
        this.news = news;
        // The text is cleared when the reason is empty, so a reused row does not show the previous
        // item's text.
        if (!TextUtils.isEmpty(news.getReason())) {
            contentText.setText(news.getReason());
        } else {
            contentText.setText("");
        }
        if (news.getUser() != null && !TextUtils.isEmpty(news.getUser().getAvatarUrl())) {
            // The avatar is requested at 20 dp square, for example 60 px at density 3. The same
            // default drawable fills all three placeholder slots, and is also set directly when
            // there is no user or URL.
            ImageCacheManager.getInstance().displayImage(news.getUser().getAvatarUrl(), (int) (20f * Define.density), (int) (20f * Define.density), avatarImage, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        } else {
            avatarImage.setImageResource(R.drawable.default_146px_dark);
        }
        // A missing nickname or topic title clears the text.
        if (news.getUser() != null && !TextUtils.isEmpty(news.getUser().getNickName())) {
            userName.setText(news.getUser().getNickName());
        } else {
            userName.setText("");
        }
        if (news.getTopic() != null && !TextUtils.isEmpty(news.getTopic().getTitle())) {
            topicText.setText(news.getTopic().getTitle());
        } else {
            topicText.setText("");
        }
        if (TextUtils.isEmpty(news.getImageUrl())) {
            coverImage.setImageResource(R.drawable.topic_no_cover);
        } else {
            // The cover is requested at 115 by 70 dp, for example 230 by 140 px at density 2. It
            // uses a separate loading drawable and the no-cover drawable for the other two slots.
            ImageCacheManager.getInstance().displayImage(news.getImageUrl(), (int) (115f * Define.density), (int) (70f * Define.density), coverImage,
                    R.drawable.topic_loading, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
        }
        // The listener reads the news field when the click happens. An item without a user ignores
        // the click: no event is logged and no detail screen opens.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ColumnNewsItemView.this.news.getUser() != null) {
                    // The event is logged before the detail screen opens; the news id and the
                    // false flag are passed to the detail call as they are.
                    MobclickAgent.onEvent(context, "readpost");
                    GroupChatApi.openNewsDetail(context, ColumnNewsItemView.this.news.getId(), false);
                }
            }
        });
    }
}
