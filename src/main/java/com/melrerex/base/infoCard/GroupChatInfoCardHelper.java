/*
 * Runs a group chat card for one activity. It creates the card on first use and reuses it, shows
 * it at once, then asks NewsManager for the chat and fills the card when the answer arrives.
 * isDismiss drops answers that come back after the card was closed. groupChatData stays null until
 * a load succeeds, and the join path checks it before calling joinGroupChat and again before
 * entering the chat.
 */
package com.melrerex.base.infoCard;

import android.app.Activity;

import com.melrerex.model.LZGroupChatData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.github.basepopup.BasePopupWindow;
import com.melrerex.util.StringUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.manager.NewsManager;
import com.melrerex.erciyuan.R;

public class GroupChatInfoCardHelper {

    private GroupChatInfoCard groupChatInfoCard;

    private LZGroupChatData groupChatData;

    private Activity context;

    /**
     * Set by the card's dismiss listener and cleared on each show. While true, load responses are
     * dropped.
     */
    private boolean isDismiss = false;

    public GroupChatInfoCardHelper(Activity context) {
        this.context = context;
    }

    /**
     * Both fields are reset before showing and before the request. This stops a chat from an
     * earlier showing from being joined, and keeps a stale flag from dropping the new response.
     * Listeners are wired only when the card is first created.
     */
    public void showGroupChatInfoCard(long groupChatId) {
        if (null == groupChatInfoCard) {
            groupChatInfoCard = new GroupChatInfoCard(context);
            groupChatInfoCard.setGroupChatCardViewListener(groupChatCardViewListener);
            groupChatInfoCard.setOnDismissListener(onDismissListener);
        }

        isDismiss = false;
        groupChatData = null;
        groupChatInfoCard.showPopupWindow();
        loadGroupChat(groupChatId);
    }

    /**
     * Dismisses only a card that exists and is showing, so calling it repeatedly or before any
     * show does nothing.
     */
    public void hideGroupChatInfoCard() {
        if ((null != groupChatInfoCard) && (groupChatInfoCard.isShowing())) {
            groupChatInfoCard.dismiss();
        }
    }

    private void loadGroupChat(long groupChatId) {
        NewsManager.getInstance().getGroupChat(String.valueOf(groupChatId), getGroupChatInfoCallback);
    }

    /**
     * Stores the chat before filling the card so that onJoin can use it. The error branch reads
     * the first error and expects errorData to hold at least one.
     */
    private BaseResponseCallBack<LZGroupChatData> getGroupChatInfoCallback = new BaseResponseCallBack<LZGroupChatData>() {

        @Override
        public void onResponse(LZGroupChatData groupChat) {
            if (isDismiss)
                return;
            groupChatData = groupChat;

            groupChatInfoCard.setGroupChat(groupChat);
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if (isDismiss)
                return;
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
        }
    };

    private BasePopupWindow.OnDismissListener onDismissListener = new BasePopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            isDismiss = true;
        }
    };

    private GroupChatInfoCard.GroupChatCardViewListener groupChatCardViewListener = new GroupChatInfoCard.GroupChatCardViewListener() {

        @Override
        public void onShareGroupChat() {

            hideGroupChatInfoCard();
        }

        // Closes the card first, then joins only if the chat has loaded; otherwise it shows a
        // toast and sends no request.
        @Override
        public void onJoin() {

            hideGroupChatInfoCard();

            // 群聊信息尚未加载完成时无法加入
            if (null == groupChatData) {
                UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.toast_group_chat_empty));
                return;
            }

            NewsManager.getInstance().joinGroupChat(String.valueOf(groupChatData.getId()), joinGroupChatCallback);
        }

        @Override
        public void onDismiss() {

            hideGroupChatInfoCard();
        }
    };

    /**
     * groupChatData is checked again because a new showGroupChatInfoCard resets it to null while
     * the join request is still in flight. On success the stored chat is entered, and a false
     * result does nothing.
     */
    private NewsManager.GroupJoinCallback joinGroupChatCallback = new NewsManager.GroupJoinCallback() {

        @Override
        public void onResponse(boolean isSucceed) {
            if (isSucceed) {
                if (null == groupChatData) {
                    UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.toast_group_chat_empty));
                    return;
                }

                TopicAndNewsPrivacyUtil.enterGroupChat(groupChatData, context);
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
        }
    };
}
