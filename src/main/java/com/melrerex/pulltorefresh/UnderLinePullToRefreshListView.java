/*
 * Extends the pull-to-refresh list so that, in dual mode, refresh progress shows in loading
 * layouts placed inside the list itself rather than in the outer header or footer, and so that a
 * vertical line is drawn down the list. handleStyledAttributes builds the in-list header frame and
 * footer container, and LinedListView.setAdapter later attaches the footer. onRefreshing hides the
 * outer layout for the current mode and shows the matching in-list one. onReset hides it again
 * before calling up. Line colour, width and margins live in the inner list view, and the public
 * getters and setters forward to it through lineListView.
 */
package com.melrerex.pulltorefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.R;
import com.melrerex.pulltorefresh.view.LineStyleable;
import com.melrerex.pulltorefresh.view.LoadingLayout;
import com.melrerex.util.UIHelper;

public class UnderLinePullToRefreshListView extends PullToRefreshAdapterViewBase {

	/**
	 * Read from ptrShowListViewExtras in handleStyledAttributes; when false, onRefreshing, onReset
	 * and getLoadingLayoutProxy go straight to the base behaviour.
	 */
	private boolean dualModeEnabled;
	/**
	 * In-list layout for the start side; stays GONE until onRefreshing shows it, and is null when
	 * dual mode is off or after releaseViews.
	 */
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	/**
	 * Wraps footerLayout and is attached to the list as a footer view only in setAdapter, not when
	 * it is created.
	 */
	private FrameLayout footerContainer;

