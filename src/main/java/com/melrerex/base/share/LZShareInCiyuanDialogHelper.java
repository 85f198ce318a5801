/*
 * Shows the share dialog for a post, user card, topic or picture. On confirm, it turns that
 * content into chat messages for each chosen receiver. The constructor only stores the inputs.
 * onCreate builds an LZShareInCiyuanDialogView from them and registers this dialog as its button
 * callback. onPositiveClick builds one message per entry in users, stores it through
 * DatabaseControl, sends it through IMManager and follows it with the typed note. A conversation
 * with a nonzero group id sends every message to that group instead of to the user.
 */
package com.melrerex.base.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melrerex.model.IMResource;
import com.melrerex.model.LZConversation;
import com.melrerex.model.LZMessage;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.Picture;
import com.github.basepopup.InputMethodUtils;
import com.melrerex.base.utils.GSONUtil;
import com.melrerex.base.utils.GetNewsResourceTypeUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.IM.manager.IMManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 描述：分享(转播)对话框类
 * <p>
 */
public class LZShareInCiyuanDialogHelper extends Dialog implements LZShareInCiyuanDialogView.DialogButtonClickCallback {

    /**
     * Content kinds. The value passed as currentContentType picks both the preview built in
     * LZShareInCiyuanDialogView and the message branch in onPositiveClick.
     */
    public static final int SHARE_POST_TYPE = 0;
    public static final int SHARE_TOPIC_TYPE = 1;
    public static final int SHARE_PICTURE_TYPE = 2;

    /**
     * Receiver kinds. TO_GROUP_CHAT_TYPE lets a share go ahead with no selected users and makes
     * the view show the group's cover and name.
     */
    public static final int TO_USER_TYPE = 10;
    public static final int TO_GROUP_CHAT_TYPE = 11;


    private Context context;
    private LZShareInCiyuanDialogView shareInCiyuanDialogView;
    private LZConversation conversation;
    private LZTopic shareTopic;
    private LZNews shareNews;
    private Picture sharePicture;
    /**
     * Both defaults are replaced by constructor arguments, which are not range-checked. A value
     * outside the constants matches no switch case, so no preview is built and confirming sends
     * nothing.
     */
    private int currentContentType = SHARE_POST_TYPE;
    private int currentToType = TO_USER_TYPE;
    /**
     * Receivers. onPositiveClick adds the logged-in user to this same list when it is empty for a
     * group share, so the caller's list object is changed too.
     */
    private List<LZUser> users;
    private LZUser shareUser;

    public LZShareInCiyuanDialogHelper(Context context
            , LZTopic shareTopic
            , LZNews shareNews
            , LZUser shareUser
            , Picture picture
            , List<LZUser> users
            , LZConversation conversation
            , int currentContentType, int currentToType) {
        // Only the inputs are stored here; the view is built later, in onCreate.
        super(context, R.style.LzAlertDialog);
        this.context = context;
        this.conversation = conversation;
        this.shareTopic = shareTopic;
        this.shareNews = shareNews;
        this.shareUser =  shareUser;
        this.sharePicture = picture;
        this.users = users;
        this.currentContentType = currentContentType;
        this.currentToType = currentToType;
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so shareInCiyuanDialogView is set before
        // postDelayed is called on it. The keyboard is opened 500 ms later through that view's
        // handler.
        super.show();
        shareInCiyuanDialogView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.showInputMethod(context);
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes 0 as the group id when there is no conversation, the same value the send branches
        // treat as no group.
        shareInCiyuanDialogView = new LZShareInCiyuanDialogView(context
                , currentContentType
                , currentToType
                ,  shareNews
                , shareTopic
                , sharePicture
                , users
                , (conversation == null) ? 0 : conversation.getGroupId());
        // Must happen before the view can be clicked; the view's buttons do nothing while no
        // callback is set.
        shareInCiyuanDialogView.setDialogButtonClickCallback(this);
        setContentView(shareInCiyuanDialogView);
    }

    @Override
    public void onPositiveClick(String message) {


        // The keyboard is hidden and the dialog dismissed before anything is checked, so the
        // dialog also closes when the share is rejected for having no receivers.
        UIHelper.hideInputMethod(shareInCiyuanDialogView);
        dismiss();


        // With no receivers, a share to users is rejected with a toast. A group share goes on with
        // the logged-in user as the only entry, so the loops below run once; with a group
        // conversation that one message goes to the group.
        if (users == null || users.size() == 0) {
            if (currentToType != TO_GROUP_CHAT_TYPE) {
                UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.toast_share_empty));
                return;
            }

