/*
 * Popup shown for a message that failed to send. It has send-again and cancel rows that report to
 * a MessageFailedCallback.
 */
package com.melrerex.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;

/**
 * @FileName: PopupMessageFailed
 * @Description: 消息发送失败状态弹出框
 */
public class PopupMessageFailed extends BasePopupWindow implements View.OnClickListener {

    private TextView sendAgainView,cancelView;

    private MessageFailedCallback callback;

    public PopupMessageFailed(Activity context) {
        super(context);
        this.sendAgainView = (TextView) findViewById(R.id.send_again);
        this.cancelView = (TextView) findViewById(R.id.tv_cancel);
        // Both rows use this popup as their listener, and onClick tells them apart by view id.
        setViewClickListener(this,sendAgainView, cancelView);
    }


    @Override
    protected Animation getShowAnimation() {
        // The slide offsets here are raw numbers and are not passed through dipToPx.
        return getTranslateAnimation(600, 0, 400);
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation( 0,600, 400);
    }

    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return  getPopupViewById(R.layout.popup_message_failed);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                // Cancel notifies the callback if one is set and always closes the popup.
                if(callback != null)
                    callback.onCancel();
                dismiss();
                break;

            case R.id.send_again:
                if(callback != null)
                    callback.onSendAgain();
                break;
        }
    }

    public MessageFailedCallback getCallback() {
        return callback;
    }

    /**
     * With no callback set, send-again does nothing and cancel only closes the popup.
     */
    public void setCallback(MessageFailedCallback callback) {
        this.callback = callback;
    }

    public interface MessageFailedCallback{
        void onSendAgain();
        void onCancel();
    }
}
