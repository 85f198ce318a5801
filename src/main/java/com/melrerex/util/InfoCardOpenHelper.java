package com.melrerex.util;

import android.app.Activity;
import android.content.Context;

import com.melrerex.helper.GroupChatCardHelper;
import com.melrerex.helper.TopicCardHelper;
import com.melrerex.helper.UserCardHelper;
import com.melrerex.model.LZTopic;

/**
 * Each method casts context to Activity, so a non-Activity context throws ClassCastException.
 */
public class InfoCardOpenHelper {
	public static void openUserCard(Context context, final long uid) {
		Activity activity =(Activity)context;
		UserCardHelper userCardHelper = new UserCardHelper(activity);
		userCardHelper.show(uid);
	}
	public static void openTopicCard(Context context, final LZTopic topic){
		Activity activity =(Activity)context;
		TopicCardHelper topicCardHelper = new TopicCardHelper(activity);
		topicCardHelper.show(topic);
	}
	
	public static void openGroupChatCard(Context context, final long gid){
		Activity activity =(Activity)context;
		GroupChatCardHelper groupChatCardHelper = new GroupChatCardHelper(activity);
		groupChatCardHelper.show(gid);
	}
}
