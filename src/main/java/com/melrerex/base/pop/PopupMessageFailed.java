/*
 * Bottom popup shown when a message fails to send. Its two text rows send taps to a
 * caller-supplied callback: resend leaves the popup open, and cancel closes it. The callback is
 * set through setCallback and read only in onClick, so before it is set a tap does nothing except
 * the cancel dismissal.
 */
package com.melrerex.base.pop;

import com.github.basepopup.BasePopupWindow;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class PopupMessageFailed extends BasePopupWindow implements View.OnClickListener {

	private CiyuanMessageFailPopupCallback callback;
	/**
	 * Field initializers run after super(context) returns, so these lookups see the view tree the
	 * base constructor built.
	 */
	private TextView send_again = (TextView) findViewById(R.id.send_again);
	private TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);

	public PopupMessageFailed(Activity context) {
		super(context);
		setViewClickListener(this, send_again,tv_cancel);
	}

	@Override
	protected Animation getShowAnimation() {
		return getTranslateAnimation(600, 0, 400);
	}

	@Override
	public Animation getExitAnimation() {
		return getTranslateAnimation(0, 600, 400);
	}

	@Override
	protected View getClickToDismissView() {
		return mPopupView;
	}

	@Override
	public View getPopupView() {
		return getPopupViewById(R.layout.popup_message_failed);
	}

	@Override
	public View getAnimaView() {
		return findViewById(R.id.popup_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_again:{
			if(callback!=null){
				callback.onResend();
			}
			break;
		}
		case R.id.tv_cancel:{
			if(callback!=null){
				callback.onCancle();
			}
			// dismiss sits outside the null check, so cancel closes the popup even with no
			// callback set, while resend leaves closing to the callback.
			dismiss();
			break;
		}
		default:{
			break;
		}
		}
	}
	
	public CiyuanMessageFailPopupCallback getCallback() {
		return callback;
	}

	public void setCallback(CiyuanMessageFailPopupCallback callback) {
		this.callback = callback;
	}





	public static interface CiyuanMessageFailPopupCallback{
		void onResend();
		void onCancle();
	}
}
