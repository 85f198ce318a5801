/*
 * Shows one topic as a list row with its index image, title, summary and a follow toggle; tapping
 * the row opens TopicDetailActivity. The toggle's selected state mirrors topic.isFollowed(). A
 * click calls TopicManager to follow or unfollow based on that flag, then sets the icon, passes
 * the resulting state to the caller's FollowCallback and, on success, broadcasts
 * "topic_focus_change". This class never writes the topic's followed flag itself; the callback
 * receives the new state instead.
 */
package com.melrerex.topic;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.logger.Logger;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;

public class TopicItemView extends LinearLayout {

	private ImageView coverImageView;
	private TextView titleTextView;
	private TextView descTextView;
	private ImageView followImageView;
	private Context context;

	public TopicItemView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.topic_item_view, null);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}

	private void initView() {
		coverImageView = (ImageView)findViewById(R.id.iv_cover);
		titleTextView = (TextView)findViewById(R.id.tv_title);
		descTextView = (TextView)findViewById(R.id.tv_desc);
		followImageView = (ImageView)findViewById(R.id.iv_follow);
	}
	
	public void setFollowVisibility(int visibility){
		followImageView.setVisibility(visibility);
	}

	public void setUpData(final LZTopic topic, final FollowCallback callback) {
		titleTextView.setText(topic.getTitle());
		descTextView.setText(topic.getSummary());
		// A missing or empty index URL sets the placeholder directly, which also replaces any
		// image the view showed before.
		if (topic.getIndexUrl() != null && !topic.getIndexUrl().equals("")) {
			ImageCacheManager.getInstance().getImage(topic.getIndexUrl(), coverImageView, R.drawable.shijian_img_110, R.drawable.shijian_img_110, R.drawable.shijian_img_110);
		}
		else {
			coverImageView.setImageResource(R.drawable.shijian_img_110);
		}
		followImageView.setSelected(topic.isFollowed());
		followImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is read at click time, so whether the next click follows or unfollows
				// depends on the caller updating the topic through FollowCallback.
				if (topic.isFollowed()) {
					TopicManager.getInstance().unfollowTopic(topic.getId(), new BaseManager.OperationCallback() {
						
						@Override
						public void onResponse(boolean status) {
							// status true means the unfollow succeeded, so the icon is deselected
							// and the callback receives false.
							followImageView.setSelected(!status);
							callback.followed(!status);
							if (status) {
								sendFocusBroadcast(topic);
							}
						}
						
						@Override
						public void onErrorResponse(ErrorData errorData) {
							// Only the first error's message is logged; the icon and the callback
							// are left untouched on error.
							LZError err = errorData.getErrors().get(0);
							Logger.getInstance().debug(err.getMesssage());
						}
					});
					
				}
				else {
					TopicManager.getInstance().followTopic(topic.getId(), new BaseManager.OperationCallback() {
						
						@Override
						public void onResponse(boolean status) {
							// status true means the follow succeeded, selecting the icon and
							// passing true to the callback.
							followImageView.setSelected(status);
							callback.followed(status);
							if (status) {
								sendFocusBroadcast(topic);
							}
						}
						
						@Override
						public void onErrorResponse(ErrorData errorData) {
							LZError err = errorData.getErrors().get(0);
							Logger.getInstance().debug(err.getMesssage());
						}
					});
				}
			}
		});
		
		// Replaced on every bind, so the tap opens the topic bound last.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TopicDetailActivity.class);
				intent.putExtra("topic", topic);
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * Receives the followed state after a follow or unfollow response: true when the topic is now
	 * followed.
	 */
	public interface FollowCallback {
		public void followed(boolean status);
	}

	/**
	 * Uses the same action and extra key as TopicDetailItemView, so a receiver handles changes
	 * from both views alike.
	 */
	private void sendFocusBroadcast(LZTopic topic){
		Intent intent = new Intent();
		intent.setAction("topic_focus_change");
		intent.putExtra("topic", topic);
		context.sendBroadcast(intent);
	}
}
