/*
 * Gates navigation to topic pages, news pages and group chats on whether a topic is private and
 * followed, and prompts visitors to log in. Entry points that start from an id fetch the topic
 * through TopicManager. They show a loading dialog on host activities that support one and hide it
 * in both callbacks. They then apply the same test: a private topic the user does not follow gets
 * its info card or info page instead of the target screen. Group chats open from the local
 * database when a conversation exists, and otherwise after the group's data is fetched and saved.
 */
package com.melrerex.util;

import com.melrerex.base.utils.SwitchActivityTransitionUtil;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.logger.Logger;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.data.ErrorData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.logintips.PopupLoginTips;
import com.melrerex.model.LZConversation;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.LZUserAndConversation;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.view.LZProgressDialog;

import java.util.List;

/**
 * 收敛一些topic相关的工具类。
 *
 */
public class TopicAndNewsPrivacyUtil {

    /**
     * Shows or hides the dialog through the host activity's helper; a context that is neither
     * BaseActivity nor BaseFragmentActivity gets no dialog, and both show and hide calls are then
     * ignored.
     */
    private static void showOrHideLoadingDialog(Context context, LZProgressDialog progressDilaog, boolean isShow) {

        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showOrDimissDialogInBase(progressDilaog, isShow);
        } else if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).showOrDimissDialogInBase(progressDilaog, isShow);
        }

    }

    /**
     * 进入话题详情页
     *
     * @param topicId                  话题id
     * @param isNeedAutoShowCreateNews 是否需要自动显示新增界面
     * @param lastActivityName         上一个界面的名字
     */
    public static void delayStartTopicDetailActivity(final Context context, final long topicId, final boolean isNeedAutoShowCreateNews, final String lastActivityName) {
        // The dialog is created per call and captured by the callback, which hides it on both
        // success and error before doing anything else.
        final LZProgressDialog progressDilaog = new LZProgressDialog(context);
        showOrHideLoadingDialog(context, progressDilaog, true);
        TopicManager.getInstance().getTopicById(topicId, new TopicManager.TopicCallback() {
            @Override
            public void onResponse(LZTopic data) {
                showOrHideLoadingDialog(context, progressDilaog, false);
                startTopicDetailActivity(context, data, isNeedAutoShowCreateNews, lastActivityName);
            }

            @Override
            public void onErrorResponse(ErrorData volleyError) {
                showOrHideLoadingDialog(context, progressDilaog, false);
                // Only the first error in the response is turned into the toast message.
                UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(volleyError.getErrors().get(0)));
            }
        });
    }

    /**
     * Opens the detail page, with a vertical slide-in transition, for public topics and for
     * private topics the user follows; a private topic that is not followed shows its info card in
     * place of the page.
     */
    public static void startTopicDetailActivity(final Context context, LZTopic topicData, final boolean isNeedAutoShowCreateNews, final String lastActivityName) {
        if (topicData.isPrivate()) {
            if (topicData.isFollowed()) {
                ActivityLauncher.startToCiyuanTopicDetailActivityFixKeyBoard(context, topicData.getId(), isNeedAutoShowCreateNews, false);
                SwitchActivityTransitionUtil.transitionVerticalIn(context);
            } else {
                InfoCardManager.showTopicCard(context, topicData);
            }
        } else {
            ActivityLauncher.startToCiyuanTopicDetailActivityFixKeyBoard(context, topicData.getId(), isNeedAutoShowCreateNews, false);
            SwitchActivityTransitionUtil.transitionVerticalIn(context);
        }
    }

    /**
     * A topic row of the hot list or the search opens the topic's page; a private topic one does not
     * follow opens its profile, where one asks to join.
     */
    public static void startTopicDetailOrInfoActivity(Context context, LZTopic topic) {
        // Same test as startTopicDetailActivity, but the fallback is the full info activity rather
        // than a card, and no transition is applied.
        if (topic.isPrivate() && !topic.isFollowed()) {
            ActivityLauncher.startToCiyuanTopicInfoActivity(context, topic, true);
        } else {
            ActivityLauncher.startToCiyuanTopicDetailActivity(context, topic.getId(), false);
        }
    }

    /**
     * Looks up a search text as a topic and opens it through startTopicDetailActivity; null or
     * empty text does nothing. Text that StringUtil.isNumber accepts is treated as an id, so
     * "1024" goes to getTopicById while "anime" goes to getTopicByName.
     */
    public static void startTopicDetailActivityForSearch(final Context context, String search) {
        if (!TextUtils.isEmpty(search)) {
            final boolean isTopicId = StringUtil.isNumber(search);
            TopicManager.TopicCallback callBack = new TopicManager.TopicCallback() {

                @Override
                public void onResponse(LZTopic data) {
                    startTopicDetailActivity(context, data, false, "");
                }

                @Override
                public void onErrorResponse(ErrorData volleyError) {
                    // A failed id lookup only shows a one-button not-found notice, while a failed
                    // name lookup offers to create a topic.
                    if (isTopicId) {
                        AlertDialogHelper alertDialog = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name), "没有这个次元", 2, null);
                        alertDialog.setNegativeButtonText("好");
                        alertDialog.show();
                    } else {
                        AlertDialogHelper alertDialog = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name), "还没有这个次元哦，你需要创建吗？", 0, new AlertDialogHelper.ButtonClickListener() {

                            @Override
                            public void onPositiveClick() {
                                // The topic count picks the creation entry screen: a count above
                                // zero opens the two-step creation page, and a count of zero or a
                                // failed count request opens the creation rules page.
                                TopicManager.getInstance().getTopicCount(new TopicManager.TopicCountCallback() {
                                    @Override
                                    public void onResponse(int count) {
                                        if (count > 0) {
                                            ActivityLauncher.startToTwoStepCreateTopicActivity(context);
                                        } else {
                                            ActivityLauncher.startToCreateTopicRulesActivity(context, true);
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(ErrorData error) {
                                        ActivityLauncher.startToCreateTopicRulesActivity(context, true);
                                    }
                                });
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });

                        alertDialog.setPositiveButtonText("创建次元");
                        alertDialog.setNegativeButtonText("取消");
                        alertDialog.show();
                    }
                }
            };

            // One callback serves both lookups; isTopicId is computed once and read again in
            // onErrorResponse to choose the error dialog.
            if (isTopicId) {
                TopicManager.getInstance().getTopicById(Long.valueOf(search), callBack);
            } else {
                TopicManager.getInstance().getTopicByName(search, callBack);
            }

        }
    }

    /**
     * 检查所属话题的权限后进入新鲜事详情页
     */
    public static void delayStartNewsActivity(final Context context, final long newsId, long topicId) {
        final LZProgressDialog progressDilaog = new LZProgressDialog(context);
        showOrHideLoadingDialog(context, progressDilaog, true);
        // A topicId of 0 means no topic check: the dialog just shown is hidden again and the news
        // page opens at once.
        if (topicId == 0) {
            showOrHideLoadingDialog(context, progressDilaog, false);
            startNewsDetailActivity(context, newsId);
        } else {
            TopicManager.getInstance().getTopicById(topicId, new TopicManager.TopicCallback() {
                @Override
                public void onResponse(LZTopic data) {
                    showOrHideLoadingDialog(context, progressDilaog, false);
                    // Same gate as startTopicDetailActivity: a private, unfollowed topic shows its
                    // info card and the news page is not opened.
                    if (data.isPrivate()) {
                        if (data.isFollowed()) {
                            startNewsDetailActivity(context, newsId);
                        } else {
                            InfoCardManager.showTopicCard(context, data);
                        }
                    } else {
                        startNewsDetailActivity(context, newsId);
                    }
                }

                @Override
                public void onErrorResponse(ErrorData volleyError) {
                    showOrHideLoadingDialog(context, progressDilaog, false);
                    UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(volleyError.getErrors().get(0)));
                }
            });
        }
    }

    /**
     * 进入新鲜事详情页
     */
    public static void startNewsDetailActivity(Context context, long newsId) {
        ActivityLauncher.startToNewsDetailActivity(context, newsId, false);
    }

    /**
     * 根据条件判断是否是非关注者
     *
     * @param listener Topic的接口
     * @param context  上下文
     */
    public static boolean checkIsPrivateToUser(IsFollowTopicListener listener, Context context) {
        // Returns true, after a toast asking the user to follow, only when a listener is given and
        // reports no follow; a null listener counts as allowed and returns false.
        if (listener != null && !listener.isFollow()) {

            UIHelper.ToastBadMessage(R.string.need_follow);
            return true;
        }

        return false;
    }


    /**
     * 进入群聊
     */
    public static void enterGroupChat(LZGroupChatData res, Context context) {

        final LZProgressDialog progressDilaog = new LZProgressDialog(context);
        // Opening needs three local lookups: the group's conversation, the first
        // user-to-conversation link of that conversation, and that link's user, who is passed to
        // the IM screen with the group id. If any step comes back empty, nothing opens and no
        // message is shown.
        List<LZConversation> conversationList = DatabaseControl.queryConversationsByGroupId(res.getId());
        if (conversationList != null && conversationList.size() > 0) {
            List<LZUserAndConversation> own = DatabaseControl.queryUserAndConversations(conversationList.get(0).getId());
            if (own != null && own.size() > 0) {
                List<LZUser> owner = DatabaseControl.queryUsers(own.get(0).getUserId());
                if (owner != null && owner.size() > 0) {
                    ActivityLauncher.startToIMActivity(context, owner.get(0), res.getId(), 30001);
                }
            }
        } else {
            // The loading dialog is shown only on this network path; the local path above opens
            // the chat without it.
            showOrHideLoadingDialog(context, progressDilaog, true);
            NewsManager.getInstance().getGroupChatData(String.valueOf(res.getId()), new ResponseCallback<LZGroupChatData>() {
                @Override
                public void onResponse(LZGroupChatData data) {
                    // The fetched data is saved first so the re-query below can find a
                    // conversation for the group.
                    DatabaseControl.saveGroupChatData(data);
                    List<LZConversation> conversationList = DatabaseControl.queryConversationsByGroupId(data.getId());
                    // When the save left no conversation, one is created and the lookup chain is
                    // repeated on the new record to open the chat.
                    if (conversationList == null || conversationList.size() == 0) {
                        DatabaseControl.createGroupConversation(data);
                        conversationList = DatabaseControl.queryConversationsByGroupId(data.getId());
                        if (conversationList != null && conversationList.size() > 0) {
                            List<LZUserAndConversation> own = DatabaseControl.queryUserAndConversations(conversationList.get(0).getId());
                            if (own != null && own.size() > 0) {
                                List<LZUser> owner = DatabaseControl.queryUsers(own.get(0).getUserId());
                                if (owner != null && owner.size() > 0) {
                                    ActivityLauncher.startToIMActivity(context, owner.get(0), data.getId(), 30001);
                                }
                            }
                        }
                    }
                    // The dialog is hidden after the chat has been started; the error callback
                    // hides it as well.
                    showOrHideLoadingDialog(context, progressDilaog, false);
                }

                @Override
                public void onErrorResponse(ErrorData error) {
                    showOrHideLoadingDialog(context, progressDilaog, false);
                }
            });
        }

    }

    /**
     * 游客需要登录
     */
    public static void visitorNeedLogin(Context context) {
        // The login prompt needs an Activity. For any other context the prompt is skipped and only a
        // log line is written.
        if (context instanceof Activity) {
            PopupLoginTips logindialog = new PopupLoginTips((Activity) context);
            logindialog.showPopupWindow();
        } else {
            Logger.getInstance().log("context illegal");
        }


    }

    public static boolean loginIfVistor(Context context) {
        // Returns true when ToolUtil reports no login, after prompting through visitorNeedLogin;
        // otherwise returns false with no prompt.
        boolean isVisitoe = !ToolUtil.isAlreadyLogin();
        if (isVisitoe) {
            visitorNeedLogin(context);
        }
        return isVisitoe;
    }
}
