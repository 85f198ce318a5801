package com.melrerex.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh around a list or grid: a pull may start when the first row is fully shown at
 * the top (pull down) or the last row at the bottom (pull up). The empty view is shown in place
 * of the list, inside the wrapper.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> implements AbsListView.OnScrollListener {

	/** Told when the last row of the list comes into view. */
	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private boolean lastItemVisible;
	private AbsListView.OnScrollListener onScrollListener;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private View emptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		((AbsListView) refreshableView).setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		((AbsListView) refreshableView).setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, Mode mode) {
		super(context, mode);
		((AbsListView) refreshableView).setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
		((AbsListView) refreshableView).setOnScrollListener(this);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onLastItemVisibleListener != null) {
			lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int state) {
		if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && onLastItemVisibleListener != null && lastItemVisible) {
			onLastItemVisibleListener.onLastItemVisible();
		}
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, state);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		((AdapterView<ListAdapter>) refreshableView).setAdapter(adapter);
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		((AbsListView) refreshableView).setOnItemClickListener(listener);
	}

	/** Shows emptyView in place of the list while the adapter is empty (null removes it). */
	public final void setEmptyView(View newEmptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (newEmptyView != null) {
			newEmptyView.setClickable(true);
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			wrapper.addView(newEmptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		if (emptyView != null && emptyView != newEmptyView) {
			wrapper.removeView(emptyView);
		}
		emptyView = newEmptyView;
		((AbsListView) refreshableView).setEmptyView(newEmptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		AbsListView list = (AbsListView) refreshableView;
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		AbsListView list = (AbsListView) refreshableView;
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		int lastItemPosition = list.getCount() - 1;
		int lastVisiblePosition = list.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition - 1) {
			View last = list.getChildAt(lastVisiblePosition - list.getFirstVisiblePosition());
			return last != null && last.getBottom() <= list.getHeight();
		}
		return false;
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}
}
