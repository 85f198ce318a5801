/*
 * Maps a news item's type string to one of four recognised types, with an empty string for
 * anything else.
 */
package com.melrerex.util;

import com.melrerex.model.LZNews;

public class GetNewsResourceTypeUtil {

	public static final String RESOURCE_ITEM_STATUS_TYPE = "0";
	public static final String RESOURCE_ITEM_GROUPCHAT_TYPE = "1";
	public static final String RESOURCE_ITEM_IMAGE_TYPE = "2";
	public static final String RESOURCE_ITEM_VIDEO_TYPE = "3";
	public static final String RESOURCE_ITEM_AUDIO_TYPE = "4";
	public static final String RESOURCE_ITEM_VOTE_TYPE = "5";
	public static final String RESOURCE_ITEM_RESOURCE_TYPE = "6";
	public static final String RESOURCE_ITEM_SCHEDULE_TYPE = "7";
	public static final String RESOURCE_ITEM_TOPIC_TYPE = "8";

	/**
	 * The type is returned unchanged when it is "resource", "group_chat", "voting" or "schedule".
	 * Any other value, including null, gives "": for example, "image" gives "".
	 */
	public static String getNewsResourceType(LZNews news) {
		String result = "";
		// 作为资源
		if (news.getType() != null && news.getType().equals("resource")) {
			result = "resource";
		}
		// 作为群聊
		else if (news.getType() != null
				&& news.getType().equals("group_chat")) {
			 result = "group_chat";
		}
		// 作为投票
		else if (news.getType() != null && news.getType().equals("voting")) {
			 result = "voting";
		}
		// 作为日程
		else if (news.getType() != null && news.getType().equals("schedule")) {
			 result = "schedule";
		}
		return result;
	}
}
