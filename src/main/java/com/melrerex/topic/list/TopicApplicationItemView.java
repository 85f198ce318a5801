/*
 * Renders one request to join a topic: the applicant's nickname, gender icon and avatar, plus text
 * built from the topic title and the request's description. setTopicApplication stores the request
 * and topic in fields that the agree and reject click handlers read later. Each handler checks
 * that data, notifies the registered callback that work has started, then sends the matching
 * TopicManager request. Both requests report back through one shared FollowApplyCallback, which
 * forwards success to the registered ConfirmOrRejectTopicApplicationCallback or shows a toast on
 * failure.
 */
package com.melrerex.topic.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.base.log.DebugLogger;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicApplication;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;

public class TopicApplicationItemView extends LinearLayout {
	private Context context;
	private LZTopic topic;
	private LZTopicApplication topicApplication;
	/**
	 * Optional. When it is null, both clicks still send their requests, but nobody is told about
	 * the start or the success.
	 */
	private ConfirmOrRejectTopicApplicationCallback confirmOrRejectTopicApplicationCallback;
	private RoundedImageView avatarImageView;
	private TextView nikenameTextView;
	private ImageView sexImageView;
	private TextView applyTipsTextView;
	private TextView contenTextView;
	private LinearLayout wholeLinearLayout;
	private LinearLayout rejectLinearLayout;
	private LinearLayout agreeLinearLayout;
	private TextView agreeTextView;
	
