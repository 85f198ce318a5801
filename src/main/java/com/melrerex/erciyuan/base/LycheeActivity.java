package com.melrerex.erciyuan.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.api.NotificationApi;
import com.melrerex.base.data.ErrorData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.IMManager;
import com.melrerex.model.LZUnReadNotification;
import com.melrerex.news.TakePhotoActivity;
import com.melrerex.util.StringUtil;

/**
 * The main screen: a content area holding one tab fragment at a time and the bottom tab bar
 * (home, topics, explore, messages, me). Each tab's fragment is made by {@link LycheeTabFactory}.
 * Like the other screens it takes the app-wide broadcasts of {@link BaseActivity} and stands in the
 * app's list of open screens; it keeps the chat connected while shown.
 */
public class LycheeActivity extends BaseActivity implements View.OnClickListener {

	public static final int PAGE_HOME = 10000;
	/** The topic page; topic.WebviewExploreFragment checks for it. */
	public static final int PAGE_TOPIC = 10001;
	public static final int PAGE_EXPLORE = 10002;
	public static final int PAGE_MESSAGE = 10003;
	public static final int PAGE_ME = 10004;

	private static final int[] PAGES = { PAGE_HOME, PAGE_TOPIC, PAGE_EXPLORE, PAGE_MESSAGE, PAGE_ME };
	private static final int[] TAB_IDS = { R.id.tv_tab_home, R.id.tv_tab_topic, R.id.tv_tab_explore,
			R.id.tv_tab_message, R.id.tv_tab_me };

	private LinearLayout tabBar;
	private TextView[] tabViews = new TextView[PAGES.length];
	private View messageDot;
	private Fragment[] fragments = new Fragment[PAGES.length];
	private int pageIndex = PAGE_HOME;

