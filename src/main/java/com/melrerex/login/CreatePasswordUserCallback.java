/*
 * Puts the fetched user's avatar into the create-pattern screen's avatarView through the image
 * loader. A null user, a missing avatar URL, a missing view or an error leaves the view as it was.
 */
package com.melrerex.login;

import com.melrerex.base.data.ErrorData;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the signed-in user's avatar on the create-pattern screen once the user is fetched.
 */
public class CreatePasswordUserCallback implements UserManager.UserCallback2 {

	private final LockPatternCreatePasswordActivity activity;

	public CreatePasswordUserCallback(LockPatternCreatePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(LZUser user) {
		if (user != null && user.getAvatarUrl() != null && activity.avatarView != null) {
			ImageLoader.getInstance().displayImage(user.getAvatarUrl(), activity.avatarView);
		}
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
	}
}
