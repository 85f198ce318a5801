/*
 * Hosts three child fragments behind a SwitcherView tab strip and shows one at a time inside
 * R.id.content. onCreateView first looks up existing children by tag, so fragments the manager
 * restored are reused instead of added a second time, and then selects tab 0. Each switch hides
 * every existing child and then shows the chosen one, creating and adding it on first use, all in
 * one transaction.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.user.UserListFragment;
import com.melrerex.base.view.SwitcherView;

public class TopicFragment extends BaseFragment {

	private FragmentManager fragmentManager;
	private HottestTopicFragment hottestTopicFragment;// 热门话题页面
	private NewestTopicFragment latestTopicFragment;// 最新话题页面
	private UserListFragment userListFragment;// 用户列表页面
	private SwitcherView switcherView;
	private View topicView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		topicView = inflater.inflate(R.layout.topic_view, null);
		initView();
		// Child fragment manager, so the tabs live and are restored with this fragment.
		fragmentManager = getChildFragmentManager();
		// These tags must match the ones passed to transaction.add in setTabSelection, or restored
		// fragments would be missed and duplicated.
		hottestTopicFragment = (HottestTopicFragment) fragmentManager.findFragmentByTag("hottest_topic");
		latestTopicFragment = (NewestTopicFragment) fragmentManager.findFragmentByTag("latest_topic");
		userListFragment = (UserListFragment) fragmentManager.findFragmentByTag("user_list");
		// Runs after the tag lookup, so a restored tab-0 fragment is shown rather than added
		// again.
		setTabSelection(0);

		return topicView;
	}

	private void initView() {
		switcherView = (SwitcherView)topicView.findViewById(R.id.switcher_view);
		// The three titles map in order to indices 0, 1 and 2 handled by setTabSelection.
		switcherView.setItemTitles(new String[] {
				getResources().getString(R.string.hot_ciyuan),
				getResources().getString(R.string.hot_post),
				getResources().getString(R.string.hot_user)
		});
		switcherView.setHasIcon(false);
		switcherView.setOnSwitchListener(new SwitcherView.OnSwitchListener() {
			
			@Override
			public void doSwitch(int index) {
				setTabSelection(index);
			}
		});
		switcherView.initItems();
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示热门话题，1表示最新话题，2表示用户列表。
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// An index outside 0–2 matches no case: every child is hidden and the transaction is
		// committed with nothing shown.
		switch (index) {
		case 0:
			// Padding stays on the shared container, so tabs 0 and 1 reset it to zero after tab 2
			// has set it.
			topicView.findViewById(R.id.content).setPadding(0, 0, 0, 0);
			if (hottestTopicFragment == null) {
				hottestTopicFragment = new HottestTopicFragment();
				transaction.add(R.id.content, hottestTopicFragment, "hottest_topic");
			}
			else {
				transaction.show(hottestTopicFragment);
			}
			break;
		case 1:
			topicView.findViewById(R.id.content).setPadding(0, 0, 0, 0);
			if (latestTopicFragment == null) {
				latestTopicFragment = new NewestTopicFragment();
				transaction.add(R.id.content, latestTopicFragment, "latest_topic");
			}
			else {
				transaction.show(latestTopicFragment);
			}
			break;
		case 2:
			// Tab 2 adds 10 dp of top padding, e.g. 20 px at density 2.
			topicView.findViewById(R.id.content).setPadding(0, Float.valueOf(10*Define.DENSITY).intValue(), 0, 0);
			if (userListFragment == null) {
				userListFragment = new UserListFragment();
				Bundle args = new Bundle();
				// The user list is created in FOLLOW mode with a fixed uid of 2.
				args.putInt("type", UserListFragment.UserType.FOLLOW.type);
				args.putLong("uid", 2);
				userListFragment.setArguments(args);
				transaction.add(R.id.content, userListFragment, "user_list");
			}
			else {
				transaction.show(userListFragment);
			}
			break;
		}
		// commit() schedules the transaction on the main thread instead of applying it at once.
		transaction.commit();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Each fragment is created only when its tab is first chosen, so each may still be null
		// here.
		if (hottestTopicFragment != null) {
			transaction.hide(hottestTopicFragment);
		}
		if (latestTopicFragment != null) {
			transaction.hide(latestTopicFragment);
		}
		if (userListFragment != null) {
			transaction.hide(userListFragment);
		}
	}

	/**
	 * Pairs each constant with an int code, HEADER 0 and ITEM 1, read through the public type
	 * field.
	 */
	public enum ItemType {
		HEADER(0), ITEM(1);
		public int type;

		private ItemType(int type) {
			this.type = type;
		}
	}
}
