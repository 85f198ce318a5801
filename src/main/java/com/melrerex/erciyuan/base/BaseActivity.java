package com.melrerex.erciyuan.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import com.melrerex.base.utils.SystemBarTintManager;
import com.melrerex.base.utils.UpgradeTipsUtil;
import com.melrerex.base.view.CiYuanCommonEmptyView;
import com.melrerex.erciyuan.R;
import com.melrerex.view.TitleBarView;

/**
 * Base of the app's screens. It finds the layout's title bar (R.id.title_bar_view) and hands its
 * button clicks to onLeftButtonClick / onRightButtonClick, shows and hides progress dialogs, and
 * listens for the app-wide broadcasts: "reLogin" (the server said the login is no longer valid)
 * sends the user from the screen in front to the login screen and closes every screen;
 * "closeBaseActivityAction" (sent after a new login) closes every screen in the background but the
 * main screen;
 * "clearFragment" / "release_memory_of_invisible_view" ask
 * screens in the background to clearMemory(), and they reLoadAfterMemory() when shown again;
 * "upgrade" (experience gained or a new level, in a server answer) is shown by the screen in front.
 */
public class BaseActivity extends FragmentActivity implements TitleBarView.OnTitleBarItemClickListener {

	public static final String ACTION_RELOGIN = "reLogin";
	public static final String ACTION_CLOSE_BASE_ACTIVITY = "closeBaseActivityAction";
	public static final String ACTION_CLEAR_FRAGMENT = "clearFragment";
	public static final String ACTION_RELEASE_MEMORY = "release_memory_of_invisible_view";
	public static final String ACTION_UPGRADE = "upgrade";

	/** The login screen a signed-out user is sent to (the start chain's guide/login screen). */
	static final String LOGIN_ACTIVITY = "com.melrerex.login.GuideLoginActivity";

	public TitleBarView titleBar;

	/** Text for the title bar's left button, where a screen shows one instead of the back arrow (none by default). */
	protected String leftButtonText;

	private SystemBarTintManager tintManager;

	private boolean isResume;
	private boolean isClearMemoryBefore;

