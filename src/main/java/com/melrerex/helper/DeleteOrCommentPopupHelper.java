/*
 * Wraps a delete-or-report popup that is built once and then reused, and closes it before passing
 * the user's choice on to DeleteOrReplyCallback. With no callback set, a choice only closes the
 * popup.
 */
package com.melrerex.helper;

import android.app.Activity;

import com.melrerex.widget.popup.PopupCommentDelete;

/**
 * 删帖或者举报
 */
public class DeleteOrCommentPopupHelper implements PopupCommentDelete.DeleteCallback {

    private PopupCommentDelete popup;

    private DeleteOrReplyCallback callback;

    private Activity activity;

    public DeleteOrCommentPopupHelper(Activity activity) {
        this.activity = activity;
    }

    public void showPopup(boolean isPopDelete, boolean isPopReply) {
        if (popup == null) {
            popup = new PopupCommentDelete(activity);
            // The main text is set only when the popup is first built, so isPopDelete from later
            // calls is ignored. The menu style is applied on every call.
            popup.updateMainText(!isPopDelete);

            popup.setDeleteCallback(this);
        }

        popup.setMenuStyle(isPopReply);
        popup.showPopupWindow();
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onDeleteOrReport(boolean reportMode) {
        // The flag is inverted, so the callback receives true for delete and false for report.
        boolean isDelete = !reportMode;
        dismissPopup();
        if (callback != null) {
            callback.onDeleteOrReport(isDelete);
        }
    }

    @Override
    public void onCancel() {
        dismissPopup();
    }

    @Override
    public void onReply() {
        dismissPopup();
        if (callback != null) {
            callback.onReply();
        }
    }

    public DeleteOrReplyCallback getCallback() {
        return callback;
    }

    public void setCallback(DeleteOrReplyCallback callback) {
        this.callback = callback;
    }

    public interface DeleteOrReplyCallback {
        public void onDeleteOrReport(boolean isdel);
        public void onReply();
    }
}
