package com.melrerex.base.fragment;

import android.support.v4.app.Fragment;

import com.melrerex.view.ClearMemoryObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the base-family fragments: frees what it holds when paused (releaseMemoryOnPause) and
 * loads it again when resumed (reloadMemoryOnResume).
 */
public abstract class BaseFragment extends Fragment implements ClearMemoryObject {

	@Override
	public void onResume() {
		super.onResume();
		reloadMemoryOnResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseMemoryOnPause();
	}

	public void releaseMemoryOnPause() {
	}

	public void reloadMemoryOnResume() {
	}

	@Override
	public void clearMemory(boolean isClear) {
	}

	/**
	 * Scrolls the fragment's list back to its first row.
	 */
	public void scrollToTop() {
	}

	/**
	 * Height of the system status bar in pixels, 0 when the system defines none.
	 */
	public int getStatusBarHeight() {
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/** Callbacks of this screen's requests: a ResponseCallback made with this list adds itself to it. */
	private final List<Object> callbackPool = new ArrayList<Object>();

	@SuppressWarnings("rawtypes")
	public List getCallbackPool() {
		return callbackPool;
	}
}
