/*
 * Shows the message-failed popup for one chat message and turns the resend or cancel choice into a
 * resend on the chat activity plus an optional outside callback. Hiding the popup also drops the
 * activity, message and callback references, after which resend no longer reaches the activity.
 */
package com.melrerex.base.helper;

import android.app.Activity;

import com.melrerex.model.LZMessage;
import com.melrerex.widget.popup.PopupMessageFailed;
import com.melrerex.erciyuan.IM.chat.IMActivity;

/**
 * IM 信息发送失败的弹窗操作处理
 */
public class CiyuanIMSendMessageFailPopupHelper implements PopupMessageFailed.MessageFailedCallback {
    private Activity context;
    private LZMessage message;
    private PopupMessageFailed popupMessageFailed;
    private PopupMessageFailed.MessageFailedCallback callback; // 外部设置的回调

    public CiyuanIMSendMessageFailPopupHelper(Activity context, LZMessage message) {
        this.context = context;
        this.message = message;
    }

    /**
     * 显示提示弹窗
     */
    public void showSharePopup() {
        if (popupMessageFailed == null) {
            popupMessageFailed = new PopupMessageFailed(context);
            popupMessageFailed.setCallback(this);
        }
        // Hides the chat input keyboard first, but only when the activity is an IMActivity.
        if (context instanceof IMActivity) {
            ((IMActivity) context).hideCommentBoxViewKeyboard();
        }
        popupMessageFailed.showPopupWindow();
    }

    /**
     * 隐藏提示弹窗
     */
    public void hideSharePopup() {
        // References are cleared only when the popup was showing; if it was already dismissed they
        // are kept.
        if (popupMessageFailed != null && popupMessageFailed.isShowing()) {
            popupMessageFailed.dismiss();
            context = null;
            message = null;
            callback = null;
        }
    }

    @Override
    public void onResend() {
        // The resend must come before hideSharePopup, because hiding clears the message and
        // callback used here.
        if (context instanceof IMActivity) {
            ((IMActivity) context).reSendMessage(message); // 重发消息
            if (callback != null) {
                callback.onResend();
            }
        }
        hideSharePopup();
    }

    @Override
    public void onCancle() {
        hideSharePopup();
    }

    public PopupMessageFailed.MessageFailedCallback getCallback() {
        return callback;
    }

    public void setCallback(PopupMessageFailed.MessageFailedCallback callback) {
        this.callback = callback;
    }
}
