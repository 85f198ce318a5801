/*
 * Shows a preview of a shared post: its image, its text stripped of markup and line breaks, and a
 * topic-and-time line. The constructor inflates the layout and looks up its views, so setNews can
 * be called right after construction. A null post blanks both text fields and shows the no-cover
 * image.
 */
package com.melrerex.base.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.LZNews;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.erciyuan.R;

/**
 * 描述：分享帖的视图类
 * <p>
 */
public class ShareNewsContentView extends LinearLayout {

    private ImageView postImageView;
    private TextView contentTextView;
    private TextView topicNameAndTimeTextView;

    public ShareNewsContentView(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_in_ciyuan_news_view, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, layoutParams);
        init();
    }

    private void init () {
        initViews();
    }

    private void initViews() {
        this.postImageView = (ImageView) findViewById(R.id.iv_post);
        this.contentTextView = (TextView) findViewById(R.id.tv_content);
        this.topicNameAndTimeTextView = (TextView) findViewById(R.id.tv_topic_name_and_time);
    }

    public void setNews(LZNews news) {
        if (news == null) {
            ImageCacheManager.getInstance().getImage("", this.postImageView, R.drawable.topic_no_cover, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
            this.contentTextView.setText("");
            this.topicNameAndTimeTextView.setText("");
        } else {
            ImageCacheManager.getInstance().getImage(news.getImageUrl(), this.postImageView, R.drawable.topic_no_cover, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
            String removeStickText = StringUtil.removeStickMarkText(news.getText());
            // After StringUtil removes stick marks, the regex drops each shortest <...> tag and
            // each newline; "<b>Hi</b>\nthere" becomes "Hithere".
            this.contentTextView.setText(removeStickText.replaceAll("\\<.*?>|\\n",""));

            // StringUtil combines the topic name and creation time into one line.
            this.topicNameAndTimeTextView.setText(StringUtil.getTopicAndTimeString(news.getTopic(), news.getCreatedAt()));
        }
    }

}
