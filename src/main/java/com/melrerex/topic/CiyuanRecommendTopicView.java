/*
 * Shows two recommended topics side by side, each with a preview image, a title, a reason and a
 * follower count. The view stays hidden (GONE) from construction until setRecommendTopic fills
 * both halves and makes it visible. Tapping either half opens CiyuanTopicDetailActivity for that
 * topic, passing the topic id as the "tid" extra.
 */
package com.melrerex.topic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;

/**
 * Shows two recommended topics side by side.
 * 
 */
public class CiyuanRecommendTopicView extends LinearLayout {

    private ImageView leftTopicImageView;
    private ImageView rightTopicImageView;
    private TextView leftTopicTitleTextView;
    private TextView rightTopicTitleTextView;
    private TextView leftReasonTextView;
    private TextView rightReasonTextView;
    private TextView leftFollowersTextView;
    private TextView rightFollowersTextView;
    private LinearLayout leftLinearLayout;
    private LinearLayout rightLinearLayout;
    /**
     * Used by both click listeners to start the topic detail screen.
     */
    private Context context;

    public CiyuanRecommendTopicView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.explorer_recommend_topic_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        leftTopicImageView = (ImageView) findViewById(R.id.iv_topic_left);
        rightTopicImageView = (ImageView) findViewById(R.id.iv_topic_right);

        leftTopicTitleTextView = (TextView) findViewById(R.id.tv_topic_title_left);
        rightTopicTitleTextView = (TextView) findViewById(R.id.tv_topic_title_right);

        leftReasonTextView = (TextView) findViewById(R.id.tv_reason_left);
        rightReasonTextView = (TextView) findViewById(R.id.tv_reason_right);

        leftFollowersTextView = (TextView) findViewById(R.id.tv_followers_left);
        rightFollowersTextView = (TextView) findViewById(R.id.tv_followers_right);

        leftLinearLayout = (LinearLayout) findViewById(R.id.ll_left);
        rightLinearLayout = (LinearLayout) findViewById(R.id.ll_right);

        // Kept GONE so an empty pair of cards never shows before data arrives; setRecommendTopic
        // is the only code shown that reveals it.
        setVisibility(View.GONE);
    }

    /**
     * Both topics must be non-null, since each is read for its image, title, reason and count. The
     * parameters are final so the click listeners can capture them, and each call installs new
     * listeners bound to the new pair.
     */
    public void setRecommendTopic(final LZTopic leftLzTopic, final LZTopic rightLzTopic) {
        // Made visible before the content is filled in; everything in this method runs on the
        // calling thread, so the visible state and the data are set together.
        setVisibility(View.VISIBLE);
        leftLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CiyuanTopicDetailActivity.class);
                intent.putExtra("tid", leftLzTopic.getId());
                context.startActivity(intent);
            }
        });
        rightLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CiyuanTopicDetailActivity.class);
                intent.putExtra("tid", rightLzTopic.getId());
                context.startActivity(intent);

            }
        });
        ImageCacheManager.getInstance().getImage(leftLzTopic.getPreviewImage(), leftTopicImageView,
                R.drawable.comment_postal_bg, R.drawable.comment_postal_bg, R.drawable.comment_postal_bg);
        leftTopicTitleTextView.setText(leftLzTopic.getTitle());
        leftReasonTextView.setText(leftLzTopic.getReason());
        // The follower count is turned into text and followed by a fixed suffix, for example 25
        // followers gives "25" plus the suffix.
        leftFollowersTextView.setText(new StringBuilder(String.valueOf(leftLzTopic.getFollowersCount()))
                .append("入驻").toString());

        // Mirrors the left half exactly, using the right topic and the right-hand views.
        ImageCacheManager.getInstance().getImage(rightLzTopic.getPreviewImage(), rightTopicImageView,
                R.drawable.comment_postal_bg, R.drawable.comment_postal_bg, R.drawable.comment_postal_bg);
        rightTopicTitleTextView.setText(rightLzTopic.getTitle());
        rightReasonTextView.setText(rightLzTopic.getReason());
        rightFollowersTextView.setText(new StringBuilder(String.valueOf(rightLzTopic.getFollowersCount()))
                .append("入驻").toString());
    }
}
