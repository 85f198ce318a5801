/*
 * Opens info cards for a user, a topic or a group chat by casting the given Context to an Activity
 * and passing it to the card code. Callers must pass an Activity, or the cast throws
 * ClassCastException.
 */
package com.melrerex.util;

import android.app.Activity;
import android.content.Context;

import com.melrerex.base.infoCard.GroupChatInfoCardHelper;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.infoCard.TopicInfoCardHelper;
import com.melrerex.model.LZTopic;

public class InfoCardOpenHelper {
	public static void openUserCard(Context context, final long uid) {
		Activity activity =(Activity)context;
		InfoCardManager.openUserCard(activity, uid);
	}
	public static void openTopicCard(Context context, final LZTopic topic){
		Activity activity =(Activity)context;
		// A new helper is built on every call.
		TopicInfoCardHelper topicCardHelper = new TopicInfoCardHelper(activity);
		topicCardHelper.showTopicInfoCard(topic);
	}
	
	public static void openGroupChatCard(Context context, final long gid){
		Activity activity =(Activity)context;
		GroupChatInfoCardHelper groupChatCardHelper = new GroupChatInfoCardHelper(activity);
		groupChatCardHelper.showGroupChatInfoCard(gid);
	}
}
