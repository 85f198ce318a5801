/*
 * Static entry points for opening info cards. A user card starts the user info activity, while
 * topic and group chat cards each get a new helper and popup on every call. The card methods cast
 * the context to Activity, so they need an Activity context. The four later methods only delegate
 * to these.
 */
package com.melrerex.base.infoCard;

import android.app.Activity;
import android.content.Context;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZTopic;

public class InfoCardManager {

    public static void openUserCard(Context context, long userId) {
        ActivityLauncher.startToUserInfoActivity(context, userId);
    }

    public static void openTopicCard(Context context, LZTopic topic) {
        new TopicInfoCardHelper((Activity) context).showTopicInfoCard(topic);
    }

    public static void openGroupChatCard(Context context, long groupChatId) {
        new GroupChatInfoCardHelper((Activity) context).showGroupChatInfoCard(groupChatId);
    }

    // The names other screens call these by.

    public static void launch(Context context, long userId) {
        openUserCard(context, userId);
    }

    public static void startUserInfo(Context context, long userId) {
        openUserCard(context, userId);
    }

    public static void showTopicCard(Context context, LZTopic topic) {
        openTopicCard(context, topic);
    }

    public static void startGroupChatDetailActivity(Context context, long groupChatId) {
        openGroupChatCard(context, groupChatId);
    }
}
