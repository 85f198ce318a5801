/*
 * Binds one row of a personal list to a topic, showing a topic badge, title, description, member
 * count and manager name. A tap opens the topic detail screen. setActivity stores the topic in a
 * field that the click listener reads, and setEmptyView clears every line when the activity
 * carries no topic.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.erciyuan.R;

/**
 * @Description 个人天圈
 */
public class SingleMyGroupTopicItemView extends LinearLayout {
    private SingleTopicView singleTopicView;
    private TextView topicTitleTextView;
    private TextView topicDescriptionTextView;
    private TextView memberCountTextView;
    private TextView managerTextView;
    private View dividerView;

    /**
     * Topic bound by setActivity; null makes a tap do nothing.
     */
    private LZTopic topic;

    private Context context;

    public SingleMyGroupTopicItemView(Context context) {
        super(context);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.single_my_group_topic_item_view, null));
        initViews();
    }

    private void initViews() {
        singleTopicView = (SingleTopicView) findViewById(R.id.single_topic_view);
        topicTitleTextView = (TextView) findViewById(R.id.tv_topic_title);
        topicDescriptionTextView = (TextView) findViewById(R.id.tv_topic_description);
        memberCountTextView = (TextView) findViewById(R.id.tv_member_count);
        managerTextView = (TextView) findViewById(R.id.tv_manager);
        dividerView = findViewById(R.id.v_divider);
    }

    /**
     * Only types 4 and 7 are handled; for any other type the row keeps its earlier content and
     * listener. activity must be non-null.
     */
    public void setActivity(LZActivity activity, int activityType, boolean isMyselfPage) {
        switch (activityType) {
            case 4:
            case 7:
                if (activity.getTopic() != null) {
                    topic = activity.getTopic();
                    // On the own-profile page the badge gets null and shows its gray empty state,
                    // while the text lines still show the topic.
                    if (isMyselfPage) {
                        singleTopicView.setTopic(null);
                    } else {
                        singleTopicView.setTopic(topic);
                    }
                    topicTitleTextView.setText(topic.getTitle() == null ? "" : topic.getTitle());
                    topicDescriptionTextView.setText(topic.getDescription() == null ? "" : topic.getDescription());
                    // Count followed by a fixed suffix, so 12 gives "12成员".
                    memberCountTextView.setText(topic.getFollowersCount() + "成员");
                    String managerNickName = "";
                    if (topic.getManager() != null && topic.getManager().getNickName() != null) {
                        managerNickName = topic.getManager().getNickName();
                    }
                    // The label prefix is always written, so a missing manager or nickname leaves
                    // only the prefix and a space.
                    managerTextView.setText("领主 " + managerNickName);
                } else {
                    topic = null;
                    setEmptyView();
                }
                // Attached even to an empty row; the listener's null check turns that tap into a
                // no-op.
                setOnClickListener(openTopicClickListener);
                break;
        }

    }

    private void setEmptyView() {
        singleTopicView.setTopic(null);
        topicTitleTextView.setText("");
        topicDescriptionTextView.setText("");
        memberCountTextView.setText("");
        managerTextView.setText("");
    }

    private View.OnClickListener openTopicClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (topic == null) {
                return;
            }
            // Opens the detail screen by topic id with the flag false.
            ActivityLauncher.startToCiyuanTopicDetailActivity(context, topic.getId(), false);
        }
    };

    public void setDividerVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }

    public void setUnSupport() {
    }
}
