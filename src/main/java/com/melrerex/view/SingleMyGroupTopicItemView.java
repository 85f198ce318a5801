/*
 * Fills a topic row (topic picture view, title, description, member count, manager name and
 * divider) from an activity entry of type 4 or 7. A click opens the topic detail screen. The topic
 * field holds what setActivity last showed, and the click listener reads it at click time, doing
 * nothing when it is null. setEmptyView clears every view when the entry carries no topic.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.topic.detail.SingleTopicView;

public class SingleMyGroupTopicItemView extends LinearLayout {

	private LZTopic topic;

	private Context context;

	private SingleTopicView singleTopicView;
	private TextView topicTitleTextView;
	private TextView topicDescriptionTextView;
	private TextView memberCountTextView;
	private TextView managerTextView;
	
	private View dividerView;
	
	public SingleMyGroupTopicItemView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.single_my_group_topic_item_view, null);
		addView(view);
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
	 * 关注话题
	 * 
	 * @param activity
	 */
	public void setActivity(LZActivity activity, int type, boolean isBlank) {
		// Any type other than 4 or 7 leaves the row and its listener untouched.
		switch (type) {
		case 4:
		case 7:
			
			if (activity.getTopic() != null) {
				topic = activity.getTopic();
				// With isBlank set, the topic view gets null instead of the topic, while the texts
				// below are still filled from it.
				if (isBlank) {
					singleTopicView.setTopic(null);
				} else {
					singleTopicView.setTopic(topic);
				}
				
				topicTitleTextView.setText(topic.getTitle() == null ? "" : topic.getTitle());
				topicDescriptionTextView.setText(topic.getDescription() == null ? "" : topic.getDescription());
				// The count is followed by the suffix 成员; for example, a count of 12 shows as
				// 12成员.
				memberCountTextView.setText(topic.getFollowersCount() + "成员");
				
				String managerName = "";
				// A missing manager or nickname leaves the label as the prefix 领主 and a space
				// alone.
				if (topic.getManager() == null || topic.getManager().getNickName() == null) {
					managerName = "";
				}else {
					managerName = topic.getManager().getNickName();
				}
				managerTextView.setText("领主 " + managerName);
				
			}else {
				topic = null;
				setEmptyView();
			}
			// Registered in both branches; with topic null, a click is silently ignored, and no
			// toast is shown.
			setOnClickListener(openTopicClickListener);
			
			break;
		default:
			break;
		}
	}

    private OnClickListener openTopicClickListener = new OnClickListener() {
        @Override
		public void onClick(View v) {
        	if (topic != null) {
        		ActivityLauncher.startToCiyuanTopicDetailActivity(context, topic.getId(),false);
        	}
        }
    };
    
    private void setEmptyView() {
    	singleTopicView.setTopic(null);
		topicTitleTextView.setText("");
		topicDescriptionTextView.setText("");
		memberCountTextView.setText("");
		managerTextView.setText("");
	}
    
	public void setUnSupport() {
	}

	public void setDividerVisibility(int visibility) {
		dividerView.setVisibility(visibility);
	}
	
}
