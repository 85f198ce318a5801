/*
 * Hosts two child fragments, system notifications and like notifications, under a SwitcherView
 * whose tab index picks which one is visible. onCreateView first looks the children up by tag so
 * that ones restored by the child fragment manager are reused. It then selects tab 0. Each tab
 * switch runs one transaction that hides every existing child and then shows or adds the chosen
 * one.
 */
package com.melrerex.notification;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.base.view.SwitcherView;

public class NotificationFragment extends BaseFragment {
	private FragmentManager fragmentManager;
	private View notificationView;
	private SwitcherView switcherView;
	private SystemNotificationFragment systemNotificationFragment;
	private LikeNotificationFragment likeNotificationFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		notificationView = inflater.inflate(R.layout.notification_view, null);

		initView();

		fragmentManager = getChildFragmentManager();
		// These tags must match the ones used in setTabSelection's add calls, or a restored
		// fragment would be missed and a second copy added.
		systemNotificationFragment = (SystemNotificationFragment) fragmentManager.findFragmentByTag("system_notification");
		likeNotificationFragment = (LikeNotificationFragment) fragmentManager.findFragmentByTag("like_notification");
		// 第一次启动时选中第0个tab
		setTabSelection(0);

		
		return notificationView;
	}

	private void initView() {
		switcherView = (SwitcherView) notificationView.findViewById(R.id.switcher_view);
		// Title order fixes the index mapping: index 0 is system notifications and index 1 is
		// likes, matching the switch cases.
		switcherView.setItemTitles(new String[]{getResources().getString(R.string.notification), getResources().getString(R.string.like)});
		switcherView.setHasIcon(false);
		switcherView.setOnSwitchListener(new SwitcherView.OnSwitchListener() {
			
			@Override
			public void doSwitch(int selectedIndex) {
				setTabSelection(selectedIndex);
			}
		});
		
		switcherView.initItems();
	}
	
	// 设置Tab
	private void setTabSelection(int index) {

		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏所有Fragment
		hideFragments(transaction);
		// Any index other than 0 or 1 still commits the hides, leaving no child visible.
		switch (index) {
		case 0:
			if (systemNotificationFragment == null) {
				// 当Fragment未被创建过时，创建一个并添加到界面上
				systemNotificationFragment = new SystemNotificationFragment();
				// A fragment is created and added only on its first selection; afterwards the
				// field is non-null and later selections just show it, keeping its state.
				transaction.add(R.id.content, systemNotificationFragment, "system_notification");
			} else {
				transaction.show(systemNotificationFragment);

			}
			break;
		case 1:
			if (likeNotificationFragment == null) {
				likeNotificationFragment = new LikeNotificationFragment();
				transaction.add(R.id.content, likeNotificationFragment, "like_notification");
			} else {
				transaction.show(likeNotificationFragment);
			}
			break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (systemNotificationFragment != null) {
			transaction.hide(systemNotificationFragment);
		}
		if (likeNotificationFragment != null) {
			transaction.hide(likeNotificationFragment);
		}
	}

}
