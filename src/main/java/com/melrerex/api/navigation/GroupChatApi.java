/*
 * Static helpers that start the screens reached from topics, their members and group chats, posts,
 * pictures, search and web pages, plus one broadcast that asks group chat lists to refresh. Most
 * methods pass their arguments straight to a single ActivityLauncher call. Many others are second
 * names that call another method here with the same values, so a change to the target reaches
 * every name that calls it. Two methods build the Intent themselves: the schedule location screen
 * is named by a class string, and syncGroupChats sends an implicit broadcast. The class keeps no
 * state, so calls can come in any order.
 */
package com.melrerex.api.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.bean.LZUser;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;

import java.util.List;

/**
 * Opens the screens around topics, their members and group chats, posts, pictures and pages.
 * Each method hands on to ActivityLauncher, which starts the screen with the extras it reads.
 */
public class GroupChatApi {

    /** The broadcast that makes the lists of group chats load again. */
    public static final String ACTION_RELOAD_GROUP_CHATS = "reloadGroupChatsAction";

    /**
     * Only static methods are offered; the private constructor stops instances from being made
     * outside the class.
     */
    private GroupChatApi() {
    }

    // ---- topics ----

    public static void openTopic(Context context, long topicId, boolean isNeedSingleTask) {
        // Both openTopic overloads and startTopicDetailActivity end in this call, so the
        // single-task flag a caller gives reaches the topic screen unchanged.
        ActivityLauncher.startToCiyuanTopicDetailActivity(context, topicId, isNeedSingleTask);
    }

    public static void openTopic(Context context, LZTopic topic) {
        // Only the topic's id is passed on, with single task off. A null topic throws
        // NullPointerException at getId before any screen starts.
        openTopic(context, topic.getId(), false);
    }

    /**
     * This is a second name for openTopic(Context, long, boolean) and takes the same three values.
     */
    public static void startTopicDetailActivity(Context context, long topicId, boolean isNeedSingleTask) {
        openTopic(context, topicId, isNeedSingleTask);
    }

    public static void openTopicIntroduction(Context context, LZTopic topic, boolean isNeedReloadMoreDetail) {
        // The whole topic object is handed to the info screen, not just its id as openTopic does.
        ActivityLauncher.startToCiyuanTopicInfoActivity(context, topic, isNeedReloadMoreDetail);
    }

    /** The topic's announcement is edited where its introduction is. */
    public static void openTopicAnnouncement(Context context, LZTopic topic, boolean isOwner) {
        // This makes the same launcher call as openTopicIntroduction, with isOwner in the slot
        // that method fills with isNeedReloadMoreDetail. For example,
        // openTopicIntroduction(context, topic, true) and openTopicAnnouncement(context, topic,
        // true) start the same screen with the same values.
        ActivityLauncher.startToCiyuanTopicInfoActivity(context, topic, isOwner);
    }

    public static void openTopicColorIndex(Context context, LZTopic topic, int type) {
        // The existing topic and the type go to the create-topic screen's launcher.
        ActivityLauncher.startToCreateTopicActivity(context, topic, type);
    }

    public static void openTextEditor(Activity activity, int type, String content, int requestCode) {
        // The edit screen is started for a result, so its answer comes back to the activity's
        // onActivityResult under requestCode. The type and content are passed on unchanged.
        ActivityLauncher.startToEditMyInfoActivityWithResult(activity, type, content, requestCode);
    }

    public static void openTopicMembers(Context context, LZTopic topic, LZGroupChatData groupChat, int type) {
        // openAddMembers makes this same call with the same four arguments, so the two differ only
        // in name.
        ActivityLauncher.startToMemberManagementActivity(context, topic, groupChat, type);
    }

    /**
     * Members to choose from, by the member screen's request code: 10 and 11 add core members (the
     * given ones are left out), 13 removes members from the topic (its result, "removedUsers", is read
     * under 14), any other removes core members.
     */
    public static void openMemberSelect(Activity activity, LZTopic topic, List<LZUser> users, int requestCode) {
        // Tracing the branches: 10 or 11 starts the add screen with the given users and the
        // caller's own code. 12, or any value other than 10, 11 and 13, reaches the edit-or-remove
        // screen with the caller's code.
        if (requestCode == 10 || requestCode == 11) {
            ActivityLauncher.startToAddCoreMemberActivityWithResult(activity, topic, users, requestCode);
        } else if (requestCode == 13) {
            // For 13 the users list goes on as null, and the request code sent is the constant 14,
            // not the caller's 13.
            ActivityLauncher.startToRemoveNormalMemberActivityWithResult(activity, topic, null, 14);
        } else {
            // This launcher takes users before topic, the reverse of the add screen's order, and a
            // fixed 0 sits between the topic and the request code.
            ActivityLauncher.startToCoreMemberEditOrRemoveActivityWithResult(activity, users, topic, 0, requestCode);
        }
    }

