/*
 * Static entry points that start the app's screens: topics and their members, posts, users, group
 * chats, pictures, the camera, search, web pages and a few app-level screens. Most methods make
 * one ActivityLauncher call with their arguments. Many more are second names that call another
 * method of the class, so changing a target changes every name built on it. Four overloads take
 * ids as strings and parse them with Long.parseLong, three methods start a screen by class name
 * with a bare Intent, and openCamera hands off to the system camera. Nothing is stored, so calls
 * need no order.
 */
package com.melrerex.api.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.melrerex.ads.bean.AdPromotion;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.bean.LZUser;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app's screens by what the user asks for (a topic, a post, a page, a search...). Each
 * method hands on to ActivityLauncher, which starts the screen with the extras it reads.
 */
public class ActionRouter {

    /**
     * Only static methods are offered; the private constructor stops instances from being made
     * outside the class.
     */
    private ActionRouter() {
    }

    // ---- topics ----

    public static void openTopic(Context context, long topicId, boolean isNeedSingleTask) {
        // The id-based openTopic overloads, viewTopic, openTopicById and startTopicDetailActivity
        // all end in this call.
        ActivityLauncher.startToCiyuanTopicDetailActivity(context, topicId, isNeedSingleTask);
    }

    /**
     * The three-argument openTopic overloads are told apart by their second parameter: long,
     * String or LZTopic. A bare null literal there matches both String and LZTopic, so the call
     * does not compile until it is cast.
     */
    public static void openTopic(Context context, String topicTitle, boolean needTransitionRight) {
        ActivityLauncher.startToCiyuanTopicDetailActivity(context, topicTitle, needTransitionRight);
    }

    public static void openTopic(Context context, LZTopic topic, boolean isNeedSingleTask) {
        // Only the topic's id goes on. A null topic throws NullPointerException at getId.
        ActivityLauncher.startToCiyuanTopicDetailActivity(context, topic.getId(), isNeedSingleTask);
    }

    public static void openTopic(Context context, LZTopic topic) {
        // With single task off, openTopic(context, topic) becomes openTopic(context, topic,
        // false), which launches by topic.getId().
        openTopic(context, topic, false);
    }

    public static void viewTopic(Context context, long topicId, boolean isNeedSingleTask) {
        openTopic(context, topicId, isNeedSingleTask);
    }

    public static void viewTopic(Context context, String topicId, boolean isNeedSingleTask) {
        // The string is read as an id, not a title. For example, viewTopic(ctx, " 42 ", b) trims
        // to "42" and opens topic 42, while openTopic(ctx, "42", b) takes the title overload
        // instead. A null string throws NullPointerException at trim, and a non-numeric one throws
        // NumberFormatException.
        openTopic(context, Long.parseLong(topicId.trim()), isNeedSingleTask);
    }

    public static void openTopicById(Context context, long topicId, boolean isNeedSingleTask) {
        openTopic(context, topicId, isNeedSingleTask);
    }

    public static void openTopicByTitle(Context context, String title, boolean needTransitionRight) {
        // This forwards to the String overload, so the title is not parsed.
        openTopic(context, title, needTransitionRight);
    }

    public static void startTopicDetailActivity(Context context, long topicId, boolean isNeedSingleTask) {
        openTopic(context, topicId, isNeedSingleTask);
    }

    public static void startTopicActivity(Context context, LZTopic topic) {
        openTopic(context, topic);
    }

    public static void startEditTopicActivity(Activity activity, LZTopic topic, int requestCode) {
        // The edit screen is started for a result, so the edited topic comes back to the
        // activity's onActivityResult under requestCode.
        ActivityLauncher.startToCiyuanTopicEditActivityWithResult(activity, topic, requestCode);
    }

    public static void openTopicColorIndex(Context context, LZTopic topic, int type) {
        ActivityLauncher.startToCreateTopicActivity(context, topic, type);
    }

    public static void openTextEditorForResult(Activity activity, int type, String content, int requestCode) {
        ActivityLauncher.startToEditMyInfoActivityWithResult(activity, type, content, requestCode);
    }

    public static void openCreateTopicNotice(Context context) {
        // The rules screen is started with a fixed true.
        ActivityLauncher.startToCreateTopicRulesActivity(context, true);
    }

