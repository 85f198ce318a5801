/*
 * Fragment with a title bar and a two-item switcher that shows one of two child fragments in
 * R.id.content: the followed-topic list at index 0 and the followed timeline at index 1. Children
 * are created the first time their tab is chosen and afterwards only hidden or shown, so each
 * keeps its state. Their tags let onCreateView pick up children that the child fragment manager
 * restored. currentSelectIndex routes roll-to-top and search-closing calls to the visible tab, and
 * onClear removes both children so they are rebuilt on the next selection.
 */
package com.melrerex.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.topic.CreateTopicActivity;
import com.melrerex.base.view.SwitcherView;

public class CiYuanFragment extends BaseFragment {

	private View ciyuanView;
	private RelativeLayout titleBarRelativeLayout;
	private ImageView addCiyuanImageView;
	private ImageView sendNewsImageView;
	private SwitcherView switcherView;

	private FragmentManager fragmentManager;
	private FollowedTimelineFragment timeLineFragment;
	private MyFollowTopicFragment myFollowTopicFragment;

	private int currentSelectIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ciyuanView = inflater.inflate(R.layout.ciyuan_fragment_view, null);
		initView();
		fragmentManager = getChildFragmentManager();
		// These lookups run before setTabSelection(0) so that children restored under the same
		// tags are reused and shown, not added a second time.
		myFollowTopicFragment = (MyFollowTopicFragment) fragmentManager.findFragmentByTag("my_follow_topic");
		timeLineFragment = (FollowedTimelineFragment) fragmentManager.findFragmentByTag("time_line");
		setTabSelection(0);

		return ciyuanView;
	}

	private void initView() {
		titleBarRelativeLayout = (RelativeLayout) ciyuanView.findViewById(R.id.rl_title_bar);
		addCiyuanImageView = (ImageView) ciyuanView.findViewById(R.id.iv_add_ciyuan);
		sendNewsImageView = (ImageView) ciyuanView.findViewById(R.id.iv_send_news);
		switcherView = (SwitcherView) ciyuanView.findViewById(R.id.switcher_view);

		// Title order fixes the index passed to doSwitch: the first title selects 0 (topics) and
		// the second selects 1 (timeline).
		switcherView.setItemTitles(new String[] { getResources().getString(R.string.ciyuan),
				getResources().getString(R.string.newest) });

		switcherView.setHasIcon(false);
		switcherView.setOnSwitchListener(new SwitcherView.OnSwitchListener() {

			@Override
			public void doSwitch(int index) {
				setTabSelection(index);
			}
		});
		switcherView.initItems();

		// The cast means this fragment must be hosted by a LycheeActivity; any other host throws
		// ClassCastException on tap.
		sendNewsImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((LycheeActivity) getActivity()).takePhoto();
			}
		});

		addCiyuanImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CreateTopicActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Hides every existing child and then shows or adds the chosen one in a single transaction, so
	 * only that one is visible after commit.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		// The index is recorded before the switch, so a value other than 0 or 1 is still stored
		// even though it leaves every child hidden.
		currentSelectIndex = index;
		switch (index) {
		case 0:
			if (null == myFollowTopicFragment) {
				myFollowTopicFragment = new MyFollowTopicFragment();
				transaction.add(R.id.content, myFollowTopicFragment, "my_follow_topic");
			} else {
				transaction.show(myFollowTopicFragment);
			}

			break;
		case 1:
			if (timeLineFragment == null) {
				timeLineFragment = new FollowedTimelineFragment();
				transaction.add(R.id.content, timeLineFragment, "time_line");
			} else {
				transaction.show(timeLineFragment);
			}

			break;
		default:
			break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (null != timeLineFragment) {
			transaction.hide(timeLineFragment);
		}
		if (null != myFollowTopicFragment) {
			transaction.hide(myFollowTopicFragment);
		}
	}

	/**
	 * Forwards only to the visible tab's child, and does nothing if that child has not been
	 * created yet.
	 */
	public void onRollToTop() {
		switch (currentSelectIndex) {
		case 0:
			if (null != myFollowTopicFragment) {
				myFollowTopicFragment.onRollToTop();
			}
			break;
		case 1:
			if (null != timeLineFragment) {
				timeLineFragment.onRollToTop();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only when the topic tab is current, its fragment exists, and that fragment's
	 * isCloseTopicSearch returns true.
	 */
	public boolean isNeedToCloseMyFollowTopicFragmentSearch() {
		if (currentSelectIndex == 0 && null != myFollowTopicFragment) {
			return myFollowTopicFragment.isCloseTopicSearch();
		}

		return false;
	}

	public void setTitleBarVisibility(int visibility) {
		titleBarRelativeLayout.setVisibility(visibility);
	}

	/**
	 * Each child is cleared, removed, and its field nulled, so the next setTabSelection creates a
	 * fresh one. currentSelectIndex keeps its value.
	 */
	public void onClear() {
		if (null != timeLineFragment) {
			timeLineFragment.clear();
			fragmentManager.beginTransaction().remove(timeLineFragment).commit();
			timeLineFragment = null;
		}

		if (null != myFollowTopicFragment) {
			myFollowTopicFragment.clear();
			fragmentManager.beginTransaction().remove(myFollowTopicFragment).commit();
			myFollowTopicFragment = null;
		}
	}
}