	/** Unread likes, notifications and official messages, cleared by refreshNotification. */
	private boolean[] unread = new boolean[3];

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("closeLycheeActivityAction".equals(action)) {
				finish();
			} else if ("select_message_fragment_action".equals(action)
					|| "openMessageFragment".equals(action)) {
				selectPage(PAGE_MESSAGE);
			} else if ("open_message_tab_action".equals(action)) {
				// A push arrived while the app was in front: other screens close on this
				// broadcast, the message tab opens with its dot on.
				unread[1] = true;
				updateMessageDot();
				selectPage(PAGE_MESSAGE);
			} else if ("select_explore_fragment_action".equals(action)
					|| "go_to_selected_fragment".equals(action)) {
				selectPage(PAGE_EXPLORE);
			} else if ("pushPromotionAction".equals(action)) {
				openPushTarget(intent);
			} else if ("refreshNotificationAction".equals(action)) {
				boolean[] param = intent.getBooleanArrayExtra("refreshParam");
				if (param != null && param.length == 3) {
					refreshNotification(param[0], param[1], param[2]);
				}
			} else if ("refreshChatUnreadCount".equals(action)) {
				updateMessageDot();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ErCiYuanApp.getInstance().pushActivity(this);
		setContentView(R.layout.lychee_main_view);
		tabBar = (LinearLayout) findViewById(R.id.ll_tab_bar);
		messageDot = findViewById(R.id.iv_message_dot);
		for (int i = 0; i < TAB_IDS.length; i++) {
			tabViews[i] = (TextView) findViewById(TAB_IDS[i]);
			tabViews[i].setOnClickListener(this);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("closeLycheeActivityAction");
		filter.addAction("select_message_fragment_action");
		filter.addAction("openMessageFragment");
		filter.addAction("open_message_tab_action");
		filter.addAction("select_explore_fragment_action");
		filter.addAction("go_to_selected_fragment");
		filter.addAction("refreshNotificationAction");
		filter.addAction("pushPromotionAction");
		filter.addAction("refreshChatUnreadCount");
		registerReceiver(receiver, filter);
		// the daily sign-in mission: sent at the main screen's start, once a day
		com.melrerex.util.AppSettingValueUtil.everyDaySignInOperation();

		for (int i = 0; i < PAGES.length; i++) {
			fragments[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(PAGES[i]));
		}
		if (getIntent().hasExtra("toMessageFragmentForPushType")) {
			selectPage(PAGE_MESSAGE);
		} else {
			selectPage(PAGE_HOME);
		}
		openPushTarget(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		IMManager.getInstance().makeSureConnect();
		// The server's unread likes and official messages light the message tab's dot.
		NotificationApi.getInstance().getUnReadNotification(new NotificationApi.CallBack() {
			@Override
			public void onResponse(LZUnReadNotification counts) {
				unread[0] = !"0".equals(counts.getLikes());
				unread[2] = !"0".equals(counts.getOfficials());
				updateMessageDot();
			}

			@Override
			public void onErrorResponse(ErrorData error) {
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.hasExtra("toMessageFragmentForPushType")) {
			selectPage(PAGE_MESSAGE);
		}
		openPushTarget(intent);
	}

	/** A tapped push names a post, topic, user or page (pid / tid / uid / url): it opens. */
	private void openPushTarget(Intent intent) {
		if (intent.hasExtra("pid")) {
			ActivityLauncher.startToNewsDetailActivity(this, Long.parseLong(intent.getStringExtra("pid")), false);
		} else if (intent.hasExtra("tid")) {
			ActivityLauncher.startToCiyuanTopicDetailActivity(this, Long.parseLong(intent.getStringExtra("tid")), false);
		} else if (intent.hasExtra("uid")) {
			ActivityLauncher.startToUserInfoActivity(this, Long.parseLong(intent.getStringExtra("uid")));
		} else if (intent.hasExtra("url") && intent.getStringExtra("url").startsWith("erciyuan://?")) {
			StringUtil.operationWebviewErciyuanUrl(this, intent.getStringExtra("url"));
		} else if (intent.hasExtra("url")) {
			ActivityLauncher.startToSimpleWebviewActivity(this, intent.getStringExtra("url"), true, false);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				selectPage(PAGES[i]);
				return;
			}
		}
	}

	/** Shows the tab of the given page, making its fragment the first time. */
	public void selectPage(int page) {
		int index = indexOf(page);
		if (index < 0) {
			return;
		}
		pageIndex = page;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null && i != index) {
				transaction.hide(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = LycheeTabFactory.createTab(page);
			transaction.add(R.id.fl_content, fragments[index], String.valueOf(page));
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commitAllowingStateLoss();
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == index);
		}
	}

	private int indexOf(int page) {
		for (int i = 0; i < PAGES.length; i++) {
			if (PAGES[i] == page) {
				return i;
			}
		}
		return -1;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/** True while the topic tab is the one shown. */
	public boolean isTopicTop() {
		return pageIndex == PAGE_TOPIC;
	}

	/** Hides the tab bar while the followed-topic search is open. */
	public void setStateForCiyuanSearch(boolean isSearching) {
		tabBar.setVisibility(isSearching ? View.GONE : View.VISIBLE);
	}

	/** The home tab's camera button: takes a photo, which then opens the post composer. */
	public void takePhoto() {
		startActivity(new Intent(this, TakePhotoActivity.class));
	}

	/**
	 * Marks likes, notifications and official messages as read (each true argument), then
	 * updates the dot on the message tab.
	 */
	public void refreshNotification(boolean likes, boolean notifications, boolean officials) {
		if (likes) {
			unread[0] = false;
		}
		if (notifications) {
			unread[1] = false;
		}
		if (officials) {
			unread[2] = false;
		}
		updateMessageDot();
	}

	private void updateMessageDot() {
		// or a chat message not read yet
		boolean any = unread[0] || unread[1] || unread[2] || !"0".equals(DatabaseControl.getUnreadMessageCount());
		messageDot.setVisibility(any ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		ErCiYuanApp.getInstance().popActivity(this);
		super.onDestroy();
	}
}
