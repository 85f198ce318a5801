/*
 * A list row for a topic. setTopic binds the topic's tile, title, optional description, a
 * friend-count badge and a 1-based position number. Tapping anywhere on the row opens the topic's
 * detail through TopicAndNewsPrivacyUtil. The badge's rounded grey background is built once in
 * bindViews and reused.
 */
package com.melrerex.topic;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.topic.detail.SingleTopicView;
import com.melrerex.model.LZTopic;
import com.melrerex.util.TopicAndNewsPrivacyUtil;

public class SocialTopicItemView extends LinearLayout {

    Context context;
    LZTopic topic;
    private SingleTopicView topicView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView friendCountView;
    private TextView numberView;
    private GradientDrawable background;

    /**
     * Reads the topic field when clicked, so a row rebound to another topic opens the new one.
     * Before setTopic has run, a tap does nothing.
     */
    public OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (topic != null) {
                TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context,
                        topic.getId(), false, "");
            }

        }
    };

    public SocialTopicItemView(Context context) {
        super(context);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(
                R.layout.social_topic_item_view,
                null), new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        initialize();
    }

    private void initialize() {
        bindViews();
    }

    private void bindViews() {

        background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.gray_area));
        // The badge's corners are rounded by 20 * Define.DENSITY. At a density of 2 that is 40 px.
        background.setCornerRadius(20 * Define.DENSITY);

        topicView = (SingleTopicView) findViewById(R.id.single_topic_view);
        titleView = (TextView) findViewById(R.id.tv_title);
        descriptionView = (TextView) findViewById(R.id.tv_topic_description);
        friendCountView = (TextView) findViewById(R.id.tv_friend_follow_count);
        numberView = (TextView) findViewById(R.id.tv_number);
        friendCountView.setBackgroundDrawable(background);
        // The click listener is set on the whole row, so a tap anywhere on it counts.
        setOnClickListener(clickListener);
    }

    public void setTopic(LZTopic topic, int position) {
        this.topic = topic;
        // topic must not be null: the tile may accept null, but the title line below dereferences
        // topic.
        topicView.setTopic(topic);
        titleView.setText(topic.getTitle() == null ? "" : topic.getTitle());

        // A null or empty description hides the view completely instead of leaving a blank line.
        if (!TextUtils.isEmpty(topic.getDescription())) {
            descriptionView.setText(topic.getDescription());
            descriptionView.setVisibility(VISIBLE);
        } else {
            descriptionView.setText("");
            descriptionView.setVisibility(GONE);
        }

        // A count of 0 hides the badge.
        if (topic.getFriendFollowCount() > 0) {
            friendCountView.setText(topic.getFriendFollowCount() + "位通讯录好友已加入");
            friendCountView.setVisibility(VISIBLE);
        } else {
            friendCountView.setText("");
            friendCountView.setVisibility(GONE);
        }

        // position is 0-based, so position 0 shows "1".
        numberView.setText(String.valueOf(position + 1));
    }

}
