/*
 * Static helpers that open the app's screens, one method per screen or variant. Each method builds
 * an explicit Intent for one target Activity class, stores its arguments as extras under fixed
 * string keys, and starts it. The keys form a contract with the target screens, so a key spelled
 * differently on either side leaves the reader with its default. Methods ending in WithResult take
 * an Activity and use startActivityForResult, so the result reaches that caller's onActivityResult
 * under the given requestCode. There is no shared state, and only startToIMActivity(Context,
 * LZUser) checks the logged-in user before starting.
 */
package com.melrerex.base.activity;


import com.melrerex.topic.AddCoreMemberActivity;
import com.melrerex.topic.ApplicationListActivity;
import com.melrerex.news.AtPeopleActivity;
import com.melrerex.topic.CiyuanCategoryListActivity;
import com.melrerex.topic.selected.CiyuanCertificationListActivity;
import com.melrerex.topic.CiyuanListTopicByAttributeOrCategoryActivity;
import com.melrerex.news.ColumnActivity;
import com.melrerex.topic.ColumnTopicActivity;
import com.melrerex.news.CommentBeforeDownPictureActivity;
import com.melrerex.topic.CoreMemberEditOrRemoveActivity;
import com.melrerex.topic.CreateGroupChatActivity;
import com.melrerex.news.CreatePostSelectTopicActivity;
import com.melrerex.topic.CreateTopicActivity;
import com.melrerex.topic.create.CreateTopicRulesActivity;
import com.melrerex.topic.InvitePeopleByContactActivity;
import com.melrerex.topic.ListTopicByPhoneActivity;
import com.melrerex.topic.LoadAndSearchAllFollowedTopicActivity;
import com.melrerex.topic.MemberManagementActivity;
import com.melrerex.news.NewsPictureViewActivity;
import com.melrerex.topic.NoQuotaActivity;
import com.melrerex.news.RecentChatActivity;
import com.melrerex.news.RecommendTopicActivity;
import com.melrerex.topic.RemoveNormalMemberActivity;
import com.melrerex.topic.ScheduleListActivity;
import com.melrerex.topic.SearchPostInTopicActivity;
import com.melrerex.topic.SelectTypeOfCreateTopicActivity;
import com.melrerex.topic.SetUserTopicTitleActivity;
import com.melrerex.topic.SortTopicMemberActivity;
import com.melrerex.topic.SpecialSubjcetDetailActivity;
import com.melrerex.topic.SpecialSubjectListActivity;
import com.melrerex.topic.TopicCategoryListActivity;
import com.melrerex.topic.TopicMemberManagerActivity;
import com.melrerex.topic.TwoStepCreateTopicActivity;
import com.melrerex.news.TakePhotoActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melrerex.user.AppRecommendActivity;
import com.melrerex.ads.bean.AdPromotion;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.Picture;
import com.melrerex.base.bean.SubscriptionArticle;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.notification.CiyuanLikeActivity;
import com.melrerex.notification.CiyuanListOfficialActivity;
import com.melrerex.notification.CiyuanNotificationActivity;
import com.melrerex.topic.ExploreHotPostListActivity;
import com.melrerex.topic.ExploreHotTopicListActivity;
import com.melrerex.notification.FindFriendActivity;
import com.melrerex.notification.merge.ClassifyNotificationActivity;
import com.melrerex.notification.merge.NotificationDetailActivity;
import com.melrerex.base.utils.SwitchActivityTransitionUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.topic.webview.CustomWebviewActivity;
import com.melrerex.topic.SimpleWebviewActivity;
import com.melrerex.im.IMActivity;
import com.melrerex.im.GroupChatInfoActivity;
import com.melrerex.im.ListGroupChatMemberActivity;
import com.melrerex.im.IMAlbumActivity;
import com.melrerex.im.PicturePreviewActivity;
import com.melrerex.topic.CiyuanTopicDetailActivity;
import com.melrerex.topic.CiyuanTopicEditActivity;
import com.melrerex.topic.CiyuanTopicInfoActivity;
import com.melrerex.topic.ExploreSearchActivity;
import com.melrerex.erciyuan.News.activity.HyperLinkActivity;
import com.melrerex.news.ImageGalleryActivity;
import com.melrerex.erciyuan.introduce.IntroduceActivity;
import com.melrerex.topic.InvitePeopleJoinCiyuanActivity;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.news.NewsDetailActivity;
import com.melrerex.news.NewsSearchTypeActivity;
import com.melrerex.erciyuan.News.activity.WebViewActivity;
import com.melrerex.model.GalleryInfo;
import com.melrerex.erciyuan.R;
import com.melrerex.user.EditMyInfoActivity;
import com.melrerex.news.favourite.FavouritePostActivity;
import com.melrerex.user.FollowTopicActivity;
import com.melrerex.user.ListMyFollowActivity;
import com.melrerex.user.ListUserActivity;
import com.melrerex.user.SelectBirthdayActivity;
import com.melrerex.user.SelectLocationActivity;
import com.melrerex.user.UserEditActivity;
import com.melrerex.erciyuan.User.activity.UserInfoListActivity;
import com.melrerex.erciyuan.User.login.NewLoginAndRegisterActivity;
import com.melrerex.erciyuan.User.setting.activity.AboutActivity;
import com.melrerex.login.AgreementActivity;
import com.melrerex.erciyuan.User.setting.activity.AssistantActivity;
import com.melrerex.erciyuan.User.setting.activity.BindShareActivity;
import com.melrerex.erciyuan.User.setting.activity.MessageSetActiovity;
import com.melrerex.erciyuan.User.setting.activity.PreferenceSettingActivity;
import com.melrerex.preference.PushSettingActivity;
import com.melrerex.preference.SetNotPushTimeActivity;
import com.melrerex.preference.SetPushValueActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity跳转
 */
public class ActivityLauncher {

    /**
     * 到首页
     */
    public static void startToLycheeActivity(Context context, boolean isNeedOpenRecommend) {
        // The boolean is stored under isNeedOpenRecommendTopicActivity, the same key that the
        // three-argument startToIntroduceActivity writes.
        Intent intent = new Intent(context, LycheeActivity.class);
        intent.putExtra("isNeedOpenRecommendTopicActivity", isNeedOpenRecommend);
        context.startActivity(intent);
    }

