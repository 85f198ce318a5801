/*
 * Shows the retry popup for one failed chat message and carries out the choice made in it. A retry
 * hands the stored message back to the activity when it is an IMActivity, then tells the optional
 * callback. Dismissing a popup that is showing drops the activity, the message and the callback,
 * so each helper serves a single message.
 */
package com.melrerex.helper;

import android.app.Activity;

import com.melrerex.widget.popup.PopupMessageFailed;
import com.melrerex.im.IMActivity;
import com.melrerex.model.LZMessage;

public class CiyuanIMSendMessageFailPopupHelper implements PopupMessageFailed.MessageFailedCallback{

	private PopupMessageFailed popup;
	private Activity activity;
	private LZMessage message;
	private PopupMessageFailed.MessageFailedCallback callback;
	
	public CiyuanIMSendMessageFailPopupHelper(Activity activity,LZMessage message) {
		super();
		this.activity = activity;
		this.message = message;
	}
	
	public void showPopup(){
		if(popup == null){
			popup = new PopupMessageFailed(activity);
			popup.setCallback(this);
		}
		if(activity instanceof IMActivity)((IMActivity)activity).hideChatInput();
		popup.showPopupWindow();
	}
	
	public void dismissPopup(){
		// References are cleared only when the popup was showing. After that, onSendAgain fails
		// the IMActivity check and only dismisses.
		if(popup != null && popup.isShowing()){
			popup.dismiss();
			activity = null;
			message = null;
			callback =null;
		}
	}

	@Override
	public void onSendAgain() {
		if(activity instanceof IMActivity){
			((IMActivity) activity).reSendMessage(message);
			if(callback != null){
				callback.onSendAgain();
			}
		}
		dismissPopup();
	}

	@Override
	public void onCancel() {
		dismissPopup();
	}

	public PopupMessageFailed.MessageFailedCallback getCallback() {
		return callback;
	}

	public void setCallback(PopupMessageFailed.MessageFailedCallback callback) {
		this.callback = callback;
	}

}
