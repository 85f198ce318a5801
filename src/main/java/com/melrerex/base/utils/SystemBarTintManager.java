/*
 * Keeps tint settings for the status bar and navigation bar of an activity's window, and each
 * setter pushes the current values to the window at once. A bar is painted only while its tint is
 * enabled and the system is API 21 or later. Colours set while a bar is disabled are stored and
 * applied once it is enabled.
 */
package com.melrerex.base.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

/**
 * Colours the status bar and the navigation bar of an activity's window (API 21 and up; on older
 * systems it only keeps the values).
 */
public class SystemBarTintManager {

	private final Window window;
	private boolean statusBarTintEnabled;
	private boolean navigationBarTintEnabled;
	/**
	 * Both colours are opaque black until set.
	 */
	private int statusBarTintColor = Color.BLACK;
	private int navigationBarTintColor = Color.BLACK;
	private float navigationBarAlpha = 1f;

	public SystemBarTintManager(Activity activity) {
		window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintEnabled = enabled;
		applyStatusBar();
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		navigationBarTintEnabled = enabled;
		applyNavigationBar();
	}

	public void setStatusBarTintColor(int color) {
		statusBarTintColor = color;
		applyStatusBar();
	}

	public void setNavigationBarTintColor(int color) {
		navigationBarTintColor = color;
		applyNavigationBar();
	}

	public void setNavigationBarAlpha(float alpha) {
		navigationBarAlpha = alpha;
		applyNavigationBar();
	}

	public boolean isStatusBarTintEnabled() {
		return statusBarTintEnabled;
	}

	public int getStatusBarTintColor() {
		return statusBarTintColor;
	}

	private void applyStatusBar() {
		if (statusBarTintEnabled && Build.VERSION.SDK_INT >= 21) {
			window.setStatusBarColor(statusBarTintColor);
		}
	}

	private void applyNavigationBar() {
		if (navigationBarTintEnabled && Build.VERSION.SDK_INT >= 21) {
			// navigationBarAlpha scales the colour's own alpha: 0xFF000000 with alpha 0.5 gives
			// 127, since the cast cuts 127.5 down.
			int alpha = (int) (Color.alpha(navigationBarTintColor) * navigationBarAlpha);
			// Keeps the RGB bits and puts the scaled alpha in the top byte, so 127 gives
			// 0x7F000000.
			window.setNavigationBarColor((navigationBarTintColor & 0x00ffffff) | (alpha << 24));
		}
	}
}
