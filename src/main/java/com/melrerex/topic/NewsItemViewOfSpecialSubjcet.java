/*
 * A list row that shows one LZNews item: its cover, author avatar and nickname, topic title and
 * text. The constructor inflates the layout and looks up the child views once, and bindNews must
 * come after it because it writes into those cached views. Tapping the row opens the news detail
 * screen for whichever item was bound last.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.view.RoundedImageView;

public class NewsItemViewOfSpecialSubjcet extends LinearLayout {

    Context context;
    private ImageView coverImage;
    private TextView titleText;
    private RoundedImageView avatarImage;
    private TextView nicknameText;
    private TextView topicText;

    public NewsItemViewOfSpecialSubjcet(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated with no parent, so its root layout params are dropped; the
        // addView call then makes it fill this LinearLayout.
        View root = LayoutInflater.from(context).inflate(R.layout.news_item_of_special_subject, null);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initViews();
    }

    private void initViews() {
        findViews();
    }

    private void findViews() {
        coverImage = (ImageView) findViewById(R.id.iv_post_cover);
        titleText = (TextView) findViewById(R.id.tv_post_title);
        avatarImage = (RoundedImageView) findViewById(R.id.riv_avator);
        nicknameText = (TextView) findViewById(R.id.tv_user_nickname);
        topicText = (TextView) findViewById(R.id.tv_topic);
    }

    /**
     * The click listener reads this field when the tap happens, so rebinding a recycled row makes
     * a tap open the newly bound item.
     */
    LZNews news;

    public void bindNews(LZNews news) {
        this.news = news;
        // The same placeholder drawable is passed for all three image arguments.
        ImageCacheManager.getInstance().displayImage(news.getImageUrl(), coverImage, R.drawable.topic_no_cover, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
        // With no user, the avatar and nickname are left untouched and keep whatever they showed
        // before.
        if (null != news.getUser()) {
            ImageCacheManager.getInstance().displayImage(news.getUser().getAvatarUrl(), avatarImage, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
            nicknameText.setText(news.getUser().getNickName() == null ? "" : news.getUser().getNickName());
        }

        if (null != news.getTopic()) {
            topicText.setText(news.getTopic().getTitle() == null ? "" : news.getTopic().getTitle());
        }

        // Null or empty text clears the title. A missing topic does not clear topicText in the
        // same way.
        if(!TextUtils.isEmpty(news.getText())){
            titleText.setText(news.getText());
        }else{
            titleText.setText("");
        }

        // A new listener is set on each bind and replaces the one from the previous bind.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startToNewsDetailActivity(context, NewsItemViewOfSpecialSubjcet.this.news.getId(), false);
            }
        });
    }
}