    /**
     * 到启动页
     *
     * @param activity
     * @param isNeedStartLychee
     */
    public static void startToIntroduceActivity(Activity activity, boolean isNeedStartLychee) {
        // Only isNeedStartLycheeActivity is written here. The receiver finds no
        // isNeedOpenRecommendTopicActivity extra and uses its own default for that key.
        Intent intent = new Intent(activity, IntroduceActivity.class);
        intent.putExtra("isNeedStartLycheeActivity", isNeedStartLychee);
        activity.startActivity(intent);
    }

    /**
     * Same as the two-argument form plus the recommend flag. Both flags are always written, so
     * false is stored explicitly rather than left out.
     */
    public static void startToIntroduceActivity(Activity activity, boolean isNeedStartLychee, boolean isNeedOpenRecommend) {
        Intent intent = new Intent(activity, IntroduceActivity.class);
        intent.putExtra("isNeedStartLycheeActivity", isNeedStartLychee);
        intent.putExtra("isNeedOpenRecommendTopicActivity", isNeedOpenRecommend);
        activity.startActivity(intent);
    }

    /**
     * 到登陆&注册
     *
     * @param context
     * @param openActivityAfterLogin
     */
    public static void startToLoginAndRegisterActivity(Context context, boolean openActivityAfterLogin, int wantLoginType, boolean isBinding) {
        Intent intent = new Intent(context, NewLoginAndRegisterActivity.class);
        // -1 means "not given": no wantLoginType extra is written. For example, (ctx, true, -1,
        // false) gives an Intent with only openActivityAfterLogin=true and isBinding=false.
        if (wantLoginType != -1) {
            intent.putExtra("wantLoginType", wantLoginType);
        }

        // Both booleans are always written, even when false.
        intent.putExtra("openActivityAfterLogin", openActivityAfterLogin);
        intent.putExtra("isBinding", isBinding);
        context.startActivity(intent);
    }