	/**
	 * The same view returned as the refreshable view, kept with its LinedListView type so line
	 * styling needs no casts; null until createLineListView runs.
	 */
	private LinedListView lineListView;

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return createListView(context, attrs);
	}

	public UnderLinePullToRefreshListView(Context context) {
		super(context);
	}

	public UnderLinePullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnderLinePullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public UnderLinePullToRefreshListView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected void onRefreshing(final boolean doScroll) {
		ListAdapter adapter = ((ListView)refreshableView).getAdapter();

		// If dual mode is off, we're not showing the loading layout, or we don't have an adapter, just call super
		if (!dualModeEnabled || !getShowViewWhileRefreshing() || null == adapter) {
			super.onRefreshing(doScroll);
			return;
		}

		// Passes false rather than doScroll, so on this path the only scrolling is the block at
		// the end of this method.
		super.onRefreshing(false);

		final LoadingLayout originalLoadingLayout, listViewLoadingLayout, oppositeListViewLoadingLayout;
		final int selection, scrollToY;

		// MANUAL_REFRESH_ONLY is handled like a pull from the end, using the footer pair and the
		// last item.
		switch (getCurrentMode()) {
			case MANUAL_REFRESH_ONLY:
			case PULL_FROM_END:
				originalLoadingLayout = getFooterLayout();
				listViewLoadingLayout = footerLayout;
				oppositeListViewLoadingLayout = headerLayout;
				selection = ((ListView)refreshableView).getCount() - 1;
				// Example: with getScrollY() at 0 and a footer size of 120, scrollToY is -120; on
				// the start side the header size is added instead, giving +120.
				scrollToY = getScrollY() - getFooterSize();
				break;
			case PULL_FROM_START:
			default:
				originalLoadingLayout = getHeaderLayout();
				listViewLoadingLayout = headerLayout;
				oppositeListViewLoadingLayout = footerLayout;
				selection = 0;
				scrollToY = getScrollY() + getHeaderSize();
				break;
		}

		// Reset clears any leftover pull state before the outer layout is hidden.
		originalLoadingLayout.reset();
		originalLoadingLayout.hide();
		
		// The opposite side is hidden before this side is shown, so only one in-list layout is
		// visible at a time.
		oppositeListViewLoadingLayout.setVisibility(View.GONE);
		listViewLoadingLayout.setVisibility(View.VISIBLE);
		listViewLoadingLayout.show();
		listViewLoadingLayout.setRefreshing();
		// Scroll to the list's edge only when asked to
		if (doScroll) {
			// Offsets the outer view by scrollToY and jumps the list to its first or last item,
			// then animates the offset back to 0.
			refreshLayout();
			setHeaderScroll(scrollToY);
			((ListView)refreshableView).setSelection(selection);
			smoothScrollTo(0);
		}
	}

	@Override
	protected void onReset() {
		if (!dualModeEnabled) {
			super.onReset();
			return;
		}

		final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
		final int scrollToHeight, selection;
		final boolean scrollLvToEdge;

		switch (getCurrentMode()) {
			case MANUAL_REFRESH_ONLY:
			case PULL_FROM_END:
				originalLoadingLayout = getFooterLayout();
				listViewLoadingLayout = footerLayout;
				scrollToHeight = getFooterSize();
				selection = ((ListView)refreshableView).getCount() - 1;
				// True when the last visible position is within one item of the last index: with
				// 20 items selection is 19, so a last visible position of 18 or 19 passes and 17
				// does not.
				scrollLvToEdge = Math.abs(((ListView)refreshableView).getLastVisiblePosition() - selection) <= 1;
				break;
			case PULL_FROM_START:
			default:
				originalLoadingLayout = getHeaderLayout();
				listViewLoadingLayout = headerLayout;
				// The header offset is negated while the footer offset stays positive;
				// setHeaderScroll applies either one below only when scrollLvToEdge holds.
				scrollToHeight = -getHeaderSize();
				selection = 0;
				scrollLvToEdge = Math.abs(((ListView)refreshableView).getFirstVisiblePosition() - selection) <= 1;
				break;
		}

		// If the ListView's own loading layout is showing, hide it again
		if (listViewLoadingLayout.getVisibility() == View.VISIBLE) {
			
			// Both the outer and the in-list layout are hidden before super.onReset, so the base
			// reset runs with the in-list layout already gone.
			originalLoadingLayout.hide();
			listViewLoadingLayout.setVisibility(View.GONE);
			
			// Scroll back to the edge of the list, but only when it is
			// already near that edge and not manually refreshing
            if (scrollLvToEdge && getState() != State.MANUAL_REFRESHING) {
			    ((ListView)refreshableView).setSelection(selection);
			    setHeaderScroll(scrollToHeight);
            }
		}

		// Finally, call up to super
		super.onReset();
	}

	@Override
	public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		// The base proxy is extended only in dual mode, and only for sides the current mode shows,
		// so a start-only mode never adds footerLayout.
		LoadingLayoutProxy proxy = super.getLoadingLayoutProxy(includeStart, includeEnd);

		if (dualModeEnabled) {
			Mode mode = getMode();

			if (includeStart && mode.showsHeader()) {
				proxy.add(headerLayout);
			}

			if (includeEnd && mode.showsFooter()) {
				proxy.add(footerLayout);
			}
		}

		return proxy;
	}

	protected ListView createLineListView(Context context, AttributeSet attrs) {
		LinedListView lv;
		// GINGERBREAD and later get the OverScrollListView subclass and older versions get the
		// plain LinedListView; both draw the line the same way.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			lv = new OverScrollListView(context, attrs);
		} else {
			lv = new LinedListView(context, attrs);
		}
		this.lineListView = lv;
		return lv;
	}

	protected ListView createListView(Context context, AttributeSet attrs) {
		ListView lv = createLineListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}
	
	/**
	 * Empties the loading layouts, the wrapper and the list, then clears the references.
	 * footerLayout, headerLayout and footerContainer are used before any null check, so this needs
	 * dual mode on and the fields not yet cleared.
	 */
	public void releaseViews() {
		footerLayout.clearFocus();
		footerLayout.removeAllViews();
		headerLayout.clearFocus();
		headerLayout.removeAllViews();
		footerContainer.clearFocus();
		footerContainer.removeAllViews();
		getRefreshableViewWrapper().removeAllViews();
		removeLoadingLayouts();
		
		if (refreshableView != null && footerContainer != null) {
			((ListView) refreshableView).removeFooterView(footerContainer);
			((ListView) refreshableView).clearChildFocus(footerContainer);
		}
		refreshableView = null;
		footerLayout = null;
		headerLayout = null;
		footerContainer = null;
	}

	@Override
	protected void handleStyledAttributes(TypedArray array) {
		super.handleStyledAttributes(array);

		// ptrShowListViewExtras toggles the in-list loading layouts
		dualModeEnabled = array.getBoolean(R.styleable.PullToRefresh_ptrShowListViewExtras, true);
		if (dualModeEnabled) {

			// Fills the frame's width, wraps the layout's height and centres it horizontally; the
			// same params object serves both header and footer.
			final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

			// Create Loading Views ready for use later
			FrameLayout frame = new FrameLayout(getContext());
			headerLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_START, array);
			headerLayout.setBackgroundColor(UIHelper.getResourceColor(R.color.tab_bg));
			headerLayout.setVisibility(View.GONE);
			frame.addView(headerLayout, lp);
			((ListView) refreshableView).addHeaderView(frame, null, false);

			footerContainer = new FrameLayout(getContext());
			footerLayout = createLoadingLayout(getContext(), Mode.PULL_FROM_END, array);
			footerLayout.setBackgroundColor(UIHelper.getResourceColor(R.color.tab_bg));
			footerLayout.setVisibility(View.GONE);
			// The container is not added to the list here; LinedListView.setAdapter attaches it.
			footerContainer.addView(footerLayout, lp);

			// If the value for Scrolling While Refreshing hasn't been
			// explicitly set via XML, enable Scrolling While Refreshing.
			if (!array.hasValue(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled)) {
				setScrollingWhileRefreshingEnabled(true);
			}
		}
	}
	
	/**
	 * Returns 0 when the inner list was never created, the same value onDraw treats as no line.
	 */
	public int getLineColor() {
		if (lineListView != null) {
			return lineListView.getLineColor();
		}
		return 0;
	}

	public void setLineColor(int lineColor) {
		if (lineListView != null) {
			lineListView.setLineColor(lineColor);
		}
	}
	
	public int getLineWidth() {
		if (lineListView != null) {
			return lineListView.getLineWidth();
		}
		return 0;
	}

	public void setLineWidth(int lineWidth) {
		// Invalidates this outer view; the inner setter then posts its own invalidate as well.
		postInvalidate();
		if (lineListView != null) {
			lineListView.setLineWidth(lineWidth);
		}
	}
	
	public int getLineMarginLeft() {
		if (lineListView != null) {
			return lineListView.getLineMarginLeft();
		}
		return 0;
	}

	public void setLineMarginLeft(int marginlLeft) {
		if (lineListView != null) {
			lineListView.setLineMarginLeft(marginlLeft);
		}
	}
	
	public int getLineMarginTop() {
		if (lineListView != null) {
			return lineListView.getLineMarginTop();
		}
		return 0;
	}

	public void setLineMarginTop(int marginTop) {
		if (lineListView != null) {
			lineListView.setLineMarginTop(marginTop);
		}
	}
	

	/**
	 * ListView that draws one vertical line at the configured margins, catches
	 * IndexOutOfBoundsException during child drawing and touch dispatch, and routes empty-view
	 * handling to the outer view.
	 */
	protected class LinedListView extends ListView implements LineStyleable {

		/**
		 * Makes sure footerContainer is added only once, even if setAdapter is called again with
		 * another adapter.
		 */
		private boolean footerAdded = false;

		public LinedListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaint.setStyle(Paint.Style.STROKE);
			// A ViewGroup skips onDraw by default, and the line is drawn there.
			setWillNotDraw(false);
		}
		
		@Override
		protected void dispatchDraw(Canvas canvas) {
			// An IndexOutOfBoundsException from drawing children is printed instead of
			// propagating.
			try {
				super.dispatchDraw(canvas);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// Example: left 0, marginLeft 40, top 0 and marginTop 12 draw from (40,12) to
			// (40,bottom). Nothing is drawn while colour or width is 0, which is the state before
			// any setter runs.
			if (lineColor != 0 && lineWidth != 0) {
				canvas.drawLine(getLeft() + lineMarginLeft, getTop() + lineMarginTop, getLeft() + lineMarginLeft, getBottom(),  linePaint);
			}
			// Rows are drawn later in dispatchDraw, so they paint over the line.
			super.onDraw(canvas);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			try {
				return super.dispatchTouchEvent(ev);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				// When the exception is caught, the event is reported as not handled.
				return false;
			}
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			// Add the Footer View at the last possible moment
			if (null != footerContainer && !footerAdded) {
				addFooterView(footerContainer, null, false);
				footerAdded = true;
			}

			// Finally call ListView's setAdapter
			super.setAdapter(adapter);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Sends the empty view to the outer view; setEmptyViewInternal is the route to
			// ListView's own setEmptyView.
			UnderLinePullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		/**
		 * Stroke-style paint created in the constructor. Its colour and stroke width follow
		 * lineColor and lineWidth through the setters.
		 */
		private Paint linePaint;
		private int lineColor;
		private int lineWidth;
		private int lineMarginLeft;
		private int lineMarginTop;

		public int getLineColor() {
			return lineColor;
		}

		public void setLineColor(int lineColor) {
			// Each line setter stores its value, updates linePaint where the value is a paint
			// property, and posts an invalidate; margins change only the line's coordinates.
			this.lineColor = lineColor;
			linePaint.setColor(lineColor);
			postInvalidate();
		}

		public int getLineWidth() {
			return lineWidth;
		}

		public void setLineWidth(int lineWidth) {
			this.lineWidth = lineWidth;
			linePaint.setStrokeWidth(lineWidth);
			postInvalidate();
		}

		public int getLineMarginLeft() {
			return lineMarginLeft;
		}

		public void setLineMarginLeft(int marginLeft) {
			this.lineMarginLeft = marginLeft;
			postInvalidate();
		}

		public int getLineMarginTop() {
			return lineMarginTop;
		}

		public void setLineMarginTop(int marginTop) {
			this.lineMarginTop = marginTop;
			postInvalidate();
		}
	}

	/**
	 * Passes overScrollBy to ListView unchanged; it is the type chosen on GINGERBREAD and later.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	final class OverScrollListView extends LinedListView {

		public OverScrollListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
				boolean isTouchEvent) {
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		}
	}
}