    public static void openCreateTopicPage(Context context) {
        // This starts the create screen through the launcher variant named for arriving from the
        // rules screen.
        ActivityLauncher.startToCreateTopicActivityFromShowRules(context);
    }

    public static void openApplyToFollow(Context context, LZTopic topic, LZUser user) {
        // The topic and the user both go to the apply screen unchanged.
        // startApplyFollowTopicActivity is a second name for this.
        ActivityLauncher.startToApplyToFollowTopicActivity(context, topic, user);
    }

    public static void startApplyFollowTopicActivity(Context context, LZTopic topic, LZUser user) {
        openApplyToFollow(context, topic, user);
    }

    public static void openTopicMembers(Context context, LZTopic topic, LZGroupChatData groupChat, int type) {
        // startTopicMembers and openInviteFriends make this same call with the same values.
        ActivityLauncher.startToMemberManagementActivity(context, topic, groupChat, type);
    }

    public static void startTopicMembers(Context context, LZTopic topic, LZGroupChatData groupChat, int type) {
        openTopicMembers(context, topic, groupChat, type);
    }

    public static void startTopicMemberActivity(Context context, long topicId, int type) {
        // Unlike openTopicMembers, this launcher takes just the topic id and a type, not the
        // objects.
        ActivityLauncher.startToFollowTopicActivity(context, topicId, type);
    }

    public static void startTopicMemberManageActivity(Context context, LZTopic topic) {
        // The topic member manager gets the whole topic.
        ActivityLauncher.startToTopicMemberManagerActivity(context, topic);
    }

    public static void startTopicSearch(Context context, LZTopic topic) {
        ActivityLauncher.startToSearchPostInTopicActivity(context, topic);
    }

    public static void startTopicActivities(Context context, LZTopic topic) {
        ActivityLauncher.startToScheduleListActivity(context, topic);
    }

    public static void startCategoryActivity(Context context, String title, String key, int type) {
        // openCategory and startAttributeTopicActivity forward here unchanged, so all three names
        // start the same screen.
        ActivityLauncher.startToCiyuanListTopicByAttributeOrCategoryActivity(context, title, key, type);
    }

    public static void openCategory(Context context, String title, String key, int type) {
        startCategoryActivity(context, title, key, type);
    }

    public static void startAttributeTopicActivity(Context context, String title, String key, int type) {
        startCategoryActivity(context, title, key, type);
    }

    public static void openCertifiedTopics(Context context) {
        // The certified topics screen's launcher takes only the context.
        ActivityLauncher.startToCertificationTopicsActivity(context);
    }

    public static void viewHotTopicList(Context context, boolean isNeedSingleTask) {
        // This overload of the explore launcher takes a boolean.
        ActivityLauncher.startToExploreHotTopicListActivity(context, isNeedSingleTask);
    }

    public static void viewRecommendTopicList(Context context, int exploreHotType) {
        // This calls the same explore launcher as viewHotTopicList but through its int overload,
        // so the argument's type decides which overload runs.
        ActivityLauncher.startToExploreHotTopicListActivity(context, exploreHotType);
    }

    public static void viewSpecialSubjectList(Context context, boolean isNeedSingleTask) {
        ActivityLauncher.startToSpecialSubjectListActivity(context, isNeedSingleTask);
    }

    public static void viewSpecialSubject(Context context, LZSpecialSubject subject, boolean isNeedSingleTask) {
        ActivityLauncher.startToSpecialSubjcetDetailActivity(context, subject, isNeedSingleTask);
    }

    public static void viewSpecialSubject(Context context, long subjectId, boolean isNeedSingleTask) {
        // This overload passes only the subject's id, where the one above passes the whole object.
        ActivityLauncher.startToSpecialSubjcetDetailActivity(context, subjectId, isNeedSingleTask);
    }

    // ---- posts ----

    public static void openPost(Context context, long postId, boolean isNeedSingleTask) {
        // viewStatus, startNewsDetailActivity and notifyRepost all end in this call. The last two
        // fix single task to false.
        ActivityLauncher.startToNewsDetailActivity(context, postId, isNeedSingleTask);
    }

