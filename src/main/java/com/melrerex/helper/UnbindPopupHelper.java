/*
 * Shows an unbinding popup that is created on the first show and then reused. The popup is closed
 * when it reports either unbind or cancel through UnbindCallback, and choosing unbind does nothing
 * else here.
 */
package com.melrerex.helper;

import android.content.Context;
import android.view.View;

import com.melrerex.view.LZPopupWindow;
import com.melrerex.view.LZUnbindingPopupView;

public class UnbindPopupHelper implements LZUnbindingPopupView.UnbindCallback {

	private Context context;
	
	private LZPopupWindow unbindPopupWindow;

	public UnbindPopupHelper(Context context) {
		this.context = context;
	}

	public void showReportPopup(View parentView) {
		if (unbindPopupWindow == null) {
			LZUnbindingPopupView unbindingPopupView = new LZUnbindingPopupView(context);
			unbindingPopupView.setUnbindCallback(this);
			unbindPopupWindow = new LZPopupWindow(parentView, unbindingPopupView);
		}
		unbindPopupWindow.showAtLocation();
	}
	
	public void hideReportPopup() {
		// Skips dismiss when the popup was never created or is already hidden.
		if(unbindPopupWindow != null && unbindPopupWindow.isShowing()) {
			unbindPopupWindow.dismiss();
		}
	}

	@Override
	public void unbind() {
		hideReportPopup();
	}

	@Override
	public void cancel() {
		hideReportPopup();
	}

}
