package com.melrerex.erciyuan.base;

import android.support.v4.app.Fragment;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragments. A host pager calls clearVisibleItems when the fragment's page is
 * left, so it can drop the rows and pictures it shows, and scrollToTop when the page's tab is
 * tapped again.
 */
public class BaseFragment extends Fragment {

	/**
	 * Drops what the fragment's visible rows hold; when hasCurrent is true the fragment's own page
	 * is the current one.
	 */
	public void clearVisibleItems(boolean hasCurrent) {
	}

	public void scrollToTop() {
	}

	/** Callbacks of this screen's requests: a ResponseCallback made with this list adds itself to it. */
	private final List<Object> callbackPool = new ArrayList<Object>();

	@SuppressWarnings("rawtypes")
	public List getCallbackPool() {
		return callbackPool;
	}
}
