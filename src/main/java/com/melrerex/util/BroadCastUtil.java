/*
 * Static helpers that each build an Intent with one fixed action string, add an extra where
 * needed, and broadcast it. Methods that take a Context send through it, and the others send
 * through the ErCiYuanApp instance, so they can run without an Activity. Receivers must register
 * exactly these action strings, whose naming styles differ, and read extras under the same keys
 * and types. relogin also wipes the stored settings and the cached login user before it announces
 * that state.
 */
package com.melrerex.util;

import android.content.Context;
import android.content.Intent;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.erciyuan.News.bean.NewsState;

/**
 * 广播工具类
 */
public class BroadCastUtil {

    //我的订阅刷新
    public static void sendBroadCastRefreshMyFollowFragment(Context context) {
        Intent intent = new Intent();
        intent.setAction("refreshMyFollowFragmentAction");
        context.sendBroadcast(intent);
    }

    // 刷新Topic
    public static void sendBroadCastRefreshCiyuanDetailActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction("refresh_topic_data");
        context.sendBroadcast(intent);
    }
    // 刷新UserList
    public static void sendBroadCastRefreshUserListActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction("refresh_user_list");
        context.sendBroadcast(intent);
    }

    // 刷新话题点赞数量
    public static void refreshTopicLikeCount(Context context, NewsState newsState) {
        Intent intent = new Intent();
        intent.setAction("refresh_topic_list_like");
        // The NewsState travels as an Intent extra under the key "newsState", so receivers read it
        // back under that key.
        intent.putExtra("newsState", newsState);
        context.sendBroadcast(intent);
    }

    // 发送刷新评论框表情数据的广播
    public static void sendBroadCastRefreshCommentBoxViewExpressionData(Context context) {
        Intent intent = new Intent();
        intent.setAction("refreshExpressiondata");
        context.sendBroadcast(intent);
    }

    // 发送更新话题信息广播
    public static void sendBroadCastRefreshTopicInfo(Context context, long tid) {
        Intent intent = new Intent();
        intent.setAction("refreshTopicInfoAction");
        // tid is put as a long, so receivers must use getLongExtra with the "tid" key.
        intent.putExtra("tid", tid);
        context.sendBroadcast(intent);
    }

    // 发送退出话题时关闭Activity的广播
    public static void sendBroadCaseCloseActivityForQuiteTopic(Context context, long tid) {
        Intent intent = new Intent();
        intent.setAction("closeActivityForQuiteTopicAction");
        // Same "tid" long extra as the topic refresh, read the same way by its receiver.
        intent.putExtra("tid", tid);
        context.sendBroadcast(intent);
    }

    // 发送选择消息界面广播
    public static void selectMessageFragment(Context context) {
        Intent intent = new Intent();
        intent.setAction("select_message_fragment_action");
        context.sendBroadcast(intent);
    }

    // 发送选择探索界面广播
    public static void selectExploreFragment(Context context) {
        Intent intent = new Intent();
        intent.setAction("select_explore_fragment_action");
        context.sendBroadcast(intent);
    }

    // 发送刷新topic界面的就聊列表
    public static void refreshGroupchatInTopic(Context context) {
        Intent intent = new Intent();
        intent.setAction("refresh_groupchat_in_topic_action");
        context.sendBroadcast(intent);
    }

    // 发送刷新就聊相关的数据广播
    public static void refreshGroupchatInfo(Context context) {
        Intent intent = new Intent();
        intent.setAction("refresh_groupchat_info_action");
        context.sendBroadcast(intent);
    }

    // 发送刷新未读数广播
    public static void refreshUnreadCountInfo(Context context) {
        Intent intent = new Intent();
        intent.setAction("refreshUnreadAction");
        context.sendBroadcast(intent);
    }

    // 发送刷新会话广播
    public static void refreshConversation(Context context) {
        Intent intent = new Intent();
        intent.setAction("receiverMessage");
        context.sendBroadcast(intent);
    }

    // 清除登录信息并发送重新登录广播
    public static void relogin() {
        // Settings and the login cache are cleared before the broadcast, so receivers already see
        // the logged-out state when "reLogin" arrives.
        AppSettings.clear();
        LoginUserDataSource.getInstance().deleteCacheFile();

        Intent intent = new Intent();
        intent.setAction("reLogin");
        ErCiYuanApp.getInstance().sendBroadcast(intent);
    }

    /**
     * Broadcasts "closeBaseActivityAction" through the application instance; no extras are added.
     */
    public static void closeBaseActivity() {
        Intent intent = new Intent();
        intent.setAction("closeBaseActivityAction");
        ErCiYuanApp.getInstance().sendBroadcast(intent);
    }

    // 发送关闭LycheeActivity的广播
    public static void closeLycheeActivity() {
        Intent intent = new Intent();
        intent.setAction("closeLycheeActivityAction");
        ErCiYuanApp.getInstance().sendBroadcast(intent);
    }

    // 通知前往精选fragment广播
    public static void goToSelectedTopics() {
        Intent intent = new Intent();
        intent.setAction("go_to_selected_fragment");
        ErCiYuanApp.getInstance().sendBroadcast(intent);
    }
    // 直播列表获取失败时通知发现页刷新栏目
    public static void updateExploreTitleBecauseObnevel() {
        Intent intent = new Intent();
        intent.setAction("update_explore_title_because_obnevel");
        // Sent through the application instance, so the explore page can react without a Context
        // being passed in.
        ErCiYuanApp.getInstance().sendBroadcast(intent);
    }

    //用户登录
    public static void userLoginBroadcast() {
        Intent intent = new Intent();
        intent.setAction("user_login");
        ErCiYuanApp.getInstance().sendBroadcast(intent);
    }
}
