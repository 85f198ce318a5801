/*
 * Click listener that opens the profile page of the user given at construction through
 * GroupChatApi.openUserPage with false; with a null user a click does nothing.
 */
package com.melrerex.helper;

import android.content.Context;
import android.view.View;

import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.base.bean.LZUser;

public class HasUserClickListener implements View.OnClickListener {

	private Context context;
	private LZUser user;

	public HasUserClickListener(Context context, LZUser user) {
		this.context = context;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		if (user != null) {
			GroupChatApi.openUserPage(context, user.getId(), false);
		}
	}
}
