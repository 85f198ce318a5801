package com.melrerex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.im.ChatFragment;
import com.melrerex.model.LZUnReadNotification;
import com.melrerex.base.view.SwitcherView;

/**
 * Message screen with two tabs, 0 for messages and 1 for chat. Each tab's child fragment is
 * created on first selection and then hidden or shown.
 */
public class CiyuanMessageFragment extends BaseFragment {
	private FragmentManager fragmentManager;
	private View notificationView;
	private int currentSelectIndex = 0;
	private SwitcherView switcherView;
	private CiyuanNotificationFragment notificationFragment;
	private CiyuanLikeFragment likeFragment;
	private ChatFragment chatFragment;
	private LZUnReadNotification unReadNotification;
	
	/**
	 * These counts may be set before the view exists. initViews replays any positive ones into
	 * setRedDotTips once the switcher is built.
	 */
	private int markUnreadNotificationCount = 0;
	private int markUnreadLikeCount = 0;
	private int markChatUnreadCount = 0;
	
	/**
	 * Flag values for setRedDotTips. NOT_SET_TIP leaves that kind untouched. Any other value
	 * applies unReadCount to that kind.
	 */
	public static final int NOT_SET_TIP = -1;
	public static final int UN_NEW_TIP = 0;
	public static final int NEW_TIP = 1;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		notificationView = inflater.inflate(R.layout.ciyuan_notification, null);

