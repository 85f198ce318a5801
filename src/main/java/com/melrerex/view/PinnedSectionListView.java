package com.melrerex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section being read pinned at its top. The adapter tells
 * which view types are section headers (PinnedSectionListAdapter.isItemViewTypePinned); the
 * header row above the first visible row is drawn over the top of the list, and pushed up by the
 * next header as it arrives.
 */
public class PinnedSectionListView extends ListView implements AbsListView.OnScrollListener {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private OnScrollListener delegateOnScrollListener;
	private View pinnedView;
	private int pinnedPosition = -1;
	private int pinnedOffset;

	public PinnedSectionListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		if (listener == this) {
			super.setOnScrollListener(listener);
		} else {
			delegateOnScrollListener = listener;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (delegateOnScrollListener != null) {
			delegateOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (delegateOnScrollListener != null) {
			delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		updatePinnedView(firstVisibleItem, visibleItemCount);
	}

	/** Position of the section header for the row at position, or -1 when none is above it. */
	public int findSectionPosition(int position) {
		ListAdapter adapter = getAdapter();
		PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
		if (pinnedAdapter == null || adapter == null) {
			return -1;
		}
		for (int i = Math.min(position, adapter.getCount() - 1); i >= 0; i--) {
			if (pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
				return i;
			}
		}
		return -1;
	}

	private PinnedSectionListAdapter getPinnedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
	}

	private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
		ListAdapter adapter = getAdapter();
		PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
		if (adapter == null || pinnedAdapter == null || visibleItemCount == 0) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		int sectionPosition = findSectionPosition(firstVisibleItem);
		View firstChild = getChildAt(0);
		if (sectionPosition < 0 || (sectionPosition == firstVisibleItem && firstChild != null && firstChild.getTop() >= 0)) {
			// The header itself is fully in view: nothing to pin.
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		if (sectionPosition != pinnedPosition || pinnedView == null) {
			pinnedView = adapter.getView(sectionPosition, pinnedView, this);
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinnedView.measure(widthSpec, heightSpec);
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = sectionPosition;
		}
		// The next header pushes the pinned one up as it reaches the top.
		pinnedOffset = 0;
		for (int i = 1; i < visibleItemCount; i++) {
			int position = firstVisibleItem + i;
			if (position < adapter.getCount() && pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(position))) {
				View next = getChildAt(i);
				if (next != null && next.getTop() < pinnedView.getHeight()) {
					pinnedOffset = next.getTop() - pinnedView.getHeight();
				}
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			int save = canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			pinnedView.draw(canvas);
			canvas.restoreToCount(save);
		}
	}
}