    /**
     * 话题详情
     *
     * @param context
     * @param tid
     * @param isNeedSingleTask 是否需要单独的task，若跳转到话题的activity和跳转上一页面
     *                         不再同一个task中，即为true
     */
    public static void startToCiyuanTopicDetailActivity(Context context, long tid, boolean isNeedSingleTask) {
        // The topic is addressed by numeric id under the key tid. The name-based overload writes
        // topicTitle instead, so the detail screen gets one key or the other depending on the
        // overload.
        Intent intent = new Intent(context, CiyuanTopicDetailActivity.class);
        intent.putExtra("tid", tid);
        // setFlags replaces any existing flags with FLAG_ACTIVITY_NEW_TASK. Android requires that
        // flag when the context is not an Activity, for example an application context. Without
        // it, such a start fails at startActivity.
        if (isNeedSingleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 根据名字跳转话题详情
     *
     * @param context
     * @param topicName
     * @param needTransitionRight
     */
    public static void startToCiyuanTopicDetailActivity(Context context, String topicName, boolean needTransitionRight) {
        // Looks the topic up by name instead of id. This overload has no option to request a new
        // task.
        Intent intent = new Intent(context, CiyuanTopicDetailActivity.class);
        intent.putExtra("topicTitle", topicName);
        context.startActivity(intent);
        // The transition helper is called only after startActivity, so it applies to this switch.
        // When the flag is false it is not called at all.
        if (needTransitionRight) {
            SwitchActivityTransitionUtil.transitionVerticalIn(context);
        }
    }

    /**
     * Passes the whole topic object. putExtra accepts it only because LZTopic is Serializable or
     * Parcelable.
     */
    public static void startToCiyuanTopicInfoActivity(Context context, LZTopic topic) {
        Intent intent = new Intent(context, CiyuanTopicInfoActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * Adds the isNeedReloadMoreDetail flag on top of the two-argument form. The flag is always
     * written, false included.
     */
    public static void startToCiyuanTopicInfoActivity(Context context, LZTopic topic, boolean isNeedReloadMoreDetail) {
        Intent intent = new Intent(context, CiyuanTopicInfoActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("isNeedReloadMoreDetail", isNeedReloadMoreDetail);
        context.startActivity(intent);
    }

    /**
     * Same as the id-based detail start, plus the key isNeedFixKeyboardOnDestory with exactly that
     * spelling, which the receiver has to match.
     */
    public static void startToCiyuanTopicDetailActivityFixKeyBoard(Context context, long tid, boolean isNeedOpenFixKeyboard, boolean isNeedSingleTask) {
        Intent intent = new Intent(context, CiyuanTopicDetailActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("isNeedFixKeyboardOnDestory", isNeedOpenFixKeyboard);
        if (isNeedSingleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @param context             context
     * @param isNeedAutoShowCreate 是否需要直接显示“创建帖子”
     */
    public static void startToCiyuanTopicDetailActivity(Context context, long tid, boolean isNeedAutoShowCreate,
                                                        boolean isNeedSingleTask) {
        // Shares the (Context, long, boolean, boolean) shape with
        // startToCiyuanTopicDetailActivityFixKeyBoard, so the method name decides whether the
        // first boolean becomes isNeedAutoShowCreateNews or the keyboard key. (ctx, tid, true) has
        // three arguments and selects the single-task overload instead.
        Intent intent = new Intent(context, CiyuanTopicDetailActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("isNeedAutoShowCreateNews", isNeedAutoShowCreate);
        if(isNeedSingleTask){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 到帖子详情
     */
    public static void startToNewsDetailActivity(Context context, long pid, boolean isNeedSingleTask) {
        // Every news detail overload writes pid and differs only in its other extras. Overload
        // choice follows argument types: (ctx, 7L, true) lands here, while (ctx, 7L, 0) widens 0
        // to long and lands in the commentId form.
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("pid", pid);
        if (isNeedSingleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Adds commentId. This overload offers no NEW_TASK option, so the context must be one that can
     * start activities without it.
     */
    public static void startToNewsDetailActivity(Context context, long pid, long commentId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("commentId", commentId);
        context.startActivity(intent);
    }

    /**
     * isNews is stored as a String, not a boolean. A getBooleanExtra read of this key returns its
     * default, so the receiver must use getStringExtra.
     */
    public static void startToNewsDetailActivity(Context context, long pid, long commentId, String isNews) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("commentId", commentId);
        intent.putExtra("isNews", isNews);
        context.startActivity(intent);
    }

    /**
     * Same as the commentId form, plus justSelectIndex, which is always written.
     */
    public static void startToNewsDetailActivity(Context context, long pid, long commentId, boolean justSelectIndex) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("commentId", commentId);
        intent.putExtra("justSelectIndex", justSelectIndex);
        context.startActivity(intent);
    }

    /**
     * Writes isVisitorType next to pid. This overload and (long, long, boolean) differ only in the
     * second parameter's type: (ctx, pid, 5L, true) picks the commentId form, and (ctx, pid, true,
     * true) picks this one.
     */
    public static void startToNewsDetailActivity(Context context, long pid, boolean isVisitorType, boolean isNeedSingleTask) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("isVisitorType", isVisitorType);
        if (isNeedSingleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * isNeedToBottom is always true here. The other overloads simply leave the key out.
     */
    public static void startToNewsDetailActivityAndScrollToBottom(Context context, long pid) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("isNeedToBottom", true);
        context.startActivity(intent);
    }

    /**
     * to 简单的webview
     *
     * @param context
     * @param url
     * @param isShowMore
     */
    public static void startToSimpleWebviewActivity(Context context, String url, boolean isShowMore, boolean isNeedSingleTask) {
        Intent intent = new Intent(context, SimpleWebviewActivity.class);
        intent.putExtra("url", url);
        // isShowMore is written only when true. For false the key is absent, so the receiver
        // treats false and "not given" the same way.
        if (isShowMore) {
            intent.putExtra("isShowMore", true);
        }
        if(isNeedSingleTask){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * 到用户详情Activity
     */
    public static void startToUserInfoActivity(Context context, long uid) {
        // The user id goes under uid. There is no task-flag option, so the context must be able to
        // start an Activity directly.
        Intent intent = new Intent(context, UserInfoListActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    /**
     * to 简单的webview
     * @param context
     * @param url
     * @param isNeedSingleTask
     * @param shareGameUrlCallback
     */
    public static void startToSimpleWebviewActivity(Context context, String url, boolean isNeedSingleTask, @NonNull SimpleWebviewActivity.ShareGameUrlCallback shareGameUrlCallback) {
        // isShowMore is always true in this variant. The callback is stored as a Serializable
        // extra; the cast throws ClassCastException right away if the passed object does not
        // implement Serializable.
        Intent intent = new Intent(context, SimpleWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isShowMore", true);
        intent.putExtra("shareGameUrlCallback", (Serializable) shareGameUrlCallback);
        if(isNeedSingleTask){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startToCustomWebviewActivity(Context context, String url, AdPromotion adPromotion) {
        // url and the ad promotion are sent together. A null adPromotion is still put under the
        // promotion key, since putExtra accepts null.
        Intent intent = new Intent(context, CustomWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("promotion", adPromotion);
        context.startActivity(intent);
    }

    /**
     * to 简单的webview
     * 可以控制不显示关闭按钮
     *
     * @param context
     * @param url
     */
    public static void startToSimpleWebviewActivityWithoutClose(Context context, String url, boolean isShowMore, boolean isNeedSingleTask) {
        // isShowClose is always written as false. This is the only launcher here that sets it, so
        // the other SimpleWebview starts leave it absent.
        Intent intent = new Intent(context, SimpleWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isShowClose", false);
        if (isShowMore) {
            intent.putExtra("isShowMore", true);
        }
        if(isNeedSingleTask){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 查看热门话题
     *
     * @param context
     */
    public static void startToExploreHotTopicListActivity(Context context, boolean isNeedSingleTask) {
        // No type extra is written here, unlike the two starts below that set type.
        Intent intent = new Intent(context, ExploreHotTopicListActivity.class);
        if(isNeedSingleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * This int overload and the boolean one above are told apart by argument type: (ctx, 2) lands
     * here with type=2, and (ctx, false) lands above.
     */
    public static void startToExploreHotTopicListActivity(Context context, int exploreHotType) {
        Intent intent = new Intent(context, ExploreHotTopicListActivity.class);
        intent.putExtra("type", exploreHotType);
        context.startActivity(intent);
    }

    public static void startToRecommendExploreHotTopicListActivity(Context context, boolean isNeedSingleTask) {
        Intent intent = new Intent(context, ExploreHotTopicListActivity.class);
        // Writes a fixed type of 0 under the same key the int overload uses, together with the
        // task-flag option.
        intent.putExtra("type", 0);
        if(isNeedSingleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 查看知名大V列表Activity
     */
    public static void startToListUserActivity(Context context, boolean isNeedSingleTask) {
        Intent intent = new Intent(context, ListUserActivity.class);
        if(isNeedSingleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 查看热门帖子列表Activity
     */
    public static void startToExploreHotPostListActivity(Context context, boolean isNeedSingleTask) {
        Intent intent = new Intent(context, ExploreHotPostListActivity.class);
        if(isNeedSingleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 修改个人信息
     */
    public static void startToUserEditActivity(Context context, LZUser user, boolean isNeedSingleTask) {
        // The user object goes whole under the key user, the same key the result variant below
        // uses.
        Intent intent = new Intent(context, UserEditActivity.class);
        intent.putExtra("user", user);
        if(isNeedSingleTask){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Uses startActivityForResult, so any result the edit screen sets returns to
     * activity.onActivityResult tagged with requestCode. The plain variant above gets nothing
     * back.
     */
    public static void startToUserEditActivityWithResult(Activity activity, LZUser lzUser, int requestCode) {
        Intent intent = new Intent(activity, UserEditActivity.class);
        intent.putExtra("user", lzUser);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 查找好友Activity
     */
    public static void startToFindFriendActivity(Context context, boolean isNeedSingleTask) {
        Intent intent = new Intent(context, FindFriendActivity.class);
        if(isNeedSingleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 到专题列表Activity
     */
    public static void startToSpecialSubjectListActivity(Context context, boolean isNeedSingleTask) {
        Intent intent = new Intent(context, SpecialSubjectListActivity.class);
        if(isNeedSingleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 到具体专题内容页
     */
    public static void startToSpecialSubjcetDetailActivity(Context context, long specialSubjectId, boolean isNeedSingleTask) {

        // Wraps the bare id in a new LZSpecialSubject with only its id set, then delegates. The
        // detail screen therefore always receives an object, here holding just the id.
        LZSpecialSubject specialSubject = new LZSpecialSubject();
        specialSubject.setId(specialSubjectId);
        startToSpecialSubjcetDetailActivity(context, specialSubject, isNeedSingleTask);
    }

    public static void startToSpecialSubjcetDetailActivity(Context context, LZSpecialSubject specialSubject, boolean isNeedSingleTask) {
        Intent intent = new Intent(context, SpecialSubjcetDetailActivity.class);
        intent.putExtra("specialSubject", specialSubject);
        if(isNeedSingleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 到设置页面
     *
     * @param context
     */
    public static void startToSettingActivity(Context context) {
        Intent intent = new Intent(context, PreferenceSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 到设置生日
     *
     * @param activity
     */
    public static void startToSelectBirthdayActivity(Activity activity, String birthday, int requestCode) {
        // The current birthday string goes in, and any result the picker sets comes back through
        // onActivityResult under requestCode.
        Intent intent = new Intent(activity, SelectBirthdayActivity.class);
        intent.putExtra("birthday", birthday);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 到协议页面
     *
     * @param activity
     */
    public static void startToUserAgreeMentActivity(Activity activity) {
        Intent intent = new Intent(activity, AgreementActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Adds a title extra. The one-argument form leaves the key absent.
     */
    public static void startToUserAgreeMentActivity(Activity activity, String title) {
        Intent intent = new Intent(activity, AgreementActivity.class);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * 到关于页面
     *
     * @param context
     */
    public static void startToAboutActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * 到最近聊天列表
     *
     * @param news
     * @param recentChatType 对发动态还是对发群聊天的抉择
     */
    public static void startToRecentChatActivity(Context context, LZNews news, LZUser user, int recentChatType) {
        // news and user exclude each other: news is written only when user is null, and user only
        // when news is null. If both are non-null or both are null, neither object is attached;
        // for example, (ctx, news, user, 1) carries only type=1.
        Intent intent = new Intent(context, RecentChatActivity.class);
        if (null != news && null == user) {
            intent.putExtra("news", news);
        }
        if (null == news && null != user) {
            intent.putExtra("user", user);
        }
        intent.putExtra("type", recentChatType);
        context.startActivity(intent);
    }

    /**
     * The topic overload and the picture overload below write their object every time, null
     * included, under topic or sharePicture, plus the same type key.
     */
    public static void startToRecentChatActivity(Context context, LZTopic topic, int recentChatType) {
        Intent intent = new Intent(context, RecentChatActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("type", recentChatType);
        context.startActivity(intent);
    }

    public static void startToRecentChatActivity(Context context, Picture sharePicture, int recentChatType) {
        Intent intent = new Intent(context, RecentChatActivity.class);
        intent.putExtra("sharePicture", sharePicture);
        intent.putExtra("type", recentChatType);
        context.startActivity(intent);
    }

    /**
     * 邀请人加入次元
     */
    public static void startToInvitePeopleJoinCiyuanActivity(Context context, LZTopic topic) {
        Intent intent = new Intent(context, InvitePeopleJoinCiyuanActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * Adds isNeedGotoTopicDetailActivityOnFinish. The two-argument form leaves that key out.
     */
    public static void startToInvitePeopleJoinCiyuanActivity(Context context, LZTopic topic, boolean isNeedGotoTopicDetailOnFinish) {
        Intent intent = new Intent(context, InvitePeopleJoinCiyuanActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("isNeedGotoTopicDetailActivityOnFinish", isNeedGotoTopicDetailOnFinish);
        context.startActivity(intent);
    }

    /**
     * 邀请通讯录朋友
     */
    public static void startToInvitePeopleByContactActivity(Context context, LZTopic topic) {
        // Only the topic is sent, with no mode extra, unlike the two overloads below.
        Intent intent = new Intent(context, InvitePeopleByContactActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * 邀请通讯录朋友，分享帖子
     */
    public static void startToInvitePeopleByContactActivity(Context context, int mode, LZNews news) {
        // The news and URL overloads differ only in the third parameter's type: an LZNews picks
        // this one and a String picks the link variant. A bare null there is ambiguous and will
        // not compile without a cast.
        Intent intent = new Intent(context, InvitePeopleByContactActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("news", news);
        context.startActivity(intent);
    }

    /**
     * 邀请通讯录朋友，分享链接
     */
    public static void startToInvitePeopleByContactActivity(Context context, int mode, String shareUrl) {
        Intent intent = new Intent(context, InvitePeopleByContactActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("shareUrl", shareUrl);
        context.startActivity(intent);
    }

    /**
     * 编辑话题
     *
     */
    public static void startToCiyuanTopicEditActivity(Context context, LZTopic topic) {
        Intent intent = new Intent(context, CiyuanTopicEditActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * Result variant of the edit start. It uses the same topic key and returns any result under
     * requestCode.
     */
    public static void startToCiyuanTopicEditActivityWithResult(Activity activity, LZTopic topic, int requestCode) {
        Intent intent = new Intent(activity, CiyuanTopicEditActivity.class);
        intent.putExtra("topic", topic);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 申请加入次元页面
     *
     * @param context
     * @param topic
     * @param contact
     */
    public static void startToApplyToFollowTopicActivity(Context context, LZTopic topic, LZUser contact) {
        // Sends the topic and the contact. The contact goes under the general user key.
        Intent intent = new Intent(context, ApplyToFollowTopicActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("user", contact);
        context.startActivity(intent);
    }


    /**
     * 到聊天页面(一对一)
     *
     * @param context
     */
    public static void startToIMActivity(Context context, LZUser userDto) {

        // The chat opens only if the logged-in user's level is at least 5, or the two users follow
        // each other both ways. Level 3 with isFollowed true and isFollowMe false shows the toast
        // and returns; level 3 with both true, or level 5 with neither, goes through.
        if (LoginUserDataSource.getInstance().getLoginUser().getLevel() < 5 &&
                (!userDto.isFollowed() || !userDto.isFollowMe())) {
            // Nothing is started on this path; the toast is the only feedback.
            UIHelper.ToastBadMessage("等级5级以上才能勾搭哟(＾Ｕ＾)ノ");
            return;
        }

        Intent intent = new Intent(context, IMActivity.class);
        intent.putExtra("user", userDto);
        context.startActivity(intent);
    }

    /**
     * 到创建群聊
     */
    public static void startToCreateGroupChatActivity(Context context, LZTopic topic) {
        Intent intent = new Intent(context, CreateGroupChatActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }


    /**
     * 到聊天页面，带群id和类型
     *
     * @param context
     * @param userDto
     */
    public static void startToIMActivity(Context context, LZUser userDto, long gid, int type) {
        // This overload has no level check and adds gid and type next to the user. It opens the
        // chat at any login level.
        Intent intent = new Intent(context, IMActivity.class);
        intent.putExtra("user", userDto);
        intent.putExtra("gid", gid);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 到群聊详情
     * <br/>
     * gid 参数为主控制
     */
    public static void startToGroupChatInfoActivity(Context context, long gid) {
        // The group id is written under groupId, not gid.
        Intent intent = new Intent(context, GroupChatInfoActivity.class);
        intent.putExtra("groupId", gid);
        context.startActivity(intent);
    }


    /**
     * 列出群聊成员
     *
     * @param context
     */
    public static void startToListGroupChatMemberActivity(Context context, List<LZUser> userList, LZTopic topic, long gid) {
        Intent intent = new Intent(context, ListGroupChatMemberActivity.class);
        // The member list is stored as a Serializable. The cast throws ClassCastException if the
        // List implementation is not Serializable; ArrayList is Serializable.
        intent.putExtra("members", (Serializable) userList);
        intent.putExtra("topic", topic);
        intent.putExtra("groupId", gid);
        context.startActivity(intent);
    }

    /**
     * 到群聊返回时需要处理相关数据处理界面
     * @param context
     * @param topic
     * @param groupChatData
     * @param type
     */
    public static void startToMemberManagementActivity(Context context, LZTopic topic, LZGroupChatData groupChatData, int type) {
        Intent intent = new Intent(context, MemberManagementActivity.class);
        intent.putExtra("topic", topic);
        // Both are optional: a null groupChatData and a type of -1 each leave their key absent.
        if (groupChatData != null) {
            intent.putExtra("groupChatData", groupChatData);
        }
        if (type != -1) {
            intent.putExtra("type", type);
        }
        context.startActivity(intent);
    }

    /**
     * Unlike the plain start above, type is always written here, even -1.
     */
    public static void startToMemberManagementActivityWithResult(Activity activity, LZTopic topic, int type, int requestCode) {
        Intent intent = new Intent(activity, MemberManagementActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择要@的人
     *
     * @param activity
     * @param requestCode
     */
    public static void startToAtPeopleActivityWithResult(Activity activity, int requestCode) {
        // No extras are sent. The picker's result comes back only through onActivityResult under
        // requestCode.
        Intent intent = new Intent(activity, AtPeopleActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 到关注的话题
     */
    public static void startToFollowTopicActivity(Context context, long tid, int type) {
        // The tid argument is stored under the key uid. A type of -1 leaves type absent.
        Intent intent = new Intent(context, FollowTopicActivity.class);
        intent.putExtra("uid", tid);
        if(type != -1)
            intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void startToListMyFollowActivityByScheduleId(Context context, long otherId, int type) {
        Intent intent = new Intent(context, ListMyFollowActivity.class);
        // Each ListMyFollow overload stores its id under a different key: scheduleId here, userId
        // in two others, and votingId with optionId in the voting form.
        intent.putExtra("scheduleId", otherId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * The (long, int) and (long, long, int) overloads are chosen by argument count: (ctx, 3L, 1)
     * lands here and writes userId=3, type=1.
     */
    public static void startToListMyFollowActivity(Context context, long otherId, int type) {
        Intent intent = new Intent(context, ListMyFollowActivity.class);
        intent.putExtra("userId", otherId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 按投票选项列出
     */
    public static void startToListMyFollowActivity(Context context, long votingId, long optionId, int type) {
        // For example, (ctx, 10L, 2L, 1) writes votingId=10, optionId=2 and type=1.
        Intent intent = new Intent(context, ListMyFollowActivity.class);
        intent.putExtra("votingId", votingId);
        intent.putExtra("optionId", optionId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void startToListMyFollowActivity(Context context, String lastActivityName, long otherId, int type) {
        Intent intent = new Intent(context, ListMyFollowActivity.class);
        // Adds lastActivityName to the userId form. The String first parameter tells it apart from
        // the voting overload.
        intent.putExtra("lastActivityName", lastActivityName);
        intent.putExtra("userId", otherId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 到图片gallery
     *
     * @param context
     * @param pictureUrl
     */
    public static void startToNewsPictureViewActivity(Context context, String pictureUrl, int type) {
        Intent intent = new Intent(context, NewsPictureViewActivity.class);
        intent.putExtra("pictureUrl", pictureUrl);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * to 拍照
     *
     * @param context
     */
    public static void startToTakePhotoActivity(Context context, LZTopic topic) {
        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * top 拍照
     *
     * @param activity
     * @param requestCode
     */
    public static void startToTakePhotoActivityWithResult(Activity activity, int mode, int requestCode) {
        Intent intent = new Intent(activity, TakePhotoActivity.class);
        // The mode parameter is stored under type, and any result comes back under requestCode.
        intent.putExtra("type", mode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * to ImageGallery style1
     * 全屏查看
     */
    public static void startToFullImageGalleryActivity(Context context, int clickPos, @Nullable LZNews news) {
        // Both gallery starts target ImageGalleryActivity. They differ in the fixed mode value (16
        // here, 17 below) and in payload: one nullable news here, a GalleryInfo list below.
        // clickpos carries the clicked position.
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra("mode", 16);
        intent.putExtra("news", news);
        intent.putExtra("clickpos", clickPos);
        context.startActivity(intent);
        // Called after startActivity so the transition applies to this switch.
        SwitchActivityTransitionUtil.transitionVerticalWithAlphaIn(context);
    }

    /**
     * to ImageGallery style2
     * 浏览帖子图片
     */
    public static void startToBrowseImageGalleryActivity(Context context, int clickPos, @Nullable List<GalleryInfo> galleryInfoList) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra("mode", 17);
        // A null list passes the Serializable cast and is stored as null.
        intent.putExtra("galleryInfoList", (Serializable) galleryInfoList);
        intent.putExtra("clickpos", clickPos);
        context.startActivity(intent);
        SwitchActivityTransitionUtil.transitionVerticalWithAlphaIn(context);
    }

    /**
     * to 视频播放
     */
    public static void startToVideoPlayActivity(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * to 更多搜索分类的Activity
     */
    public static void startToNewsSearchTypeActivity(Context context, String query, int type) {
        // query and type are always sent. Overloads differ by argument count: (ctx, q, 2) lands
        // here, and (ctx, q, 5, 2) lands below with searchCount=5.
        Intent intent = new Intent(context, NewsSearchTypeActivity.class);
        intent.putExtra("query", query);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void startToNewsSearchTypeActivity(Context context, String query, int searchCount, int type) {
        Intent intent = new Intent(context, NewsSearchTypeActivity.class);
        intent.putExtra("query", query);
        intent.putExtra("searchCount", searchCount);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 按属性或分类列出话题
     *
     * @param context
     * @param title
     * @param key     这里是分类的标志，不是天气的“晴天”，“雨天”等
     */
    public static void startToCiyuanListTopicByAttributeOrCategoryActivity(Context context, String title, String key, int type) {
        Intent intent = new Intent(context, CiyuanListTopicByAttributeOrCategoryActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("key", key);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 设置推送值
     */
    public static void startToSetPushValueActivityWithResult(Activity activity, int pushValue, String title, int requestCode) {
        // The current push value and a title go in, and any result returns under requestCode.
        Intent intent = new Intent(activity, SetPushValueActivity.class);
        intent.putExtra("pushValue", pushValue);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 推送通知列表
     */
    public static void startToPushSettingActivity(Context context) {
        Intent intent = new Intent(context, PushSettingActivity.class);
        context.startActivity(intent);
    }

    public static void startToSetUserTopicTitleActivityWithResult(Activity activity, LZUser user, LZTopic topic, int requestCode) {
        Intent intent = new Intent(activity, SetUserTopicTitleActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("topic", topic);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the four-argument form plus type. Both forms return any result under requestCode.
     */
    public static void startToSetUserTopicTitleActivityWithResult(Activity activity, LZUser user, LZTopic topic, int type, int requestCode) {
        Intent intent = new Intent(activity, SetUserTopicTitleActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("topic", topic);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startToScheduleListActivity(Context context, LZTopic topic) {
        // The topic-based and type-based overloads each write only their own key, topic or type,
        // never both.
        Intent intent = new Intent(context, ScheduleListActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    public static void startToScheduleListActivity(Context context, int scheduleListShowType) {
        Intent intent = new Intent(context, ScheduleListActivity.class);
        intent.putExtra("type", scheduleListShowType);
        context.startActivity(intent);
    }

    public static void startToSearchPostInTopicActivity(Context context, LZTopic topic) {
        Intent intent = new Intent(context, SearchPostInTopicActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * 到创建话题
     *
     * @param context
     * @param updateTopic 若为null 即为创建 反之则为更新
     */
    public static void startToCreateTopicActivity(Context context, LZTopic updateTopic, int type) {
        // A null updateTopic leaves updateTopic absent, and -1 leaves type absent. For example,
        // (ctx, null, -1) starts the screen with no extras at all.
        Intent intent = new Intent(context, CreateTopicActivity.class);
        if (null != updateTopic) {
            intent.putExtra("updateTopic", updateTopic);
        }
        if (-1 != type) {
            intent.putExtra("type", type);
        }
        context.startActivity(intent);
        // overridePendingTransition is an Activity method and takes effect when called right after
        // startActivity, so a plain Context gets no animation. slide_in_bottom animates the
        // entering screen and no_translate the leaving one.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_translate);
        }
    }

    public static void startToCreateTopicActivityFromShowRules(Context context) {
        // Sends a fixed type of 0, always written, then calls the horizontal transition helper
        // after the start.
        Intent intent = new Intent(context, CreateTopicActivity.class);
        intent.putExtra("type", 0);
        context.startActivity(intent);
        SwitchActivityTransitionUtil.transitionHorizontalIn(context);
    }

    /**
     * 新的创建话题规则页面Activity
     *
     * @param context
     * @param showCreateButton (create page 传入 true；其他页面传入false)
     */
    public static void startToCreateTopicRulesActivity(Context context, boolean showCreateButton) {
        // showCreateButton is always written. The vertical transition helper runs after the start.
        Intent intent = new Intent(context, CreateTopicRulesActivity.class);

        intent.putExtra("showCreateButton", showCreateButton);
        context.startActivity(intent);
        SwitchActivityTransitionUtil.transitionVerticalIn(context);
    }

    /**
     * 成员管理Activity
     */
    public static void startToTopicMemberManagerActivity(Context context, LZTopic topic) {
        Intent intent = new Intent(context, TopicMemberManagerActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * 选择话题分类，暂为创建话题规则的创建次元
     */
    public static void startToSelectTypeOfCreateTopicActivity(Context context, LZTopic createTopic) {
        // The topic being created is passed under createTopic.
        Intent intent = new Intent(context, SelectTypeOfCreateTopicActivity.class);
        intent.putExtra("createTopic", createTopic);
        context.startActivity(intent);
    }

    /**
     * to 更新的探索页
     */
    public static void startToExploreSearchTwoPointZeroActivity(Context context) {
        Intent intent = new Intent(context, ExploreSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * to 话题分类list
     */
    public static void startToTopicCategoryListActivity(Context context) {
        Intent intent = new Intent(context, TopicCategoryListActivity.class);
        context.startActivity(intent);
    }

    /**
     * The one-argument form makes no transition call. This form calls the vertical helper only
     * when isNeedSwitch is true.
     */
    public static void startToTopicCategoryListActivity(Context context, boolean isNeedSwitch) {
        Intent intent = new Intent(context, TopicCategoryListActivity.class);
        context.startActivity(intent);
        if (isNeedSwitch) {
            SwitchActivityTransitionUtil.transitionVerticalIn(context);
        }
    }

    /**
     * 评论before下载
     */
    public static void startToCommentBeforeDownPictureActivityWithResult(Activity activity, long pid, int requestCode) {
        // The post id goes under newsId, not pid as in the news detail starts.
        Intent intent = new Intent(activity, CommentBeforeDownPictureActivity.class);
        intent.putExtra("newsId", pid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * to IMAlbum
     * 从IMAlbum到 allpicture -> morepicture
     */
    public static void startToIMAlbumActivityWithResult(Activity activity, int morePictureMaxCount, boolean isNeedGoToAllPictureDirect, int requestCode) {
        // isNeedGoToAllPictureDirect and morePictureMaxCount are always written, false and zero
        // included.
        Intent intent = new Intent(activity, IMAlbumActivity.class);
        intent.putExtra("morePictureMaxCount", morePictureMaxCount);
        intent.putExtra("isNeedGoToAllPictureDirect", isNeedGoToAllPictureDirect);
        // The picker hands the pictures back (type 2), at most morePictureMaxCount of them.
        intent.putExtra("imSelectPictureType", 2);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * IM图片预览ACTIVITY
     */
    public static void startToPicturePreviewActivityWithResult(Activity activity, ArrayList<String> morePictureList, int requestCode) {
        Intent intent = new Intent(activity, PicturePreviewActivity.class);
        // putStringArrayListExtra accepts only an ArrayList<String>, which matches the parameter
        // type. A null list is stored as null.
        intent.putStringArrayListExtra("previewPictures", morePictureList);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 加载所有的关注次元，并且可搜索
     */
    public static void startToLoadAndSearchAllFollowedTopicActivity(Context context) {
        Intent intent = new Intent(context, LoadAndSearchAllFollowedTopicActivity.class);
        context.startActivity(intent);
    }

    /**
     * 到申请列表
     *
     * @param context
     */
    public static void startToApplicationListActivity(Context context, LZTopic topic) {
        Intent intent = new Intent(context, ApplicationListActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * 到官方通知列表页
     *
     * @param context
     */
    public static void startToCiyuanListOfficialActivity(Context context) {
        Intent intent = new Intent(context, CiyuanListOfficialActivity.class);
        context.startActivity(intent);
    }

    /**
     * 到赞和@
     *
     * @param context
     */
    public static void startToCiyuanLikeActivity(Context context) {
        Intent intent = new Intent(context, CiyuanLikeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 绑定到分享账号的页面
     *
     * @param context
     */
    public static void startToBindShareActivity(Context context) {
        Intent intent = new Intent(context, BindShareActivity.class);
        context.startActivity(intent);
    }

    /**
     * 到次元小助手
     *
     * @param context
     */
    public static void startToAssistantActivity(Context context) {
        Intent intent = new Intent(context, AssistantActivity.class);
        context.startActivity(intent);
    }

    /**
     * 到消息设置
     *
     * @param context
     */
    public static void startToMessageSetActiovity(Context context) {
        Intent intent = new Intent(context, MessageSetActiovity.class);
        context.startActivity(intent);
    }

    /**
     * 到引导登录
     */
    public static void startToGuideLoginActivity(Context context) {

        // Targets the same login screen as startToLoginAndRegisterActivity but writes none of its
        // extras, so wantLoginType, openActivityAfterLogin and isBinding are all absent.
        Intent intent = new Intent(context, NewLoginAndRegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 通知设置
     */
    public static void startToSetNotPushTimeActivityWithResult(Activity activity, String notPushTimeFrom,
                                                               String notPushTimeTo, int requestCode) {
        // Both time strings are passed as given, with no check on format or order, and any result
        // returns under requestCode.
        Intent intent = new Intent(activity, SetNotPushTimeActivity.class);
        intent.putExtra("notPushTimeOfFrom", notPushTimeFrom);
        intent.putExtra("notPushTimeOfTo", notPushTimeTo);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 添加核心成员页面
     */
    public static void startToAddCoreMemberActivityWithResult(Activity activity, LZTopic topic, List<LZUser> filterUsers, int requestCode) {
        Intent intent = new Intent(activity, AddCoreMemberActivity.class);
        intent.putExtra("topic", topic);
        // A null or empty filter list leaves coreMemberList absent, so the receiver cannot tell an
        // empty list from null. A non-empty list goes in as a Serializable.
        if (null != filterUsers && filterUsers.size() > 0) {
            intent.putExtra("coreMemberList", (Serializable) filterUsers);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 核心成员排序页面
     */
    public static void startToSortTopicMemberActivityWithResult(Activity activity, LZTopic topic, List<LZUser> needSortUsers, int requestCode) {
        Intent intent = new Intent(activity, SortTopicMemberActivity.class);
        intent.putExtra("topic", topic);
        // needSortUsers is always written, null and empty included, unlike the add and remove
        // pages that skip an empty list.
        intent.putExtra("needSortUsers", (Serializable) needSortUsers);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 移除次元会员页面
     */
    public static void startToRemoveNormalMemberActivityWithResult(Activity activity, LZTopic topic, List<LZUser> cannotRemoveUsers, int requestCode) {
        Intent intent = new Intent(activity, RemoveNormalMemberActivity.class);
        intent.putExtra("topic", topic);
        // A null or empty list leaves cannotRemoveUsers absent.
        if (null != cannotRemoveUsers && cannotRemoveUsers.size() > 0) {
            intent.putExtra("cannotRemoveUsers", (Serializable) cannotRemoveUsers);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 核心成员管理页面
     */
    public static void startToCoreMemberEditOrRemoveActivityWithResult(Activity activity, List<LZUser> users, LZTopic topic, int type, int requestCode) {
        Intent intent = new Intent(activity, CoreMemberEditOrRemoveActivity.class);
        // users is written whatever its size, null included.
        intent.putExtra("users", (Serializable) users);
        intent.putExtra("topic", topic);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startToEditMyInfoActivityWithResult(Activity activity, int EditMyInfoActivity_type, String givenContent, int requestCode) {
        Intent intent = new Intent(activity, EditMyInfoActivity.class);
        intent.putExtra("type", EditMyInfoActivity_type);
        // TextUtils.isEmpty is true for both null and "", so neither writes content. A string of
        // spaces is not empty and is sent.
        if (!TextUtils.isEmpty(givenContent))
            intent.putExtra("content", givenContent);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * no quota
     */
    public static void startToNoQuotaActivity(Context context) {
        Intent intent = new Intent(context, NoQuotaActivity.class);
        context.startActivity(intent);
    }

    /**
     * 到通知
     */
    public static void startToCiyuanNotificationActivity(Context context) {
        Intent intent = new Intent(context, CiyuanNotificationActivity.class);
        context.startActivity(intent);
    }

    /**
     * 到扫描手机通讯录
     */
    public static void startToListTopicByPhoneActivity(Context context) {
        Intent intent = new Intent(context, ListTopicByPhoneActivity.class);
        context.startActivity(intent);
    }

    /**
     * 到次元分类
     */
    public static void startToCiyuanCategoryListActivityWithResult(Activity activity, LZTopicCategory currentTopicCategoryModel, int requestCode) {
        Intent intent = new Intent(activity, CiyuanCategoryListActivity.class);
        // A null category leaves currentSelectTopicCategory absent.
        if (null != currentTopicCategoryModel) {
            intent.putExtra("currentSelectTopicCategory", currentTopicCategoryModel);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 到二步骤创建次元页面
     */
    public static void startToTwoStepCreateTopicActivity(Context context) {
        Intent intent = new Intent(context, TwoStepCreateTopicActivity.class);
        context.startActivity(intent);
    }

    /**
     * 到地图选择地址页面
     */
    public static void startToSelectLocationActivityWithResult(Activity activity, int searchCenterType, int requestCode) {
        Intent intent = new Intent(activity, SelectLocationActivity.class);
        // searchCenterType is stored under mode.
        intent.putExtra("mode", searchCenterType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 到侧边栏-栏目的帖子列表
     * 栏目的名字
     * 栏目的id
     */
    public static void startToColumnActivity(Context context, String cloumnName, String cloumnId){
        // Column name and id are both Strings. The topic-list start below uses the same two keys,
        // so only the target class differs.
        Intent intent = new Intent(context, ColumnActivity.class);
        intent.putExtra("columnName", cloumnName);
        intent.putExtra("columnId", cloumnId);
        context.startActivity(intent);
    }

    /**
     * 到侧边栏-栏目的话题列表
     * 栏目的名字
     * 栏目的id
     */
    public static void startToColumnTopicActivity(Context context, String cloumnName, String cloumnId){
        Intent intent = new Intent(context, ColumnTopicActivity.class);
        intent.putExtra("columnName", cloumnName);
        intent.putExtra("columnId", cloumnId);
        context.startActivity(intent);
    }

    /**
     * 到二次元  --》 发现  --》推荐  -->更多
     * @param context
     */
    public static void startToRecommendTopicActivity(Context context){
        Intent intent = new Intent(context, RecommendTopicActivity.class);
        context.startActivity(intent);
    }

    //进认证次元列表页面
    public static void startToCertificationTopicsActivity(Context context){
        Intent intent = new Intent(context, CiyuanCertificationListActivity.class);
        context.startActivity(intent);
    }

    public static void startToAppRecommendActivity(Context context) {
        Intent intent = new Intent(context, AppRecommendActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动通知详情页
     */
    public static void startToNotificationDetailActivity(Context context, @Nullable List<SubscriptionArticle> features) {
        Intent intent = new Intent(context, NotificationDetailActivity.class);
        // A null features list skips the cast and is stored as a null extra.
        // putParcelableArrayListExtra compiles here only because SubscriptionArticle is
        // Parcelable.
        ArrayList<SubscriptionArticle> array = null;
        if (features != null) {
            array = (ArrayList<SubscriptionArticle>) features;
        }
        intent.putParcelableArrayListExtra("notificationDetailList", array);
        context.startActivity(intent);
    }

    /**
     * 到分类通知页
     * @param context
     */
    public static void startToClassifyNotificationActivity(Context context, int loadType){
        Intent intent = new Intent(context, ClassifyNotificationActivity.class);
        // loadType is always written.
        intent.putExtra("loadType", loadType);
        context.startActivity(intent);
    }

    public static void startToFavouritePostActivity(Context context) {
        Intent intent = new Intent(context, FavouritePostActivity.class);
        context.startActivity(intent);
    }

    /**
     * 从发送图片下一步到选择话题页面
     */
    public static void startToCreateNewsSelectTopicActivityForResult(Activity activity, int requestCode) {
        // No extras are sent. Any result comes back through onActivityResult under requestCode.
        Intent intent = new Intent(activity, CreatePostSelectTopicActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 开启 WebView 界面
     */
    public static void startToWebViewActivity(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // addFlags adds NEW_TASK unconditionally and keeps any other flags, so this start works
        // from any Context, Activity or not. Adding the url afterwards makes no difference before
        // startActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 开启 带有超连接的界面
     */
    public static void startToHyperLinkActivity(Context context) {
        Intent intent = new Intent(context, HyperLinkActivity.class);
        // Adds NEW_TASK unconditionally, like the web view start, and sends no extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
