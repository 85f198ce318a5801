/*
 * Renders one followed-topic row with a title, follower and post counts and a follow toggle, and
 * opens the topic detail screen when the row is tapped. setTopic must be called before any click,
 * because both click handlers read the stored topic. The toggle calls TopicManager to follow or
 * unfollow depending on the topic's current state. It then updates the topic object and the button
 * from the boolean result, changing the follower count only on success.
 */
package com.melrerex.user;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.topic.CiyuanTopicDetailActivity;

public class UserFollowTopicItemView extends LinearLayout {

	private Context context;

	private TextView topicTitleTextView;
	private TextView followersCountTextView;
	private TextView postsCountTextView;
	private TextView followTextView;
	private LZTopic lzTopic;

	public UserFollowTopicItemView(Context context) {
		super(context);

		this.context = context;

		// The inflated layout is added as the only child, so findViewById in initViews searches
		// it.
		this.addView(LayoutInflater.from(context).inflate(R.layout.user_follow_item, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		inits();
	}

	private void inits() {
		initViews();
	}

	private void initViews() {
		topicTitleTextView = (TextView) findViewById(R.id.tv_topic_title);
		followersCountTextView = (TextView) findViewById(R.id.tv_followers_count);
		postsCountTextView = (TextView) findViewById(R.id.tv_posts_count);
		followTextView = (TextView) findViewById(R.id.tv_follow);
	}

	public void setTopic(LZTopic topic) {
		this.lzTopic = topic;

		topicTitleTextView.setText(topic.getTitle());
		followersCountTextView.setText("入驻:" + topic.getFollowersCount());
		postsCountTextView.setText("发布:" + topic.getPostsCount());

		// The label and background both follow the followed flag: a followed topic uses the
		// unfollow shape, otherwise the follow shape is used.
		followTextView.setText(topic.isFollowed() ? "已入驻" : "+入驻");
		followTextView.setTextColor(getResources().getColor(R.color.white));
		followTextView.setBackgroundResource(lzTopic.isFollowed() ? R.drawable.unfollow_button_shape : R.drawable.follow_button_shape);

		// The toggle is set invisible here, although its text, colours and click handler are still
		// set up.
		followTextView.setVisibility(View.INVISIBLE);

		followTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lzTopic.isFollowed()) {
					TopicManager.getInstance().unfollowTopic(lzTopic.getId(), new BaseManager.OperationCallback() {

						@Override
						public void onResponse(boolean result) {
							// A true result means the unfollow succeeded, so followed becomes
							// false; a false result leaves it true.
							lzTopic.setFollowed(!result);
							followTextView.setText(lzTopic.isFollowed() ? "已入驻" : "+入驻");
							followTextView.setBackgroundResource(lzTopic.isFollowed() ? R.drawable.unfollow_button_shape
									: R.drawable.follow_button_shape);

							// The count drops only on success, e.g. 10 followers become 9.
							if (result) {
								int followConut = lzTopic.getFollowersCount();
								followConut--;

								lzTopic.setFollowersCount(followConut);
								followersCountTextView.setText("入驻:" + lzTopic.getFollowersCount());
							}
						}

						@Override
						public void onErrorResponse(ErrorData errorData) {
							// On a request error the topic state and labels stay as they were;
							// only a toast is shown.
							Toast.makeText(context, getResources().getString(R.string.operation_fail), Toast.LENGTH_LONG).show();
						}
					});
				} else {
					TopicManager.getInstance().followTopic(lzTopic.getId(), new BaseManager.OperationCallback() {

						@Override
						public void onResponse(boolean result) {
							// Followed mirrors the result, and a successful follow raises the
							// count, e.g. from 10 to 11.
							lzTopic.setFollowed(result);
							followTextView.setText(lzTopic.isFollowed() ? "已入驻" : "+入驻");
							followTextView.setBackgroundResource(lzTopic.isFollowed() ? R.drawable.unfollow_button_shape
									: R.drawable.follow_button_shape);

							if (result) {
								int followConut = lzTopic.getFollowersCount();
								followConut++;

								lzTopic.setFollowersCount(followConut);
								followersCountTextView.setText("入驻:" + lzTopic.getFollowersCount());
							}
						}

						@Override
						public void onErrorResponse(ErrorData errorData) {
							Toast.makeText(context, getResources().getString(R.string.operation_fail), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CiyuanTopicDetailActivity.class);
				// The detail screen receives the topic id under the "tid" extra.
				intent.putExtra("tid", lzTopic.getId());
				context.startActivity(intent);
			}
		});
	}

}
