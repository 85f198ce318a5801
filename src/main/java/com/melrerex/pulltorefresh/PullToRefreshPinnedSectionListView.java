package com.melrerex.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.melrerex.view.PinnedSectionListView;

/**
 * Pull-to-refresh around a list whose section headers stay pinned at the top while their rows
 * scroll (pull down to refresh, pull up to load more); the list is a PinnedSectionListView.
 */
public class PullToRefreshPinnedSectionListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshPinnedSectionListView(Context context) {
		super(context);
	}

	public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshPinnedSectionListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshPinnedSectionListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		PinnedSectionListView lv = new PinnedSectionListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}
}