	private BroadcastReceiver baseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_RELOGIN.equals(action)) {
				if (isResume) {
					Intent loginIntent = new Intent();
					loginIntent.setClassName(getPackageName(), LOGIN_ACTIVITY);
					startActivity(loginIntent);
				}
				finish();
			} else if (ACTION_CLOSE_BASE_ACTIVITY.equals(action)) {
				// the main screen stays: it has its own "closeLycheeActivityAction"
				if (!isResume && !(BaseActivity.this instanceof LycheeActivity)) {
					finish();
				}
			} else if (ACTION_CLEAR_FRAGMENT.equals(action) || ACTION_RELEASE_MEMORY.equals(action)) {
				if (!isResume) {
					isClearMemoryBefore = true;
					clearMemory();
				}
			} else if (ACTION_UPGRADE.equals(action)) {
				if (isResume) {
					UpgradeTipsUtil.upgradeToast(BaseActivity.this, intent.getStringExtra("scoreOrLevel"), intent.getIntExtra("type", 1));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(false);
		tintManager.setNavigationBarTintColor(Color.BLACK);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RELOGIN);
		filter.addAction(ACTION_CLOSE_BASE_ACTIVITY);
		filter.addAction(ACTION_CLEAR_FRAGMENT);
		filter.addAction(ACTION_RELEASE_MEMORY);
		filter.addAction(ACTION_UPGRADE);
		registerReceiver(baseReceiver, filter);

		if (getIntent() != null && getIntent().hasExtra("lastActivityName")) {
			lastActivityName = getIntent().getStringExtra("lastActivityName");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
		if (isClearMemoryBefore) {
			isClearMemoryBefore = false;
			reLoadAfterMemory();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		showProgressDialog(loadingDialog, false);
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
			baseReceiver = null;
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initTitleBar();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initTitleBar();
	}

	private void initTitleBar() {
		View view = findViewById(R.id.title_bar_view);
		if (view instanceof TitleBarView) {
			titleBar = (TitleBarView) view;
			titleBar.setOnItemClickListener(this);
		}
	}

	/**
	 * Called when the screen is in the background and the app asks to free memory.
	 */
	protected void clearMemory() {
	}

	/**
	 * Called when the screen is shown again after clearMemory().
	 */
	protected void reLoadAfterMemory() {
	}

	@Override
	public void onTitleBarItemClick(int position) {
		if (position == 1) {
			onLeftButtonClick();
		} else if (position == 2) {
			onRightButtonClick();
		}
	}

	public void onLeftButtonClick() {
		finish();
	}

	public void onRightButtonClick() {
	}

	/** The screen that opened this one, as its intent names it ("lastActivityName"); blank when not given. */
	protected String lastActivityName = "   ";

	/** The layout's empty view (R.id.ciyo_empty_view), where it has one. */
	protected CiYuanCommonEmptyView emptyView;

	public void setTitle(String title) {
		if (titleBar == null) return;
		if (!TextUtils.isEmpty(title))
			titleBar.setTitle(title);
	}

	public void setTitleMode(int mode) {
		if (titleBar == null) return;
		titleBar.setMode(mode);
	}

	public void updateEmptyView(List<?> list, View view) {
		updateEmptyView(list, view, false, null);
	}

	public void updateEmptyView(List<?> list, View view, boolean isShowEmptyImgButton,
			CiYuanCommonEmptyView.OnEmptyViewButtonClickListener emptyButtonClickListener) {
		if (emptyView == null) {
			View found = findViewById(R.id.ciyo_empty_view);
			if (found instanceof CiYuanCommonEmptyView) {
				emptyView = (CiYuanCommonEmptyView) found;
			}
		}
		if (emptyView != null && view != null) {
			boolean empty = list == null || list.size() == 0;
			emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
			view.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
		}
		if (emptyView != null && isShowEmptyImgButton) {
			emptyView.setOnEmptyViewButtonClickListener(emptyButtonClickListener);
		}
	}

	/**
	 * Ends the list's refresh; pull-up paging stays on while the page names a next cursor other
	 * than "0".
	 */
	public void updateLoadMoreMode(com.melrerex.base.interfaces.CursorProvider page,
			com.melrerex.pulltorefresh.PullToRefreshAdapterViewBase<?> listView) {
		listView.onRefreshComplete();
		String cursor = page == null ? null : page.getCursor();
		if (TextUtils.isEmpty(cursor) || cursor.equals("0")) {
			listView.setMode(com.melrerex.pulltorefresh.PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setMode(com.melrerex.pulltorefresh.PullToRefreshBase.Mode.BOTH);
		}
	}

	/** Ends the list's refresh; pull-up paging stays on while the page names a next cursor other than "0". */
	public void updateLoadMore(com.melrerex.base.interfaces.GetNextCursorable page,
			com.melrerex.pulltorefresh.PullToRefreshAdapterViewBase<?> listView) {
		listView.onRefreshComplete();
		String cursor = page == null ? null : page.getCursor();
		if (TextUtils.isEmpty(cursor) || cursor.equals("0")) {
			listView.setMode(com.melrerex.pulltorefresh.PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setMode(com.melrerex.pulltorefresh.PullToRefreshBase.Mode.BOTH);
		}
	}

	private android.app.ProgressDialog loadingDialog;

	/** Shows or hides the screen's loading dialog. */
	public void showLoading(boolean isShow) {
		if (isShow && loadingDialog == null) {
			loadingDialog = new android.app.ProgressDialog(this);
		}
		showProgressDialog(loadingDialog, isShow);
	}

	public void setTitleText(String title) {
		if (titleBar != null) {
			titleBar.setTitle(title);
		}
	}

	/**
	 * One of TitleBarView's MODE_ values: which of the bar's buttons show.
	 */
	public void setTitleBarMode(int mode) {
		if (titleBar != null) {
			titleBar.setMode(mode);
		}
	}

	public void showProgressDialog(Dialog dialog, boolean isShow) {
		if (dialog == null) {
			return;
		}
		if (isShow) {
			if (!isFinishing() && !dialog.isShowing()) {
				dialog.show();
			}
		} else if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void hideKeyBoardInBse(View focusView) {
		if (focusView == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
	}

	/** Opens the soft keyboard on the given field (the anchor view is the one the screen shows). */
	public void showKeyBoardInBase(View anchor, View editView) {
		if (editView == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);
	}

	public void setStatusBarTintColor(int color) {
		if (tintManager != null) {
			tintManager.setStatusBarTintColor(color);
		}
	}

	public void setStatusBarColorResource(int colorResId) {
		setStatusBarTintColor(getResources().getColor(colorResId));
	}

	/**
	 * Colours the title bar and the status bar above it (e.g. in a topic's colour).
	 */
	public void setTitleBarColor(int color) {
		if (titleBar != null) {
			titleBar.setBackgroundColor(color);
		}
		setStatusBarTintColor(color);
	}

	public SystemBarTintManager getTintManager() {
		return tintManager;
	}

	/** Tints the status bar of the screen in its theme colour. */
	public void setThemeColor(int color) {
		if (tintManager != null) {
			tintManager.setStatusBarTintColor(color);
		}
	}

	public boolean isResume() {
		return isResume;
	}

	/** Callbacks of this screen's requests: a ResponseCallback made with this list adds itself to it. */
	private final List<Object> callbackPool = new ArrayList<Object>();

	/**
	 * Raw so that both callback kinds take it: ResponseCallback(Object) and the base callbacks'
	 * constructor that takes a List of BaseResponseCallBack.
	 */
	@SuppressWarnings("rawtypes")
	public List getCallbackPool() {
		return callbackPool;
	}
}
