/*
 * Draws one news row with a cover image, a reason text, the poster's avatar and nickname, and the
 * topic title. The constructor inflates the layout and looks up the child views once. setNews
 * rebinds every field on each call and falls back to "" or a placeholder drawable when a value is
 * missing, so a reused row shows none of the previous item. A click logs a "readpost" event and
 * opens the detail screen for whichever news item is bound at that moment.
 */
package com.melrerex.news.column;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

public class ColumnNewsItemView extends LinearLayout {

    private Context context;
    private RoundedImageView newsCoverRoundedImageView;
    private TextView contentTextView;
    private RoundedImageView userAvatarRoundedImageView;
    private TextView userNameTextView;
    private TextView topicTextView;
    /**
     * The currently bound item; the click listener reads it when the click happens rather than
     * capturing it.
     */
    private LZNews news;

    public ColumnNewsItemView(Context context) {
        super(context);

        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and added at full width with wrapped height.
        addView(layoutInflater.inflate(R.layout.column_news_item_view, null), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Must come after addView, because findViewById only searches children that are already
        // attached.
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initData() {
    }

    private void initViews() {
        newsCoverRoundedImageView = (RoundedImageView) findViewById(R.id.riv_news_cover);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        userAvatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
        userNameTextView = (TextView) findViewById(R.id.user_name);
        topicTextView = (TextView) findViewById(R.id.tv_topic);
    }

    public void setNews(LZNews news) {
        this.news = news;
        // Text is cleared when the reason is missing, so a reused row doesn't keep stale text.
        if (!TextUtils.isEmpty(news.getReason())) {
            contentTextView.setText(news.getReason());
        } else {
            contentTextView.setText("");
        }

        if (news.getUser() != null && !TextUtils.isEmpty(news.getUser().getAvatarUrl())) {
            // Requests a 20dp square avatar in pixels; at density 3.0 that is 60×60. The same
            // placeholder covers loading, failure and the empty case.
            ImageLoader.getInstance().displayImage(news.getUser().getAvatarUrl(), (int) (20 * Define.density), (int) (20 * Define.density), userAvatarRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        } else {
            userAvatarRoundedImageView.setImageResource(R.drawable.default_146px_dark);
        }

        if (news.getUser() != null && !TextUtils.isEmpty(news.getUser().getNickName())) {
            userNameTextView.setText(news.getUser().getNickName());
        } else {
            userNameTextView.setText("");
        }

        if (news.getTopic() != null && !TextUtils.isEmpty(news.getTopic().getTitle())) {
            topicTextView.setText(news.getTopic().getTitle());
        } else {
            topicTextView.setText("");
        }

        // An empty URL shows the no-cover drawable directly. Otherwise a 115×70dp image is loaded,
        // which is 230×140 px at density 2.0, with a loading drawable that falls back to no-cover.
        if (TextUtils.isEmpty(news.getImageUrl())) {
            newsCoverRoundedImageView.setImageResource(R.drawable.topic_no_cover);
        } else {
            ImageLoader.getInstance().displayImage(news.getImageUrl(), (int) (115 * Define.density), (int) (70 * Define.density), newsCoverRoundedImageView, R.drawable.topic_loading, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
        }

        // The listener is replaced on every bind, but it always reads the current news field.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items without a user ignore the click: no event is logged and no screen opens.
                if (ColumnNewsItemView.this.news.getUser() != null) {
                    MobclickAgent.onEvent(context, "readpost");
                    ActivityLauncher.startToNewsDetailActivity(context, ColumnNewsItemView.this.news.getId(), false);
                }
            }
        });
    }
}
