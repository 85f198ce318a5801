package com.melrerex.erciyuan.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makes the fragment of each main-screen tab from its class name, so each tab's part brings its
 * own fragment. A tab whose fragment class is not in the program gets an empty page naming it.
 */
public class LycheeTabFactory {

	/** Tab fragment class names, by page (LycheeActivity.PAGE_*). */
	public static String getTabClassName(int page) {
		switch (page) {
		case LycheeActivity.PAGE_HOME:
			return "com.melrerex.news.CiYuanFragment";
		case LycheeActivity.PAGE_TOPIC:
			return "com.melrerex.topic.MyTopiclistFragment";
		case LycheeActivity.PAGE_EXPLORE:
			return "com.melrerex.topic.ThreeTabExploreFragment";
		case LycheeActivity.PAGE_MESSAGE:
			return "com.melrerex.notification.CiyuanMessageFragment";
		case LycheeActivity.PAGE_ME:
			return "com.melrerex.user.UserHomeFragment";
		default:
			return null;
		}
	}

	public static Fragment createTab(int page) {
		String className = getTabClassName(page);
		Fragment fragment = null;
		try {
			fragment = (Fragment) Class.forName(className).newInstance();
		} catch (Exception e) {
			fragment = new EmptyTabFragment();
		} catch (LinkageError e) {
			fragment = new EmptyTabFragment();
		}
		Bundle arguments = new Bundle();
		if (page == LycheeActivity.PAGE_ME) {
			// UserHomeFragment: mode 0 is the signed-in user's own page.
			arguments.putInt("mode", 0);
		}
		arguments.putString("tabClassName", className);
		fragment.setArguments(arguments);
		return fragment;
	}

	/** The page of a tab whose fragment is not in the program. */
	public static class EmptyTabFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView textView = new TextView(getActivity());
			textView.setGravity(Gravity.CENTER);
			textView.setText("(" + getArguments().getString("tabClassName") + ")");
			return textView;
		}
	}
}
