package com.melrerex.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.pulltorefresh.layout.PullToRefreshLoadingLayout;
import com.melrerex.pulltorefresh.view.LoadingLayout;

/**
 * A view that wraps a scrolling view (the "refreshable view") with a loading layout above it and
 * one below it. Pulling the content past its start (or end) shows the header (or footer); letting
 * go far enough starts a refresh and calls the listener: OnRefreshListener.onRefresh for either
 * end, or OnRefreshListener2.onPullDownToRefresh / onPullUpToLoadMore. The caller ends the refresh
 * with onRefreshComplete(). Which ends may be pulled is the Mode.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Pull distance is the finger's travel divided by this. */
	static final float FRICTION = 2.0f;

	public enum Mode {
		/** Neither end can be pulled. */
		DISABLED,
		/** Pull down from the top to refresh. */
		PULL_FROM_START,
		/** Pull up from the bottom (load more). */
		PULL_FROM_END,
		/** Both ends. */
		BOTH,
		/** No pulling; setRefreshing() still shows the header. */
		MANUAL_REFRESH_ONLY;

		static Mode fromIndex(int index) {
			Mode[] values = values();
			return index >= 0 && index < values.length ? values[index] : PULL_FROM_START;
		}

		public boolean permitsPullToRefresh() {
			return this != DISABLED && this != MANUAL_REFRESH_ONLY;
		}

		public boolean showsHeader() {
			return this == PULL_FROM_START || this == BOTH || this == MANUAL_REFRESH_ONLY;
		}

		public boolean showsFooter() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public enum AnimationStyle {
		ROTATE, FLIP;

		static AnimationStyle fromIndex(int index) {
			return index == 1 ? FLIP : ROTATE;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToLoadMore(PullToRefreshBase<V> refreshView);
	}

	/** Told of the header/footer offset while it moves (in pixels, negative for the header). */
	public interface OnHeadScrollListener {
		void onHeadScroll(int scrollValue);
	}

	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode;
	private State state = State.RESET;
	private AnimationStyle loadingAnimationStyle = AnimationStyle.ROTATE;

	protected T refreshableView;
	private FrameLayout refreshableViewWrapper;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;

	private boolean showViewWhileRefreshing = true;
	private boolean scrollingWhileRefreshingEnabled = false;
	private boolean layoutVisibilityChangesEnabled = true;
	private boolean ignoreSizeChange;

	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private OnHeadScrollListener onHeadScrollListener;

	private int touchSlop;
	private float initialMotionY, lastMotionY, initialMotionX, lastMotionX;
	private boolean isBeingDragged;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		super(context);
		this.mode = mode;
		this.loadingAnimationStyle = animStyle;
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
		setGravity(Gravity.CENTER);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
			mode = Mode.fromIndex(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
		}
		if (a.hasValue(R.styleable.PullToRefresh_ptrAnimationStyle)) {
			loadingAnimationStyle = AnimationStyle.fromIndex(a.getInteger(R.styleable.PullToRefresh_ptrAnimationStyle, 0));
		}

		refreshableView = createRefreshableView(context, attrs);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		headerLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
		footerLayout = createLoadingLayout(context, Mode.PULL_FROM_END, a);

		if (a.hasValue(R.styleable.PullToRefresh_ptrRefreshableViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_ptrRefreshableViewBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_ptrShowViewWhileRefreshing)) {
			showViewWhileRefreshing = a.getBoolean(R.styleable.PullToRefresh_ptrShowViewWhileRefreshing, true);
		}
		if (a.hasValue(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled)) {
			scrollingWhileRefreshingEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled, false);
		}

		handleStyledAttributes(a);
		a.recycle();

		updateUIForMode();
	}

	/**
	 * Creates the wrapped scrolling view.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public abstract Orientation getPullToRefreshScrollDirection();

	/** True when the wrapped view shows its first row at the top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the wrapped view shows its last row at the bottom, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * Lets subclasses read their own attributes from the PullToRefresh styleable.
	 */
	protected void handleStyledAttributes(TypedArray array) {
	}

	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		LoadingLayout layout = new PullToRefreshLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
		layout.setVisibility(View.INVISIBLE);
		return layout;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children given in XML go into the refreshable view when it can hold them.
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return refreshableViewWrapper;
	}

	protected final LoadingLayout getHeaderLayout() {
		return headerLayout;
	}

	protected final LoadingLayout getFooterLayout() {
		return footerLayout;
	}

	protected final int getHeaderSize() {
		return headerLayout != null ? headerLayout.getContentSize() : 0;
	}

	protected final int getFooterSize() {
		return footerLayout != null ? footerLayout.getContentSize() : 0;
	}

	public final Mode getMode() {
		return mode;
	}

	public final Mode getCurrentMode() {
		return currentMode;
	}

	public final State getState() {
		return state;
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
	}

	public final boolean isPullToRefreshEnabled() {
		return mode.permitsPullToRefresh();
	}

	public final boolean getShowViewWhileRefreshing() {
		return showViewWhileRefreshing;
	}

	public void setShowViewWhileRefreshing(boolean showView) {
		showViewWhileRefreshing = showView;
	}

	public final boolean isScrollingWhileRefreshingEnabled() {
		return scrollingWhileRefreshingEnabled;
	}

	public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	public final void setMode(Mode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			updateUIForMode();
		}
	}

	public void setPullToRefreshEnabled(boolean enable) {
		setMode(enable ? Mode.PULL_FROM_START : Mode.DISABLED);
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** While true, a change of this view's size (e.g. the keyboard showing) leaves the header and
	 * footer where they are. */
	public void setIgnoreSizeChange(boolean ignore) {
		ignoreSizeChange = ignore;
	}

	public void setHeadScrollListener(OnHeadScrollListener listener) {
		onHeadScrollListener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		LoadingLayoutProxy proxy = new LoadingLayoutProxy();
		if (includeStart && mode.showsHeader()) {
			proxy.add(headerLayout);
		}
		if (includeEnd && mode.showsFooter()) {
			proxy.add(footerLayout);
		}
		return proxy;
	}

	/** Shows the header as refreshing and calls the refresh listener, as a pull down would. */
	public final void setRefreshing() {
		setRefreshing(true);
	}

	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			// A manual refresh is a pull down unless only the end may be pulled.
			currentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
			setState(State.MANUAL_REFRESHING, doScroll);
		}
	}

	/** Ends the refresh that a pull or setRefreshing() started. */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	/** Drops the listeners and the wrapped view (the screen is going away). */
	public void releaseViews() {
		onRefreshListener = null;
		onRefreshListener2 = null;
		onHeadScrollListener = null;
		if (refreshableViewWrapper != null) {
			refreshableViewWrapper.removeAllViews();
		}
		removeLoadingLayouts();
	}

	final void setState(State state, final boolean... params) {
		this.state = state;
		switch (state) {
			case RESET:
				onReset();
				break;
			case PULL_TO_REFRESH:
				onPullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				onReleaseToRefresh();
				break;
			case REFRESHING:
			case MANUAL_REFRESHING:
				onRefreshing(params.length > 0 ? params[0] : true);
				break;
			case OVERSCROLLING:
				break;
		}
	}

	protected void onPullToRefresh() {
		if (currentMode == Mode.PULL_FROM_END) {
			footerLayout.pullToRefresh();
		} else {
			headerLayout.pullToRefresh();
		}
	}

	protected void onReleaseToRefresh() {
		if (currentMode == Mode.PULL_FROM_END) {
			footerLayout.releaseToRefresh();
		} else {
			headerLayout.releaseToRefresh();
		}
	}

	/**
	 * Shows the loading layouts as refreshing, brings the one of the current end into view when
	 * doScroll is true, and calls the refresh listener.
	 */
	protected void onRefreshing(final boolean doScroll) {
		if (mode.showsHeader()) {
			headerLayout.setRefreshing();
		}
		if (mode.showsFooter()) {
			footerLayout.setRefreshing();
		}
		if (doScroll && showViewWhileRefreshing) {
			smoothScrollTo(currentMode == Mode.PULL_FROM_END ? getFooterSize() : -getHeaderSize());
		}
		callRefreshListener();
	}

	/** Back to rest: the loading layouts reset and the content scrolls back into place. */
	protected void onReset() {
		isBeingDragged = false;
		layoutVisibilityChangesEnabled = true;
		headerLayout.reset();
		footerLayout.reset();
		smoothScrollTo(0);
		currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
	}

	private void callRefreshListener() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (currentMode == Mode.PULL_FROM_END) {
				onRefreshListener2.onPullUpToLoadMore(this);
			} else {
				onRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	/** Puts the header and footer in place for the current mode. */
	protected void updateUIForMode() {
		removeLoadingLayouts();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (mode.showsHeader()) {
			super.addView(headerLayout, 0, lp);
		}
		if (mode.showsFooter()) {
			super.addView(footerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		refreshLayout();
		currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
	}

	protected void removeLoadingLayouts() {
		if (headerLayout != null && headerLayout.getParent() == this) {
			removeView(headerLayout);
		}
		if (footerLayout != null && footerLayout.getParent() == this) {
			removeView(footerLayout);
		}
	}

	/** Hides the header above and the footer below the visible area with negative padding. */
	protected final void refreshLayout() {
		int top = mode.showsHeader() ? -getHeaderSize() : 0;
		int bottom = mode.showsFooter() ? -getFooterSize() : 0;
		setPadding(0, top, 0, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (ignoreSizeChange) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				refreshLayout();
				requestLayout();
			}
		});
	}

	/** Moves the content by value pixels (negative shows the header, positive the footer). */
	protected final void setHeaderScroll(int value) {
		scrollTo(0, value);
		if (layoutVisibilityChangesEnabled) {
			if (value < 0) {
				headerLayout.setVisibility(View.VISIBLE);
			} else if (value > 0) {
				footerLayout.setVisibility(View.VISIBLE);
			} else {
				headerLayout.setVisibility(View.INVISIBLE);
				footerLayout.setVisibility(View.INVISIBLE);
			}
		}
		if (onHeadScrollListener != null) {
			onHeadScrollListener.onHeadScroll(value);
		}
	}

	protected final void smoothScrollTo(int scrollValue) {
		setHeaderScroll(scrollValue);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					lastMotionY = initialMotionY = event.getY();
					lastMotionX = initialMotionX = event.getX();
					isBeingDragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scrollingWhileRefreshingEnabled && isRefreshing()) {
					return true;
				}
				if (isReadyForPull()) {
					float diff = event.getY() - lastMotionY;
					float oppositeDiff = event.getX() - lastMotionX;
					if (Math.abs(diff) > touchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
						if (mode.showsHeader() && diff >= 1f && isReadyForPullStart()) {
							lastMotionY = event.getY();
							isBeingDragged = true;
							currentMode = Mode.PULL_FROM_START;
						} else if (mode.showsFooter() && diff <= -1f && isReadyForPullEnd()) {
							lastMotionY = event.getY();
							isBeingDragged = true;
							currentMode = Mode.PULL_FROM_END;
						}
					}
				}
				break;
		}
		return isBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		if (!scrollingWhileRefreshingEnabled && isRefreshing()) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					lastMotionY = initialMotionY = event.getY();
					lastMotionX = initialMotionX = event.getX();
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isBeingDragged) {
					lastMotionY = event.getY();
					lastMotionX = event.getX();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isBeingDragged) {
					isBeingDragged = false;
					if (state == State.RELEASE_TO_REFRESH) {
						setState(State.REFRESHING, true);
						return true;
					}
					if (isRefreshing()) {
						smoothScrollTo(0);
						return true;
					}
					setState(State.RESET);
					return true;
				}
				break;
		}
		return false;
	}

	private boolean isReadyForPull() {
		switch (mode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				return isReadyForPullEnd() || isReadyForPullStart();
			default:
				return false;
		}
	}

	private void pullEvent() {
		int newScrollValue;
		int itemDimension;
		if (currentMode == Mode.PULL_FROM_END) {
			newScrollValue = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
			itemDimension = getFooterSize();
		} else {
			newScrollValue = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
			itemDimension = getHeaderSize();
		}
		setHeaderScroll(newScrollValue);
		if (newScrollValue != 0 && !isRefreshing()) {
			float scale = itemDimension > 0 ? Math.abs(newScrollValue) / (float) itemDimension : 1f;
			if (currentMode == Mode.PULL_FROM_END) {
				footerLayout.onPull(scale);
			} else {
				headerLayout.onPull(scale);
			}
			if (state != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
				setState(State.PULL_TO_REFRESH);
			} else if (state == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}
}
