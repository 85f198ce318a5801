/*
 * Shows a lazily created PopupCommentDelete and relays the user's choice. The helper registers
 * itself as the popup's DeleteCallback, closes the popup on every choice, and forwards
 * delete/report and reply to its own DeleteCallback when one is set.
 */
package com.melrerex.base.helper;

import android.app.Activity;

import com.melrerex.widget.popup.PopupCommentDelete;

public class DeleteOrCommentPopupHelper implements PopupCommentDelete.DeleteCallback{

    private PopupCommentDelete popupCommentDelete;
    private Activity context;
    private DeleteCallback callback;

    public DeleteOrCommentPopupHelper(Activity context){
        this.context=context;
    }

    /**
     * The popup is built on the first call only, so the isReport value from that call stays fixed
     * for the helper's lifetime; showReply is applied on every call.
     */
    public void showDeletePopup(boolean isReport, boolean showReply){
        if(popupCommentDelete==null){
            popupCommentDelete=new PopupCommentDelete(context);
            popupCommentDelete.setReport(isReport);
            popupCommentDelete.setDeleteCallback(this);
        }
        popupCommentDelete.setMenuStyle(showReply);
        popupCommentDelete.showPopupWindow();
    }

    public void hideReportPopup() {
        if (popupCommentDelete != null && popupCommentDelete.isShowing()) {
            popupCommentDelete.dismiss();
        }
    }

    @Override
    public void deleteOrReport(boolean isDelete) {
        // The popup is hidden before forwarding, so the caller's handler runs with the popup
        // already closed.
        hideReportPopup();
        if(callback!=null){
            callback.onDeleteOrReport( isDelete);
        }
    }

    @Override
    public void cancel() {
        hideReportPopup();
    }

    @Override
    public void reply() {
        hideReportPopup();
        if(callback!=null){
            callback.onReply();
        }
    }

    public DeleteCallback getCallback() {
        return callback;
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    public interface DeleteCallback{
        void onDeleteOrReport(boolean isDelete);
        void onReply();
    }
}
