/*
 * Shows one numbered topic row. The constructor inflates the row layout and looks up its child
 * views, and setTopic later fills them from a topic and its list position. The topic passed to
 * setTopic is kept in a field that the click listener reads, so tapping the row opens the detail
 * screen of whichever topic was bound last. Before any setTopic call, a tap does nothing.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.LZTopic;
import com.melrerex.base.define.Define;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.erciyuan.R;

public class SocialTopicItemView extends LinearLayout{

    private Context context;
    /**
     * Rounded gray background, built once in initViews and used only behind the friend-count
     * label.
     */
    private GradientDrawable shape;
    
    // 总布局
    private SingleTopicView singleTopicView;
    private TextView titleTextView;
    private TextView topicDescriptionTextView;
    private TextView friendFollowCountTextView;
    private TextView numberTextView;
    
    /**
     * Set by setTopic and read by onClickListener at tap time; null until the first bind.
     */
    private LZTopic topic;
    
    public OnClickListener onClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (topic == null) {
                return;
            }
            // Passes only the topic id, with false and an empty string as the remaining arguments.
            TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, topic.getId(), false, "");
        }
    };

    public SocialTopicItemView(Context context) {
        super(context);
        this.context = context;
        
        // The layout is inflated without a parent and then added as the only child, filling the
        // width and wrapping its height.
        View rootView = LayoutInflater.from(context).inflate(R.layout.social_topic_item_view, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        shape = new GradientDrawable();
        shape.setColor(getResources().getColor(R.color.gray_area));
        // Corner radius is 20 scaled by the screen density, for example 60 px at density 3.
        shape.setCornerRadius(20 * Define.DENSITY);
        
        singleTopicView = (SingleTopicView) findViewById(R.id.single_topic_view);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        topicDescriptionTextView = (TextView) findViewById(R.id.tv_topic_description);
        friendFollowCountTextView = (TextView) findViewById(R.id.tv_friend_follow_count);
        numberTextView = (TextView) findViewById(R.id.tv_number);
        
        friendFollowCountTextView.setBackgroundDrawable(shape);
        
        setOnClickListener(onClickListener);
    }
    
    /**
     * topic must not be null, since its getters are called directly; position is zero-based.
     */
    public void setTopic(LZTopic topic, int position) {
        this.topic = topic;
        
        singleTopicView.setTopic(topic);
        
        titleTextView.setText(topic.getTitle() == null ? "" : topic.getTitle());
        
        // An empty or null description hides the label with GONE so it takes no space, and the
        // text is cleared so a reused row shows nothing stale.
        if (!TextUtils.isEmpty(topic.getDescription())) {
            topicDescriptionTextView.setText(topic.getDescription());
            topicDescriptionTextView.setVisibility(View.VISIBLE);
        } else {
            topicDescriptionTextView.setText("");
            topicDescriptionTextView.setVisibility(View.GONE);
        }
        
        if (!TextUtils.isEmpty(topic.getFriendFollowCount())) {
            // The count string is followed by a fixed suffix; the label is hidden and cleared when
            // the count is empty or null.
            friendFollowCountTextView.setText(topic.getFriendFollowCount() + "位通讯录好友已加入");
            friendFollowCountTextView.setVisibility(View.VISIBLE);
        } else {
            friendFollowCountTextView.setText("");
            friendFollowCountTextView.setVisibility(View.GONE);
        }
        
        // Shows a one-based rank, so position 0 displays "1".
        numberTextView.setText(String.valueOf(position + 1));
    }
}