            //群聊时可以不用选择人
            if (users == null) {
                users = new ArrayList<LZUser>();
            }
            users.add(UserManager.getInstance().getLoginUser2());
        }

        switch (currentContentType) {
            case SHARE_POST_TYPE:
                // A转播回复分享转播
                try {
                    // Each receiver gets its own card message and note. If any step throws, the
                    // loop stops, messages already sent stay sent, and the catch skips the success
                    // toast and broadcast.
                    for (int i = 0; i < users.size(); i++) {
                        IMResource resource = new IMResource();
                        LZUser user = users.get(i);
                        String link = "";
                        String resourceType = "";
                        // Exactly one of shareNews and shareUser must be set. With both or
                        // neither, neither branch runs and the card goes out with an empty link
                        // and type.
                        if (null != shareNews && null == shareUser) {
                            // The source type string maps to a resource type code, and unknown
                            // types fall back to "0". For example "voting" gives "5" and a
                            // view_status link built from the news id.
                            String SourceType = GetNewsResourceTypeUtil.getNewsResourceTypeUtil(shareNews);
                            if (SourceType.equals("resource")) {
                                resourceType = "6";
                            } else if (SourceType.equals("group_chat")) {
                                resourceType = "1";
                            } else if (SourceType.equals("voting")) {
                                resourceType = "5";
                            } else if (SourceType.equals("schedule")) {
                                resourceType = "7";
                            } else {
                                resourceType = "0";
                            }
                            if (SourceType.equals("group_chat")) {
                                // Group chat posts link to the group by the id from
                                // getGroupChatData(); every other type links to the post by its
                                // own id.
                                link = String.format("erciyuan://?action=view_group_chat_detail&group_id=%1$s",String.valueOf(shareNews.getGroupChatData().getId()));
                            } else {
                                link = String.format("erciyuan://?action=view_status&userId=%1$s", String.valueOf(shareNews.getId()));
                            }
                            // A null or empty image URL is stored as "" rather than null.
                            resource.setResourceThumb(TextUtils.isEmpty(shareNews.getImageUrl()) ? "" : shareNews.getImageUrl());
                            // The post text, with stick marks removed by StringUtil, is used for
                            // both title and content.
                            resource.setResourceTitle(StringUtil.removeStickMarkText(shareNews.getText()));
                            resource.setResourceContent(StringUtil.removeStickMarkText(shareNews.getText()));
                            resource.setSubtitle(shareNews);
                            // The card color is copied from the post's topic only when that topic
                            // exists and has a non-empty color.
                            if (shareNews.getTopic() != null && !TextUtils.isEmpty(shareNews.getTopic().getColor())) {
                                resource.setColor(shareNews.getTopic().getColor());
                            }
                        }

                        if (null == shareNews && null != shareUser) {
                            resourceType = "9";
                            // The user card links to a web page keyed by the user id, with the
                            // avatar as thumbnail and the nickname as content.
                            link = "http://www.share.example/posts/homeshare/"+String.valueOf(shareUser.getId());
                            resource.setResourceThumb(TextUtils.isEmpty(shareUser.getAvatarUrl()) ? "" : shareUser.getAvatarUrl());
                            resource.setResourceContent(StringUtil.removeStickMarkText(shareUser.getNickName()));
                            resource.setSubtitle(shareUser);
                            // The alpha byte is masked off so the color becomes a six-digit hex
                            // string; for example 0xFF2196F3 gives "#2196F3".
                            resource.setColor(String.format("#%06X", 0xFFFFFF & context.getResources().getColor(R.color.main_blue)));

                        }
                        resource.setResourceLink(link);
                        resource.setResourceType(resourceType);
                        LZMessage message2 = new LZMessage();
                        // The card uses content type 4 with the IMResource serialized by GSONUtil
                        // as its body; the time is in whole seconds.
                        message2.setContentType(4);
                        message2.setContentBody(GSONUtil.INSTANCE.toString(resource));
                        message2.setMessageType(0);
                        message2.setTime(System.currentTimeMillis() / 1000);
                        message2.setReaded(true);
                        // A nonzero group id sends to the group with to set to 0; otherwise the
                        // message goes to this receiver and is filed under their chat id. Every
                        // send path in this class repeats this rule.
                        if (conversation != null && conversation.getGroupId() != 0) {
                            message2.setTo(0);
                            message2.setGroup(conversation.getGroupId());
                        } else {
                            message2.setTo(user.getId());
                            message2.setChatUserId(user.getId());
                        }
                        // The message is stored locally first, then handed to IMManager with no
                        // callback.
                        DatabaseControl.handleIncomingMessage(message2, user, false);
                        IMManager.getInstance().sendMessage(message2, null);
                        // The optional note is sent after the card, so it follows the shared item
                        // in the chat.
                        sendExtraMessage(message, user, conversation);
                    }
                    // Runs once, after every receiver has been served.
                    sendCloseRecentActivityAndAtPeopleActivityBroadcastAndToast();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SHARE_TOPIC_TYPE:
                // B.话题分享转播类型
                try {
                    for (int i = 0; i < users.size(); i++) {
                        LZUser user = users.get(i);
                        // shareTopic must be non-null here. A null makes this line throw, and the
                        // catch swallows it with no toast or broadcast.
                        String link = String.format("erciyuan://?action=view_topic&tid=%1$s", String.valueOf(shareTopic.getId()));
                        IMResource resource = new IMResource();
                        resource.setResourceThumb(TextUtils.isEmpty(shareTopic.getIndexUrl()) ? "" : shareTopic.getIndexUrl());
                        resource.setResourceTitle(shareTopic.getTitle() == null ? "" : shareTopic.getTitle());
                        resource.setResourceLink(link);
                        resource.setResourceContent(shareTopic.getDescription() == null ? "" : shareTopic.getDescription());
                        // Topics always use resource type "8". Null title and description become
                        // "", and the color is copied only when non-empty.
                        resource.setResourceType("8");
                        resource.setSubtitle(shareTopic);
                        if (!TextUtils.isEmpty(shareTopic.getColor())) {
                            resource.setColor(shareTopic.getColor());
                        }
                        LZMessage message2 = new LZMessage();
                        message2.setContentType(4);
                        message2.setContentBody(GSONUtil.INSTANCE.toString(resource));
                        message2.setMessageType(0);
                        message2.setTime(System.currentTimeMillis() / 1000);
                        message2.setReaded(true);
                        if (conversation != null && conversation.getGroupId() != 0) {
                            message2.setTo(0);
                            message2.setGroup(conversation.getGroupId());
                        } else {
                            message2.setTo(user.getId());
                            message2.setChatUserId(user.getId());
                        }
                        DatabaseControl.handleIncomingMessage(message2, user, false);
                        IMManager.getInstance().sendMessage(message2, null);
                        sendExtraMessage(message, user, conversation);
                    }
                    sendCloseRecentActivityAndAtPeopleActivityBroadcastAndToast();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case SHARE_PICTURE_TYPE:
                //C.分享照片
                for (int i = 0; i < users.size(); i++) {
                    LZUser user = users.get(i);
                    LZMessage tempMessage = new LZMessage();
                    tempMessage.setTime(System.currentTimeMillis() / 1000);
                    tempMessage.setContentType(1);
                    tempMessage.setReaded(true);
                    // The body is the URL, the width as a percent of the height, and 100; an
                    // 800x400 picture gives "url,200,100". The ratio is computed in float, so a
                    // zero height with nonzero width makes it infinite, and the int cast yields
                    // Integer.MAX_VALUE.
                    float percent = (float) sharePicture.getWidth() / sharePicture.getHeight() * 100;
                    tempMessage.setContentBody(String.format("%1$s,%2$s,%3$s"
                            , sharePicture.getPictureUrl()
                           , String.valueOf((int) percent)
                            , String.valueOf((int) 100f)));
                    if (conversation != null && conversation.getGroupId() != 0) {
                        tempMessage.setTo(0);
                        tempMessage.setGroup(conversation.getGroupId());
                    } else {
                        tempMessage.setTo(user.getId());
                        tempMessage.setChatUserId(user.getId());
                    }
                    DatabaseControl.handleIncomingMessage(tempMessage, user, false);
                    IMManager.getInstance().sendMessage(tempMessage, null);
                    sendExtraMessage(message, user, conversation);
                }
                UIHelper.ToastGoodMessage(R.string.toast_share_success);
                break;
        }

    }

    @Override
    public void onNegativeClick() {
        // Cancel only hides the keyboard and closes the dialog; nothing is sent.
        UIHelper.hideInputMethod(shareInCiyuanDialogView);
        dismiss();
    }

    /**
     * Sends the typed note as its own message with content type 0. A null or empty note sends
     * nothing. Routing follows the same group-or-user rule as the share messages.
     */
    private void sendExtraMessage(String message, LZUser user,LZConversation conversation){
        if(!TextUtils.isEmpty(message)){
            LZMessage message1 = new LZMessage();
            message1.setContentType(0);
            message1.setContentBody(message);
            message1.setMessageType(0);
            message1.setTime(System.currentTimeMillis() / 1000);
            message1.setReaded(true);
            if (conversation != null && conversation.getGroupId() != 0) {
                message1.setTo(0);
                message1.setGroup(conversation.getGroupId());
            } else {
                message1.setTo(user.getId());
                message1.setChatUserId(user.getId());
            }
            DatabaseControl.handleIncomingMessage(message1, user, false);
            IMManager.getInstance().sendMessage(message1, null);
        }
    }

    //成功后清空聊天或@好友的activity
    private void sendCloseRecentActivityAndAtPeopleActivityBroadcastAndToast() {
        // The toast comes first, then the broadcast goes out through the dialog's context. Its
        // action string must match the one the listening screens register for.
        UIHelper.ToastGoodMessage(StringUtil.getResourceString(R.string.toast_has_already_shared));
        Intent intent = new Intent();
        // 广播事件
        intent.setAction("closeRecentChatAndAtPeopleAction");
        context.sendBroadcast(intent);
    }


}
