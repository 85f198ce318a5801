package com.melrerex.base.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.melrerex.base.bean.LZUser;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Group chat round view.
 */
public abstract class GroupChatRoundView extends LinearLayout implements
		ClearMemoryObject {

	/**
	 * The Image views.
	 */
	protected List<RoundedImageView> imageViews = new ArrayList<RoundedImageView>();

	/**
	 * Instantiates a new Group chat round view.
	 *
	 * @param context the context
	 */
	public GroupChatRoundView(Context context) {
		super(context);
	}

	/**
	 * Init image views.
	 */
	protected abstract void initImageViews();

	/**
	 * Release memory.
	 */
	public void releaseMemory() {
		// Only empties the slot list; the image views keep their bitmaps, and setUser loads
		// nothing until the list is refilled.
		if (imageViews != null && imageViews.size() > 0)
			imageViews.clear();
	}

	/**
	 * Sets user.
	 *
	 * @param users the users
	 */
	public void setUser(List<LZUser> users) {
		// Bounded by the shorter list: five users in a four-slot view fill four slots; two users
		// leave slots three and four untouched.
		for (int index = 0; index < users.size() && index < imageViews.size(); index++) {
			ImageCacheManager.getInstance()
					.getImage(users.get(index).getAvatarUrl(),
							imageViews.get(index),
							R.drawable.default_146px_light,
							R.drawable.default_146px_light,
							R.drawable.default_146px_light);
		}
	}
}
