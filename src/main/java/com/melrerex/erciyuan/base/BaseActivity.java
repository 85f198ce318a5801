package com.melrerex.erciyuan.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melrerex.base.utils.SystemBarTintManager;
import com.melrerex.erciyuan.R;
import com.melrerex.view.TitleBarView;

/**
 * Base of the app's screens. It finds the layout's title bar (R.id.title_bar_view) and hands its
 * button clicks to onLeftButtonClick / onRightButtonClick, shows and hides progress dialogs, and
 * listens for the app-wide broadcasts: "reLogin" (the server said the login is no longer valid)
 * sends the user from the screen in front to the login screen and closes every screen;
 * "closeBaseActivityAction" (sent after a new login) closes every screen in the background;
 * "clearFragment" / "release_memory_of_invisible_view" ask
 * screens in the background to clearMemory(), and they reLoadAfterMemory() when shown again.
 */
public class BaseActivity extends FragmentActivity implements TitleBarView.OnTitleBarItemClickListener {

	public static final String ACTION_RELOGIN = "reLogin";
	public static final String ACTION_CLOSE_BASE_ACTIVITY = "closeBaseActivityAction";
	public static final String ACTION_CLEAR_FRAGMENT = "clearFragment";
	public static final String ACTION_RELEASE_MEMORY = "release_memory_of_invisible_view";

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
				if (!isResume) {
					finish();
				}
			} else if (ACTION_CLEAR_FRAGMENT.equals(action) || ACTION_RELEASE_MEMORY.equals(action)) {
				if (!isResume) {
					isClearMemoryBefore = true;
					clearMemory();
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
		registerReceiver(baseReceiver, filter);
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
}
