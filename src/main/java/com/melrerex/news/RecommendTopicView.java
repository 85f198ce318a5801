/*
 * Vertical block listing recommended topics: the constructor inflates the layout, initView links
 * the "all" entry to the hottest-topics list, and setUpData rebuilds one TopicItemView row per
 * topic, with a follow toggle shown.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.topic.TopicItemView;
import com.melrerex.topic.TopicListActivity;

import java.util.List;

/**
 * 推荐的话题
 */
public class RecommendTopicView extends LinearLayout {

	private Context context;
	private LinearLayout topicLinearLayout;

	public RecommendTopicView(Context context) {
		super(context);
		this.context = context;
		// initView must run after this addView, because its findViewById calls search the inflated
		// child.
		addView(LayoutInflater.from(context).inflate(R.layout.recommend_topic_view, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}

	private void initView() {
		topicLinearLayout = (LinearLayout) findViewById(R.id.ll_topics);
		findViewById(R.id.ll_all).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TopicListActivity.class);
				intent.putExtra("type", LZTopic.TopicType.HOTTEST.type);
				context.startActivity(intent);
			}
		});
	}

	public void setUpData(List<LZTopic> data) {
		// A null or empty list returns before removeAllViews, so rows from an earlier call stay on
		// screen.
		if (data == null || data.size() <= 0) {
			return;
		}
		// Clearing first stops repeated calls from stacking duplicate rows.
		topicLinearLayout.removeAllViews();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		for (final LZTopic topic : data) {
			TopicItemView topicItemView = new TopicItemView(context);
			topicItemView.setFollowVisibility(View.VISIBLE);
			topicItemView.setUpData(topic, new TopicItemView.FollowCallback() {

				@Override
				public void followed(boolean isFollowed) {
					// The follow result is written back into the caller's topic object, so the
					// list passed in reflects the new state.
					topic.setFollowed(isFollowed);
				}
			});
			topicLinearLayout.addView(topicItemView, params);
		}

	}
}
