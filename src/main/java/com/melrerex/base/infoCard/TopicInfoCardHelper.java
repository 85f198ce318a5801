/*
 * Owns one lazily created TopicInfoCard per helper and turns its callbacks into navigation.
 * showTopicInfoCard stores the topic and rebinds the card before showing it, so the callbacks act
 * on the topic last shown. Sharing and settings close the card through dismissWithOutAnima and
 * open another screen, while applying closes it through hideTopicInfoCard and first loads the
 * logged-in user.
 */
package com.melrerex.base.infoCard;

import android.app.Activity;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.github.basepopup.BasePopupWindow;
import com.melrerex.manager.UserManager;

/**
 * 
 *  话题信息卡片的显示与隐藏
 *
 */
public class TopicInfoCardHelper {

	private TopicInfoCard topicInfoCard;
	// 弹窗是否已关闭
	private boolean isDismiss = false;
	private Activity context;
	private LZTopic topic = null;
	
	public TopicInfoCardHelper(Activity activity) {
		this.context = activity;
	}
	
	/**
	 * 展示popupwindow
	 */
	public void showTopicInfoCard(LZTopic topic) {
		// The card and its listeners are created once and reused for later topics.
		if (topicInfoCard == null) {
			topicInfoCard = new TopicInfoCard(context);
			topicInfoCard.setTopicInfoCardListener(topicInfoCardListener);
			topicInfoCard.setOnDismissListener(onDismissListener);
		}
		this.topic = topic;
		topicInfoCard.setTopic(topic);
		topicInfoCard.showPopupWindow();
	}
	
	/**
	 * 隐藏
	 */
	public void hideTopicInfoCard() {
		if (topicInfoCard != null && topicInfoCard.isShowing()) {
			topicInfoCard.dismiss();
		}
	}
	
	private TopicInfoCard.TopicInfoCardListener topicInfoCardListener = new TopicInfoCard.TopicInfoCardListener() {
		@Override
		public void onShareTopic() {
			// 卡片消失
			topicInfoCard.dismissWithOutAnima();
			// With a null topic the card still closes but no screen opens.
			if (topic == null) {
				return;
			}
			ActivityLauncher.startToInvitePeopleJoinCiyuanActivity(context, topic);
		}
		
		@Override
		public void onSetting() {
			topicInfoCard.dismissWithOutAnima();
			ActivityLauncher.startToCiyuanTopicEditActivity(context, topic);
		}
		
		@Override
		public void onDismiss() {
			hideTopicInfoCard();
		}

		@Override
		public void onApplyFollowTopic() {
			hideTopicInfoCard();
			// Captured now, so the callback uses this topic even if another is shown before the
			// user loads; a null user or an error opens nothing.
			final LZTopic applyTopic = topic;
			UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {

				@Override
				public void onResponse(LZUser lzUser) {
					if (lzUser == null) {
						return;
					}
					ActivityLauncher.startToApplyToFollowTopicActivity(context, applyTopic, lzUser);
				}

				@Override
				public void onErrorResponse(ErrorData errorData) {
				}
			});
		}
	};

	private BasePopupWindow.OnDismissListener onDismissListener = new BasePopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			isDismiss = true;
		}
	};
}