		fragmentManager = getChildFragmentManager();
		notificationFragment = (CiyuanNotificationFragment) fragmentManager.findFragmentByTag("notification");
		chatFragment = (ChatFragment) fragmentManager.findFragmentByTag("chat");

		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiverMessage");
		filter.addAction("refreshChatUnreadCount");
		getActivity().registerReceiver(chatReceiver, filter);
		return notificationView;
	}

	/** A chat message came, was sent or was read: the chat list reloads and its tab's dot follows. */
	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshConversation();
			setRedDotTips(NOT_SET_TIP, NOT_SET_TIP, NEW_TIP, Integer.parseInt(DatabaseControl.getUnreadMessageCount()));
		}
	};

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(chatReceiver);
		super.onDestroyView();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		switcherView = (SwitcherView) notificationView.findViewById(R.id.switcher_view);
		switcherView.setItemTitles(new String[]{getResources().getString(R.string.message), getResources().getString(R.string.chat)});
		switcherView.setHasIcon(false);
		switcherView.setOnSwitchListener(new SwitcherView.OnSwitchListener() {
			
			@Override
			public void doSwitch(int selectedIndex) {
				setTabSelection(selectedIndex);
			}
		});
		
		// Items must exist before red dots can be set on them, so the tips are replayed only after
		// initItems.
		switcherView.initItems();
		markChatUnreadCount = Integer.parseInt(DatabaseControl.getUnreadMessageCount());
		if(markUnreadNotificationCount > 0) {
			this.setRedDotTips(1, -1, -1, markUnreadNotificationCount);
		}
		
		if(markUnreadLikeCount > 0) {
			this.setRedDotTips(-1, 1, -1, markUnreadLikeCount);
		}
		
		if(markChatUnreadCount > 0) {
			this.setRedDotTips(-1, -1, 1, markChatUnreadCount);
		}
		
		setTabSelection(0);
	}
	
	// 设置Tab
	private void setTabSelection(int index) {

        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Everything is hidden first so that only the selected tab is visible after the commit.
        hideFragments(transaction);
        // Indices other than 0 and 1 are still recorded, but then every tab stays hidden.
        currentSelectIndex = index;
		switch (index) {
		case 0:
			if (notificationFragment == null) {
				notificationFragment = new CiyuanNotificationFragment();
				transaction.add(R.id.content, notificationFragment, "notification");
				// A new notification tab receives the like count known at creation. Later changes
				// reach it through setRedDotTips.
				notificationFragment.setMarkUnreadLikeCount(markUnreadLikeCount);
			} else {
				transaction.show(notificationFragment);
			}
			break;
			
		case 1:
			if (chatFragment== null) {
				chatFragment = new ChatFragment();
				transaction.add(R.id.content, chatFragment, "chat");
			} else {
				// Coming back to the chat tab reloads the conversations before showing them.
				chatFragment.getConversation();
				transaction.show(chatFragment);
			}
			break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (notificationFragment != null) {
			transaction.hide(notificationFragment);
		}
		if(chatFragment != null) {
			transaction.hide(chatFragment);
		}
	}

	
	public int getMarkUnreadNotificationCount() {
		return markUnreadNotificationCount;
	}

	public void setMarkUnreadNotificationCount(int markUnreadNotificationCount) {
		this.markUnreadNotificationCount = markUnreadNotificationCount;
	}

	public int getMarkUnreadLikeCount() {
		return markUnreadLikeCount;
	}

	public void setMarkUnreadLikeCount(int markUnreadLikeCount) {
		this.markUnreadLikeCount = markUnreadLikeCount;
	}
	
	
	public int getMarkChatUnreadCount() {
		return markChatUnreadCount;
	}

	public void setMarkChatUnreadCount(int markChatUnreadCount) {
		this.markChatUnreadCount = markChatUnreadCount;
	}

	/**
	 * 设置红点提示
	 * @param isNewNotification 是否有新通知 UN_NEW_TIP 或 NEW_TIP
	 * @param isNewLike 是否有新赞   UN_NEW_TIP 或 NEW_TIP
	 * @param isNewChat 是否有新消息  UN_NEW_TIP 或 NEW_TIP
	 */
	public void setRedDotTips(int isNewNotification, int isNewLike, int isNewChat, int unReadCount) {
		if(isNewNotification != NOT_SET_TIP) {
			markUnreadNotificationCount = unReadCount;
		}
		if(isNewLike != NOT_SET_TIP) {
			markUnreadLikeCount = unReadCount;
			if(notificationFragment != null) {
				notificationFragment.setMarkUnreadLikeCount(markUnreadLikeCount);
			}
		}
		
		// For chat only the dot on tab 1 changes, and the count is not stored. Zero hides the dot
		// with INVISIBLE, so it keeps its space.
		if(isNewChat != NOT_SET_TIP) {
			if(unReadCount == 0) {
				switcherView.setRedRoundDotVisible(View.INVISIBLE, 1);
			} else {
				switcherView.setRedRoundDotVisible(View.VISIBLE, 1);
			}
		}
		
	}

	/**
	 * Moves the switcher and the content to tab 0 together, so the highlighted tab matches the
	 * visible fragment.
	 */
	public void setNotificationTag() {
		switcherView.setSelectedIndex(0);
		setTabSelection(0);
	}
	
	public void onRollToTop() {
		switch (currentSelectIndex) {
		case 0:
			if(notificationFragment != null) {
				notificationFragment.scrollToTop();
			}
			break;
		case 1:
			if(likeFragment != null) {
				likeFragment.onRollToTop();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * After this, selecting tab 0 creates and adds a fresh notification fragment. The chat
	 * fragment is kept.
	 */
	public void onClear(){
		if(notificationFragment != null) {
			notificationFragment.clearMemory(true);
			notificationFragment = null;
		}
		if(likeFragment != null) {
			likeFragment.clear();
			likeFragment = null;
		}
	}

	public LZUnReadNotification getUnReadNotification() {
		return unReadNotification;
	}

	/**
	 * Always stored, but forwarded only when the notification tab already exists.
	 */
	public void setUnReadNotification(LZUnReadNotification unReadNotification) {
		this.unReadNotification = unReadNotification;
		if(notificationFragment != null) {
			notificationFragment.setUnReadNotification(unReadNotification);
		}
	}

	/**
	 * Does nothing until the chat tab has been opened once.
	 */
	public void refreshConversation(){
		if(chatFragment != null) {
			chatFragment.getConversation();
		}
	}

}