    public static void openTopicActivities(Context context, LZTopic topic) {
        // The schedule list gets the whole topic object.
        ActivityLauncher.startToScheduleListActivity(context, topic);
    }

    public static void openTopicSearch(Context context, LZTopic topic) {
        // Searching posts within a topic also gets the whole topic object.
        ActivityLauncher.startToSearchPostInTopicActivity(context, topic);
    }

    public static void openTopicsByCategory(Context context, String title, String key, int type) {
        // The title shown, and the key and type that pick the topics, all pass on unchanged.
        ActivityLauncher.startToCiyuanListTopicByAttributeOrCategoryActivity(context, title, key, type);
    }

    public static void open(Context context, String title, String key, int type) {
        // This open overload is chosen by its (String, String, int) tail. open(Context, boolean)
        // is a separate overload for the category list.
        openTopicsByCategory(context, title, key, type);
    }

    public static void openTopicCategory(Context context, boolean isNeedSwitch) {
        // The flag goes to the overload of the category list launcher that takes it.
        // openCategoryList below uses the overload without it.
        ActivityLauncher.startToTopicCategoryListActivity(context, isNeedSwitch);
    }

    public static void open(Context context, boolean isNeedSwitch) {
        openTopicCategory(context, isNeedSwitch);
    }

    public static void openCategoryList(Context context) {
        ActivityLauncher.startToTopicCategoryListActivity(context);
    }

    public static void openSpecialSubject(Context context, LZSpecialSubject subject, boolean isNeedSingleTask) {
        // The subject object is passed whole, along with the single-task flag.
        ActivityLauncher.startToSpecialSubjcetDetailActivity(context, subject, isNeedSingleTask);
    }

    // ---- posts ----

    public static void openNewsDetail(Context context, long postId, boolean isNeedSingleTask) {
        // All post overloads here end in this call. The two-argument form fixes single task to
        // false, and openNews and startNewsDetailActivity forward all three values.
        ActivityLauncher.startToNewsDetailActivity(context, postId, isNeedSingleTask);
    }

    public static void openNewsDetail(Context context, long postId) {
        openNewsDetail(context, postId, false);
    }

    public static void openNews(Context context, long postId, boolean isNeedSingleTask) {
        openNewsDetail(context, postId, isNeedSingleTask);
    }

    public static void startNewsDetailActivity(Context context, long postId, boolean isNeedSingleTask) {
        openNewsDetail(context, postId, isNeedSingleTask);
    }

    /** The users who joined a schedule (6) or voted (others), by id. */
    public static void startUserListActivity(Context context, long id, int type) {
        // The id and type go to the launcher keyed by schedule id. ActionRouter.routeById makes
        // the same call.
        ActivityLauncher.startToListMyFollowActivityByScheduleId(context, id, type);
    }

    /** Where a schedule post takes place, on a map. */
    public static void startScheduleLocationActivity(Context context, LZNews news) {
        Intent intent = new Intent();
        // The target is named by a class string within the context's own package rather than by a
        // class reference. A renamed or moved screen is therefore not caught at compile time, and
        // startActivity throws ActivityNotFoundException.
        intent.setClassName(context, "com.melrerex.news.SchedulePositionListActivity");
        // The post travels under the key "news", which the map screen has to read under that same
        // key.
        intent.putExtra("news", news);
        context.startActivity(intent);
    }

    public static void startLocationSelectActivity(Activity activity, int searchCenterType, int requestCode) {
        // The location screen is started for a result, so the chosen place returns to the
        // activity's onActivityResult under requestCode.
        ActivityLauncher.startToSelectLocationActivityWithResult(activity, searchCenterType, requestCode);
    }

    // ---- users and chats ----

    public static void openUserPage(Context context, long userId, boolean isNeedSingleTask) {
        ActivityLauncher.startToUserInfoActivity(context, userId);
    }

