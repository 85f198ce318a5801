/*
 * Maps a LycheeActivity page constant to a new fragment for that main-screen tab, making a fresh
 * instance on every call.
 */
package com.melrerex.erciyuan.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melrerex.explore.CiyuanExploreFragment;
import com.melrerex.news.CiYuanFragment;
import com.melrerex.notification.CiyuanMessageFragment;
import com.melrerex.topic.MyTopiclistFragment;
import com.melrerex.user.UserHomeFragment;

/**
 * Makes the fragment of each main-screen tab.
 */
public class LycheeTabFactory {

	/**
	 * Only the me tab gets arguments; a page value matching no case returns null, so callers must
	 * cope with no fragment.
	 */
	public static Fragment createTab(int page) {
		switch (page) {
		case LycheeActivity.PAGE_HOME:
			return new CiYuanFragment();
		case LycheeActivity.PAGE_TOPIC:
			return new MyTopiclistFragment();
		case LycheeActivity.PAGE_EXPLORE:
			return new CiyuanExploreFragment();
		case LycheeActivity.PAGE_MESSAGE:
			return new CiyuanMessageFragment();
		case LycheeActivity.PAGE_ME:
			UserHomeFragment fragment = new UserHomeFragment();
			Bundle arguments = new Bundle();
			// mode 0 is the signed-in user's own page.
			arguments.putInt("mode", 0);
			fragment.setArguments(arguments);
			return fragment;
		default:
			return null;
		}
	}
}
