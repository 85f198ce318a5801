package com.melrerex.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.melrerex.pulltorefresh.view.LoadingLayout;

import java.util.HashSet;

/**
 * Hands label and drawable changes on to every loading layout it holds (the header, the footer,
 * or both).
 */
public class LoadingLayoutProxy {

	private final HashSet<LoadingLayout> loadingLayouts = new HashSet<LoadingLayout>();

	public void add(LoadingLayout layout) {
		if (layout != null) {
			loadingLayouts.add(layout);
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		for (LoadingLayout layout : loadingLayouts) {
			layout.setLastUpdatedLabel(label);
		}
	}

	public void setPullLabel(CharSequence label) {
		for (LoadingLayout layout : loadingLayouts) {
			layout.setPullLabel(label);
		}
	}

	public void setRefreshingLabel(CharSequence label) {
		for (LoadingLayout layout : loadingLayouts) {
			layout.setRefreshingLabel(label);
		}
	}

	public void setReleaseLabel(CharSequence label) {
		for (LoadingLayout layout : loadingLayouts) {
			layout.setReleaseLabel(label);
		}
	}

	public void setLoadingDrawable(Drawable drawable) {
		for (LoadingLayout layout : loadingLayouts) {
			layout.setLoadingDrawable(drawable);
		}
	}

	public void setTextTypeface(Typeface tf) {
		for (LoadingLayout layout : loadingLayouts) {
			layout.setTextTypeface(tf);
		}
	}
}
