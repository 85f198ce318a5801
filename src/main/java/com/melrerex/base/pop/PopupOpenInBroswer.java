/*
 * Bottom popup for a web page with three rows: open in browser, copy link and cancel. onClick
 * routes each row's tap to the matching WebviewMoreCallback method. The callback set through
 * setWebviewMoreCallback is the only state onClick reads, and each branch calls it before
 * dismissing.
 */
package com.melrerex.base.pop;

import com.github.basepopup.BasePopupWindow;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class PopupOpenInBroswer extends BasePopupWindow implements View.OnClickListener {

	private WebviewMoreCallback webviewMoreCallback;
	/**
	 * Initialized after super(context) returns, so findViewById searches the layout the base
	 * constructor set up. These three views are the ones registered for clicks.
	 */
	private LinearLayout open_in_broswer = (LinearLayout) findViewById(R.id.ll_open_in_broswer);
	private LinearLayout copy_link = (LinearLayout) findViewById(R.id.ll_copy_link);
	private TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);

	public PopupOpenInBroswer(Activity context) {
		super(context);
		setViewClickListener(this, open_in_broswer,copy_link,tv_cancel);
	}

	/**
	 * Show and exit use the same arguments with the first two swapped, so the exit runs the entry
	 * path in reverse.
	 */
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
		return getPopupViewById(R.layout.popup_open_in_webview);
	}

	@Override
	public View getAnimaView() {
		return findViewById(R.id.popup_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_open_in_broswer:{
			if(webviewMoreCallback!=null){
				webviewMoreCallback.onOpenWebClient();
				// dismiss runs only inside the null check, so with no callback set, a tap on any
				// row leaves the popup open.
				dismiss();
			}
			break;
		}
		case R.id.ll_copy_link:{
			if(webviewMoreCallback!=null){
				webviewMoreCallback.onCopyLink();
				dismiss();
			}
			break;
		}
		case R.id.tv_cancel:{
			if(webviewMoreCallback!=null){
				webviewMoreCallback.onCancle();
				dismiss();
			}
			break;
		}
		default:{
			break;
		}
		}
	}

	public WebviewMoreCallback getWebviewMoreCallback() {
		return webviewMoreCallback;
	}

	public void setWebviewMoreCallback(WebviewMoreCallback webviewMoreCallback) {
		this.webviewMoreCallback = webviewMoreCallback;
	}





	public static interface WebviewMoreCallback{
		void onOpenWebClient();
		void onCopyLink();
		void onCancle();
	}
}