    public static void viewStatus(Context context, long postId, boolean isNeedSingleTask) {
        openPost(context, postId, isNeedSingleTask);
    }

    public static void startNewsDetailActivity(Context context, long postId) {
        openPost(context, postId, false);
    }

    /** A post, its comments shown (request code kept for screens that wait for an answer). */
    public static void routeNews(Context context, LZNews news, int requestCode) {
        // Only news.getId() is used and single task is off. A null news throws
        // NullPointerException before any screen starts.
        ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false);
    }

    /** Forwards a post into a chat: the recent chats list, the code given as its type. */
    public static void openForResult(Context context, LZNews news, int requestCode) {
        // The third launcher argument is a fixed null, and requestCode goes in the fourth slot.
        ActivityLauncher.startToRecentChatActivity(context, news, null, requestCode);
    }

    /** Shares a post to phone contacts (the contacts invite screen in the given mode, 17 a post). */
    public static void open(Context context, int type, LZNews news) {
        // The type and the post go on in the same order they are received.
        ActivityLauncher.startToInvitePeopleByContactActivity(context, type, news);
    }

    /** The joiners (6: of a schedule) or other user lists by id. */
    public static void routeById(Context context, long id, int type) {
        // The id and type go to the schedule-keyed user list launcher.
        // GroupChatApi.startUserListActivity makes the same call.
        ActivityLauncher.startToListMyFollowActivityByScheduleId(context, id, type);
    }

    public static void openLikerList(Context context, String postId) {
        // This uses the non-schedule list launcher with a fixed type 0. Unlike the other string
        // overloads it does not trim, so " 42" makes Long.parseLong throw NumberFormatException,
        // as does null.
        ActivityLauncher.startToListMyFollowActivity(context, Long.parseLong(postId), 0);
    }

    public static void composeStatus(Context context, long topicId, boolean isNeedAutoShowCreate, boolean isNeedSingleTask) {
        // This is the four-argument topic detail overload, which carries isNeedAutoShowCreate
        // ahead of the single-task flag.
        ActivityLauncher.startToCiyuanTopicDetailActivity(context, topicId, isNeedAutoShowCreate, isNeedSingleTask);
    }

    public static void composeStatus(Context context, String topicId, boolean isNeedAutoShowCreate, boolean isNeedSingleTask) {
        // The id is trimmed and parsed first. For example, " 7 " opens topic 7, while a
        // non-numeric string throws NumberFormatException.
        composeStatus(context, Long.parseLong(topicId.trim()), isNeedAutoShowCreate, isNeedSingleTask);
    }

    /** After a repost: the post reposted is opened. */
    public static void notifyRepost(Context context, LZNews news) {
        // The post is opened by its id with single task off.
        openPost(context, news.getId(), false);
    }

    public static void viewHotStatusList(Context context, boolean isNeedSingleTask) {
        ActivityLauncher.startToExploreHotPostListActivity(context, isNeedSingleTask);
    }

    // ---- users ----

    public static void openUserPage(Context context, long userId, int type) {
        ActivityLauncher.startToUserInfoActivity(context, userId);
    }

    public static void openUserPage(Context context, String userId, int type) {
        // The id is trimmed before parsing, so " 15 " reaches openUserPage with 15. The type is
        // forwarded as received.
        openUserPage(context, Long.parseLong(userId.trim()), type);
    }

    public static void editUserProfile(Context context, LZUser user, boolean isNeedSingleTask) {
        // The user object is passed whole, along with the single-task flag.
        ActivityLauncher.startToUserEditActivity(context, user, isNeedSingleTask);
    }

    public static void viewHotUserList(Context context, boolean isNeedSingleTask) {
        // The hot user list launcher takes only the single-task flag.
        ActivityLauncher.startToListUserActivity(context, isNeedSingleTask);
    }

    public static void inviteFriend(Context context, boolean isNeedSingleTask) {
        ActivityLauncher.startToFindFriendActivity(context, isNeedSingleTask);
    }

    public static void openInviteFriends(Context context, LZTopic topic, LZGroupChatData groupChat, int type) {
        ActivityLauncher.startToMemberManagementActivity(context, topic, groupChat, type);
    }

    public static void startInviteUserActivity(Context context, LZTopic topic, int requestCode) {
        // startInviteFollowTopicActivity makes this same call with the same topic.
        ActivityLauncher.startToInvitePeopleJoinCiyuanActivity(context, topic);
    }

    public static void startInviteFollowTopicActivity(Context context, LZTopic topic) {
        ActivityLauncher.startToInvitePeopleJoinCiyuanActivity(context, topic);
    }

    public static void startContactInviteActivity(Context context, LZTopic topic) {
        // This uses the contact invite overload that takes a topic, not the (type, news) overload
        // used by open.
        ActivityLauncher.startToInvitePeopleByContactActivity(context, topic);
    }

    public static void openContact(Context context) {
        ActivityLauncher.startToListTopicByPhoneActivity(context);
    }

    public static void startSelectAtFriends(Activity activity, LZTopic topic, int requestCode, int type) {
        // The at-people screen is started for a result, so the chosen users come back under
        // requestCode.
        ActivityLauncher.startToAtPeopleActivityWithResult(activity, requestCode);
    }

    public static void openBirthdayEditor(Activity activity, String birthday, int requestCode) {
        // The current birthday string is handed to the picker, which is started under requestCode.
        ActivityLauncher.startToSelectBirthdayActivity(activity, birthday, requestCode);
    }

    public static void openInfoEditor(Activity activity, int type, String content, int requestCode) {
        ActivityLauncher.startToEditMyInfoActivityWithResult(activity, type, content, requestCode);
    }

    public static void openLocationPicker(Activity activity, int searchCenterType, int requestCode) {
        ActivityLauncher.startToSelectLocationActivityWithResult(activity, searchCenterType, requestCode);
    }

    public static void goToSelectLocation(Activity activity, int requestCode) {
        // This fixes searchCenterType to 0, the same as openLocationPicker(activity, 0,
        // requestCode).
        ActivityLauncher.startToSelectLocationActivityWithResult(activity, 0, requestCode);
    }

    // ---- group chats ----

    public static void openGroupChat(Context context, LZTopic topic) {
        // openGroupChat and openCreateGroupChat start the same create screen with the same topic.
        ActivityLauncher.startToCreateGroupChatActivity(context, topic);
    }

    public static void openCreateGroupChat(Context context, LZTopic topic) {
        ActivityLauncher.startToCreateGroupChatActivity(context, topic);
    }

    public static void openGroupChatSetting(Context context, long groupId) {
        // The settings screen is reached by group id alone.
        ActivityLauncher.startToGroupChatInfoActivity(context, groupId);
    }

    public static void openGroupChatMembers(Context context, List<LZUser> members, LZTopic topic, long groupId) {
        // GroupChatApi.openMemberList makes this same call.
        ActivityLauncher.startToListGroupChatMemberActivity(context, members, topic, groupId);
    }

    // ---- pictures and media ----

    public static void openImage(Context context, String url, int type) {
        // showImage forwards here unchanged.
        ActivityLauncher.startToNewsPictureViewActivity(context, url, type);
    }

    public static void showImage(Context context, String url, int type) {
        openImage(context, url, type);
    }

    public static void openVideo(Context context, String url, boolean isShowMore, boolean isNeedSingleTask) {
        // Only the url goes to the video player's launcher.
        ActivityLauncher.startToVideoPlayActivity(context, url);
    }

    public static void selectPictures(Activity activity, int maxCount, boolean goToAllPictures, int requestCode) {
        // The picker is started for a result, so the chosen pictures come back under requestCode.
        // goToSelectMultiPicture forwards here.
        ActivityLauncher.startToIMAlbumActivityWithResult(activity, maxCount, goToAllPictures, requestCode);
    }

    public static void goToSelectMultiPicture(Activity activity, int maxCount, boolean goToAllPictures, int requestCode) {
        selectPictures(activity, maxCount, goToAllPictures, requestCode);
    }

    public static void goToShowMultiPicture(Activity activity, ArrayList<String> pictures, int requestCode) {
        // The path list is handed to the preview screen, which is started for a result under
        // requestCode. startPicturePreview forwards here.
        ActivityLauncher.startToPicturePreviewActivityWithResult(activity, pictures, requestCode);
    }

    public static void startPicturePreview(Activity activity, ArrayList<String> pictures, int requestCode) {
        goToShowMultiPicture(activity, pictures, requestCode);
    }

    /** The camera app, for a picture (the mode is the screen's own). */
    public static void openCamera(Activity activity, int mode, int requestCode) {
        // No output location is put in the Intent, so the picture comes back only through the
        // result Intent the camera app returns to onActivityResult under requestCode. If no app
        // handles the capture action, startActivityForResult throws ActivityNotFoundException.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    // ---- search ----

    public static void openSearch(Context context) {
        ActivityLauncher.startToExploreSearchTwoPointZeroActivity(context);
    }

    public static void openSearchResult(Context context, String query, int searchCount, int type) {
        // This overload adds searchCount ahead of the type. startSearchTypeActivity uses the
        // three-argument overload without it.
        ActivityLauncher.startToNewsSearchTypeActivity(context, query, searchCount, type);
    }

    public static void startSearchTypeActivity(Context context, String query, int type) {
        ActivityLauncher.startToNewsSearchTypeActivity(context, query, type);
    }

    // ---- web pages ----

    public static void openUrl(Context context, String url, boolean isShowMore, boolean isNeedSingleTask) {
        // openWebPage, openWebView, startWebViewActivity and openLink all pass the same four
        // values here.
        ActivityLauncher.startToSimpleWebviewActivity(context, url, isShowMore, isNeedSingleTask);
    }

    public static void openWebPage(Context context, String url, boolean isShowMore, boolean isNeedSingleTask) {
        openUrl(context, url, isShowMore, isNeedSingleTask);
    }

    public static void openWebView(Context context, String url, boolean isShowMore, boolean isNeedSingleTask) {
        openUrl(context, url, isShowMore, isNeedSingleTask);
    }

    public static void startWebViewActivity(Context context, String url, boolean isShowMore, boolean isNeedSingleTask) {
        openUrl(context, url, isShowMore, isNeedSingleTask);
    }

    public static void openLink(Context context, String url, boolean isShowMore, boolean isNeedSingleTask) {
        openUrl(context, url, isShowMore, isNeedSingleTask);
    }

    public static void openPromotion(Context context, String url, AdPromotion promotion) {
        // The promotion goes with the url to the custom webview screen rather than the simple one
        // used by openUrl.
        ActivityLauncher.startToCustomWebviewActivity(context, url, promotion);
    }

    // ---- the app ----

    /** The main screen, after the user signed in (newUser: just registered). */
    public static void startMain(Context context, boolean newUser) {
        // The flag goes to the main screen's launcher unchanged.
        ActivityLauncher.startToLycheeActivity(context, newUser);
    }

    /** Leaves the lock screen for the main screen (after the pattern was right). */
    public static void startAction(Context context, boolean isNeedOpenRecommend, int requestCode) {
        // This is the same launcher call as startMain, with isNeedOpenRecommend in the slot
        // startMain fills with newUser.
        ActivityLauncher.startToLycheeActivity(context, isNeedOpenRecommend);
    }

    public static void openLockScreen(Context context) {
        // The lock screen is reached through the settings screen's launcher.
        ActivityLauncher.startToSettingActivity(context);
    }

    public static void openExpressionStore(Context context) {
        Intent intent = new Intent();
        // The target is named by a class string within the context's package, so a moved or
        // renamed screen shows up only as ActivityNotFoundException when startActivity runs.
        intent.setClassName(context, "com.melrerex.erciyuan.User.emotion.DownloadEmotionActivity");
        context.startActivity(intent);
    }

    public static void openChargeRecord(Context context) {
        Intent intent = new Intent();
        // This is also started by class string, with no extras.
        intent.setClassName(context, "com.melrerex.shop.ChargeRecordListActivity");
        context.startActivity(intent);
    }

    public static void openGameCategory(Context context, long categoryId, String name) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.melrerex.game.CiyuanGameCategoryListActivity");
        // The extras go under the keys categoryId (a long) and categoryName (a String). The
        // started screen must read the same keys and types, as nothing else ties the two together.
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", name);
        context.startActivity(intent);
    }
}
