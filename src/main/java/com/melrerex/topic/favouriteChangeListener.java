package com.melrerex.topic;

import android.widget.CompoundButton;

import com.melrerex.manager.TopicManager;

/**
 * The favourite switch of CiyuanTopicEditActivity: adds the topic to the user's favourite topics
 * or takes it out, on the server and in the shown topic.
 */
class favouriteChangeListener implements CompoundButton.OnCheckedChangeListener {
	final CiyuanTopicEditActivity activity;

	favouriteChangeListener(CiyuanTopicEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (activity.topic == null) {
			return;
		}
		String tid = String.valueOf(activity.topic.getId());
		if (isChecked) {
			TopicManager.getInstance().addFavoriteTopic(tid);
		} else {
			TopicManager.getInstance().removeFavoriteTopic(tid);
		}
		activity.topic.setMyFavorite(isChecked);
	}
}