    public static void openChat(Context context, LZUser user, int type) {
        ActivityLauncher.startToIMActivity(context, user);
    }

    public static void openContact(Context context) {
        // The contact screen's launcher takes only the context.
        ActivityLauncher.startToListTopicByPhoneActivity(context);
    }

    public static void startInviteContactActivity(Context context, LZTopic topic) {
        // The topic is handed to the contact invite screen.
        ActivityLauncher.startToInvitePeopleByContactActivity(context, topic);
    }

    public static void startSelectFriendActivity(Context context, LZTopic topic, int requestCode) {
        ActivityLauncher.startToInvitePeopleJoinCiyuanActivity(context, topic);
    }

    public static void startCreateGroupChat(Context context, LZTopic topic) {
        // The topic is passed to the create group chat screen.
        ActivityLauncher.startToCreateGroupChatActivity(context, topic);
    }

    public static void openAddMembers(Context context, LZTopic topic, LZGroupChatData groupChat, int type) {
        // This is the same launcher call, with the same values, as openTopicMembers.
        ActivityLauncher.startToMemberManagementActivity(context, topic, groupChat, type);
    }

    public static void openMemberList(Context context, List<LZUser> members, LZTopic topic, long groupId) {
        // The member list, topic and group id go on unchanged. ActionRouter.openGroupChatMembers
        // makes the same call.
        ActivityLauncher.startToListGroupChatMemberActivity(context, members, topic, groupId);
    }

    /** Tells the lists of group chats to load again (after leaving or ending one). */
    public static void syncGroupChats(Context context, boolean exit) {
        // The action is the public constant, so a receiver must register an IntentFilter for
        // ACTION_RELOAD_GROUP_CHATS. sendBroadcast reaches each receiver registered for it, not
        // one particular screen.
        Intent intent = new Intent(ACTION_RELOAD_GROUP_CHATS);
        // Receivers read the flag under the key "exit".
        intent.putExtra("exit", exit);
        context.sendBroadcast(intent);
    }

    public static void reloadGroupChats(Context context, boolean reload, boolean exit) {
        // Passing false for reload sends nothing. Passing true is the same as calling
        // syncGroupChats(context, exit).
        if (reload) {
            syncGroupChats(context, exit);
        }
    }

    // ---- pictures ----

    public static void openImage(Context context, String url, int type) {
        // openPicture is a second name for this and passes the same values.
        ActivityLauncher.startToNewsPictureViewActivity(context, url, type);
    }

    public static void openPicture(Context context, String path, int type) {
        openImage(context, path, type);
    }

    /** Picking pictures: the count to pick at most (the crop sizes are the screen's own). */
    public static void startSelectPicture(Activity activity, int maxCount, int aspectX, int aspectY, boolean goToAllPictures,
                                          int requestCode) {
        ActivityLauncher.startToIMAlbumActivityWithResult(activity, maxCount, goToAllPictures, requestCode);
    }

    // ---- search and pages ----

    public static void openSearch(Context context) {
        // startSearch is a second name for this.
        ActivityLauncher.startToExploreSearchTwoPointZeroActivity(context);
    }

    public static void startSearch(Context context) {
        openSearch(context);
    }

    public static void openSearchMore(Context context, String query, int type) {
        // The query and type go on unchanged to the search type screen.
        ActivityLauncher.startToNewsSearchTypeActivity(context, query, type);
    }

    public static void openUrl(Context context, String url, boolean isShowMore, boolean isNeedSingleTask) {
        // openWebPage and openLink pass the same four values here, so all three names start the
        // same page.
        ActivityLauncher.startToSimpleWebviewActivity(context, url, isShowMore, isNeedSingleTask);
    }

    public static void openWebPage(Context context, String url, boolean isShowMore, boolean isNeedSingleTask) {
        openUrl(context, url, isShowMore, isNeedSingleTask);
    }

    public static void openLink(Context context, String url, boolean isShowMore, boolean isNeedSingleTask) {
        openUrl(context, url, isShowMore, isNeedSingleTask);
    }

    /** The sign-in screen, for the login type asked (e.g. 1002 phone, 1003 third party). */
    public static void launch(Context context, int wantLoginType) {
        // Fixed false values fill the launcher's second and fourth slots, so only the login type
        // varies from caller to caller.
        ActivityLauncher.startToLoginAndRegisterActivity(context, false, wantLoginType, false);
    }
}
