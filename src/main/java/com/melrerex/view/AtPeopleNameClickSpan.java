/*
 * Makes a span of text act as a clickable mention. A click strips every '@' from the stored name,
 * shows a progress dialog through the hosting activity and asks UserManager for that user. On
 * reply it hides the dialog and either opens the user's info card or shows a toast built from the
 * first error code. Clicks stop early when loginIfVistor returns true or the name is empty. The
 * dialog is created lazily on the first click and shared by the click handler and both callbacks.
 */
package com.melrerex.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;

public class AtPeopleNameClickSpan extends ClickableSpan {
	private String atPeopleName;
	private LZProgressDialog progressDialog;
	private Context context;
	/**
	 * A single callback instance serves every click, and it reads the context field when the reply
	 * arrives, so a later setContext also redirects pending replies.
	 */
	private UserManager.UserCallback2 getUserInfoCallback = new UserManager.UserCallback2() {

		@Override
		public void onResponse(LZUser lzUser) {
			showOrDismissDialog(context, false);
			InfoCardManager.launch(context, lzUser.getId());
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			showOrDismissDialog(context, false);
			UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error.getErrors().get(0)));
		}
	};

	public AtPeopleNameClickSpan(String atPeopleName, Context context) {
		super();
		this.atPeopleName = atPeopleName;
		this.context = context;
	}

	@Override
	public void onClick(View textView) {
		//游客需先登录
		if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
			return;
		}
		if (TextUtils.isEmpty(atPeopleName)) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new LZProgressDialog(context);
		}
		// The stripped name is stored back into the field, so later clicks look up the already
		// stripped name.
		atPeopleName = atPeopleName.replace("@", "");
		showOrDismissDialog(context, true);
		UserManager.getInstance().getUserInfo(atPeopleName, getUserInfoCallback);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}

	/**
	 * A context of neither activity type shows no dialog, but the lookup in onClick still runs.
	 */
	private void showOrDismissDialog(Context context, boolean isShow) {
		if (context instanceof BaseActivity) {
			((BaseActivity)context).showProgressDialog(progressDialog, isShow);
		} else if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity)context).showOrDimissDialogInBase(progressDialog, isShow);
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
