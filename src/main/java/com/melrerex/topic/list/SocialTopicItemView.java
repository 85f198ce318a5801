/*
 * Shows one topic as a list row: a topic preview, a title, an optional description, an optional
 * friend-count badge and a one-based rank number. setTopic fills every field and stores the topic.
 * The click listener later reads that stored topic to open its detail screen, so a row does
 * nothing on click until setTopic has been called.
 */
package com.melrerex.topic.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.topic.detail.SingleTopicView;
import com.melrerex.util.TopicAndNewsPrivacyUtil;

public class SocialTopicItemView extends LinearLayout {
	
	private Context context;
	private SingleTopicView singleTopicView;
	private TextView titleTextView;
	private TextView topicDescriptionTextView;
	private TextView friendFollowCountTextView;
	private TextView numberTextView;
	
	private GradientDrawable shape;
	
	/**
	 * Set by setTopic and read by the click listener. It stays null until the first setTopic call.
	 */
	private LZTopic topic;

	public SocialTopicItemView(Context context) {
		super(context);
		this.context = context;
		// The layout is inflated without a parent and then added with explicit params, so the row
		// spans the full width and wraps its content height.
		View view = LayoutInflater.from(context).inflate(R.layout.social_topic_item_view, null);
		LayoutParams parames = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, parames);
		init();
	}

	private void init() {
		initViews();
	}
	
	private void initViews() {
		// Rounded gray background for the friend-count badge. The radius is 20 scaled by
		// Define.density, so a density of 2 gives a 40-pixel corner radius.
		shape = new GradientDrawable();
		shape.setColor(getResources().getColor(R.color.gray_area));
		shape.setCornerRadius(20 * Define.density);
		
		singleTopicView = (SingleTopicView) findViewById(R.id.single_topic_view);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		topicDescriptionTextView = (TextView) findViewById(R.id.tv_topic_description);
		friendFollowCountTextView = (TextView) findViewById(R.id.tv_friend_follow_count);
		numberTextView = (TextView) findViewById(R.id.tv_number);
		
		friendFollowCountTextView.setBackgroundDrawable(shape);
		
		setOnClickListener(onClickListener);
	}
	
	/**
	 * topic must be non-null, because it is dereferenced straight away. position is zero-based:
	 * position 0 shows "1" and position 4 shows "5".
	 */
	public void setTopic(LZTopic topic, int position) {
		this.topic = topic;
		singleTopicView.setTopic(topic);
		titleTextView.setText(topic.getTitle() == null ? "" : topic.getTitle());
		// An empty or null description hides the line with GONE so it takes no space. The text is
		// also cleared, so a later call with a topic that has no description cannot show the
		// previous topic's text.
		if (!TextUtils.isEmpty(topic.getDescription())) {
			topicDescriptionTextView.setText(topic.getDescription());
			topicDescriptionTextView.setVisibility(View.VISIBLE);
		} else {
			topicDescriptionTextView.setText("");
			topicDescriptionTextView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(topic.getFriendFollowCount())) {
			// The count string is shown as given, followed by a fixed suffix. An empty or null
			// count hides the badge entirely.
			friendFollowCountTextView.setText(topic.getFriendFollowCount() + "位通讯录好友已加入");
			friendFollowCountTextView.setVisibility(View.VISIBLE);
		} else {
			friendFollowCountTextView.setText("");
			friendFollowCountTextView.setVisibility(View.GONE);
		}
		numberTextView.setText(String.valueOf(position + 1));
	}

	public OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (topic != null) {
				// The topic's id is passed with fixed extra arguments of false and an empty
				// string.
				TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, topic.getId(), false, "");
			}
		}
	};
}