	public TopicApplicationItemView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.topic_application_item_view, null);
		LayoutParams parames = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, parames);
		init();
	}

	private void init() {
		initViews();
	}
	
	private void initViews() {
		agreeTextView = (TextView) findViewById(R.id.tv_agree);
		contenTextView = (TextView) findViewById(R.id.tv_content);
		nikenameTextView = (TextView) findViewById(R.id.tv_nikename);
		applyTipsTextView = (TextView) findViewById(R.id.tv_apply_tips);
		sexImageView = (ImageView) findViewById(R.id.iv_sex);
		avatarImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
		wholeLinearLayout = (LinearLayout) findViewById(R.id.ll_whole);
		rejectLinearLayout = (LinearLayout) findViewById(R.id.ll_reject);
		agreeLinearLayout = (LinearLayout) findViewById(R.id.ll_agree);
		
		agreeLinearLayout.setOnClickListener(agreeClickListener);
		rejectLinearLayout.setOnClickListener(rejectClickListener);
	}
	
	/**
	 * Returns true only when the avatar view was not found. The constructor always runs initViews
	 * first, so this is true only if the inflated layout has no riv_avatar.
	 */
	private boolean checkIsNotInit() {
		if (avatarImageView == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Both fields are stored before the init check, so the click handlers act on the newest
	 * request even when rendering is skipped. newTopicApplication must be non-null, because only
	 * OutOfMemoryError is caught below.
	 */
	public void setTopicApplication(LZTopicApplication newTopicApplication, LZTopic newTopic) {
		this.topicApplication = newTopicApplication;
		this.topic = newTopic;
		
		try {
			if (checkIsNotInit()) {
				return;
			}
			if (newTopicApplication.getUser() != null) {
				nikenameTextView.setText(newTopicApplication.getUser().getNickName());
				
				if (newTopicApplication.getUser().getGender() != null) {
					// Only the exact value "male" gets the male icon. Any other non-null value,
					// including an empty string, gets the female icon. A null gender uses
					// INVISIBLE, so the icon's space is kept.
					if (newTopicApplication.getUser().getGender().equals("male")) {
						sexImageView.setImageResource(R.drawable.ic_gender_male);
					} else {
						sexImageView.setImageResource(R.drawable.ic_gender_female);
					}
					sexImageView.setVisibility(VISIBLE);
				} else {
					sexImageView.setVisibility(INVISIBLE);
				}
			}
			// A null topic, title or description each becomes an empty string. With title "Cats"
			// and description "hi", the text reads as the fixed prefix, then "[Cats]", then the
			// fixed separator and "hi".
			String contentString = String.format("申请加入[%1$s]。%2$s", 
							newTopic == null || newTopic.getTitle() == null ? "" : newTopic.getTitle(), 
							newTopicApplication.getDescription() == null ? "" : newTopicApplication.getDescription());
			contenTextView.setText(contentString);
			
			String topicName = "";
			if (newTopic != null && newTopic.getTitle() != null) {
				topicName = newTopic.getTitle();
			}
			applyTipsTextView.setText(String.format("申请加入[%1$s]的理由", topicName));
			
			if (newTopicApplication.getUser() != null) {
				// The same default drawable is passed for every fallback image slot. When there is
				// no user, that drawable is set directly.
				ImageLoader.getInstance().display(newTopicApplication.getUser().getAvatarUrl(), avatarImageView, R.drawable.default_250, R.drawable.default_250, R.drawable.default_250);
			} else {
				avatarImageView.setImageResource(R.drawable.default_250);
			}
			
			
		} catch(OutOfMemoryError e) {
			// Low on memory: ask fragments to release resources
			Intent intent = new Intent();
			// Anything after the failing step is skipped, so part of the row may still show the
			// data it had before.
			intent.setAction("clearFragment");
			context.sendBroadcast(intent);
			System.gc();
		}
	}
	
	public ConfirmOrRejectTopicApplicationCallback getConfirmTopicApplicationCallback() {
		return confirmOrRejectTopicApplicationCallback;
	}

	public void setConfirmOrRejectTopicApplicationCallback(ConfirmOrRejectTopicApplicationCallback confirmTopicApplicationCallback) {
		this.confirmOrRejectTopicApplicationCallback = confirmTopicApplicationCallback;
	}

	
	private View.OnClickListener agreeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Without a topic there is no id to send, so the user gets a toast and no request is
			// made.
			if (topic == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_topic);
				return;
			}
			
			// A missing request or applicant is only written to the debug log. Neither the start
			// callback nor the request runs, so the user sees no response.
			if (topicApplication == null) {
				DebugLogger.getInstance().log("topicApplication为空");
			} else if (topicApplication.getUser() == null) {
				DebugLogger.getInstance().log("user信息缺失");
			} else {
				if (confirmOrRejectTopicApplicationCallback != null) {
					// The start notice fires before the request is sent. Failures that come later
					// only produce a toast; no matching end notice is sent to this callback.
					confirmOrRejectTopicApplicationCallback.onConfrimOrRejectStart();
				}
				TopicManager.getInstance().agreeFollowApply(String.valueOf(topic.getId()), String.valueOf(topicApplication.getUser().getId()), operationIsSuccessCallback);
			}
		}
	};
	
	private View.OnClickListener rejectClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (topic == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_topic);
				return;
			}
			
			if (topicApplication == null) {
				DebugLogger.getInstance().log("topicApplication为空");
			} else if (topicApplication.getUser() == null) {
				DebugLogger.getInstance().log("user信息缺失");
			} else {
				if (confirmOrRejectTopicApplicationCallback != null) {
					confirmOrRejectTopicApplicationCallback.onConfrimOrRejectStart();
				}
				// Same checks and order as agree; only the TopicManager call differs.
				TopicManager.getInstance().rejectFollowApply(String.valueOf(topic.getId()), String.valueOf(topicApplication.getUser().getId()), operationIsSuccessCallback);
			}
		}
	};
	
	/**
	 * Shared by agree and reject. On success it reports the topic and application fields as they
	 * are when the response arrives, not when the click happened.
	 */
	private TopicManager.FollowApplyCallback operationIsSuccessCallback = new TopicManager.FollowApplyCallback() {

		@Override
		public void onResponse(boolean isSuccess) {
			if (isSuccess) {
				if (confirmOrRejectTopicApplicationCallback != null) {
					confirmOrRejectTopicApplicationCallback.onConfrimOrRejectSuccess(topic, topicApplication);
				}
			} else {
				UIHelper.ToastBadMessage(R.string.toast_action_failed);
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			// Shows only the first reported error, so the error list is expected to have at least
			// one entry.
			UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
		}
	};
	
	
	/**
	 * onConfrimOrRejectStart runs just before a request is sent. onConfrimOrRejectSuccess runs
	 * only when the server reports success.
	 */
	public interface ConfirmOrRejectTopicApplicationCallback {
		public void onConfrimOrRejectStart();
		public void onConfrimOrRejectSuccess(LZTopic topic, LZTopicApplication topicApplication);
	}
}
