/*
 * Builds the header from the pull_to_refresh_header layout, picks the three state labels by mode,
 * takes the image from the ptrDrawable attribute or the subclass default, and ends in the reset
 * state. The owning view drives it through pullToRefresh, releaseToRefresh, setRefreshing and
 * reset; each one sets the label first and then calls its hook, so a subclass hook always runs
 * with the new text already shown. onPull hands the pull fraction straight to onPullImpl. hide and
 * show switch views only between VISIBLE and INVISIBLE, so the header keeps its size.
 */
package com.melrerex.pulltorefresh.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.pulltorefresh.PullToRefreshBase;

/**
 * The header (or footer) that a pull-to-refresh view shows while it is pulled and while it
 * refreshes: a label that follows the state (pull / release / refreshing), a sub label (last
 * update), an image, and a container (R.id.ll_sleep) where subclasses put their own animation.
 * Subclasses react to the states through the *Impl hooks.
 */
public abstract class LoadingLayout extends FrameLayout {

	/**
	 * Fixed for the layout's life; chooses the label set here, and subclasses read it to choose
	 * their own per-end behaviour.
	 */
	protected final PullToRefreshBase.Mode mode;
	/**
	 * Chooses whether getContentSize measures width or height.
	 */
	protected final PullToRefreshBase.Orientation scrollDirection;

	/**
	 * The inner layout, not this frame, is what gets measured and padded.
	 */
	private final ViewGroup innerLayout;
	protected final ImageView headerImage;
	private final TextView headerText;
	private final TextView subHeaderText;

	/**
	 * Filled from string resources in the constructor; the setters below replace them, but only
	 * the next state call shows the new text.
	 */
	private CharSequence pullLabel;
	private CharSequence refreshingLabel;
	private CharSequence releaseLabel;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		this.mode = mode;
		this.scrollDirection = scrollDirection;

		// Inflating with this frame as root attaches the views to it, so the findViewById calls
		// below find them.
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		innerLayout = (ViewGroup) findViewById(R.id.ptr_inner);
		headerText = (TextView) innerLayout.findViewById(R.id.ptr_text);
		subHeaderText = (TextView) innerLayout.findViewById(R.id.ptr_sub_text);
		headerImage = (ImageView) innerLayout.findViewById(R.id.ptr_image);

		// Only PULL_FROM_END gets the from-bottom strings; every other mode gets the start
		// strings.
		if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			pullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			refreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
			releaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		} else {
			pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		}

		Drawable imageDrawable = null;
		// attrs may be null; an attribute that resolves to no drawable also falls back to the
		// subclass default.
		if (attrs != null && attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable)) {
			imageDrawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
		}
		if (imageDrawable == null) {
			imageDrawable = context.getResources().getDrawable(getDefaultDrawableResId());
		}
		// This calls the subclass hook onLoadingDrawableSet while the superclass constructor is
		// still running, so subclass fields are not yet initialised there.
		setLoadingDrawable(imageDrawable);
		// reset also runs resetImpl here, which puts the subclass in its starting state.
		reset();
	}

	/** Height (or width, for a horizontal view) that the header takes when fully shown. */
	public final int getContentSize() {
		// Returns 0 until the inner layout has been laid out.
		if (scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL) {
			return innerLayout.getWidth();
		}
		return innerLayout.getHeight();
	}

	public final void hide() {
		// A view that is GONE is left GONE; INVISIBLE keeps its space, so getContentSize does not
		// change.
		if (headerText.getVisibility() == View.VISIBLE) {
			headerText.setVisibility(View.INVISIBLE);
		}
		if (headerImage.getVisibility() == View.VISIBLE) {
			headerImage.setVisibility(View.INVISIBLE);
		}
		if (subHeaderText.getVisibility() == View.VISIBLE) {
			subHeaderText.setVisibility(View.INVISIBLE);
		}
	}

	public final void show() {
		if (headerText.getVisibility() == View.INVISIBLE) {
			headerText.setVisibility(View.VISIBLE);
		}
		if (headerImage.getVisibility() == View.INVISIBLE) {
			headerImage.setVisibility(View.VISIBLE);
		}
		// An empty last-update label stays hidden even after show.
		if (subHeaderText.getVisibility() == View.INVISIBLE && !TextUtils.isEmpty(subHeaderText.getText())) {
			subHeaderText.setVisibility(View.VISIBLE);
		}
	}

	/** scaleOfLayout: how far the layout is pulled out, 1 when fully shown. */
	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		headerText.setText(pullLabel);
		pullToRefreshImpl();
	}

	public final void setRefreshing() {
		headerText.setText(refreshingLabel);
		refreshingImpl();
	}

	public final void releaseToRefresh() {
		headerText.setText(releaseLabel);
		releaseToRefreshImpl();
	}

	public final void reset() {
		// Making the image visible again undoes subclasses that hide it in refreshingImpl.
		headerText.setText(pullLabel);
		headerImage.setVisibility(View.VISIBLE);
		resetImpl();
	}

	public void setLastUpdatedLabel(CharSequence label) {
		subHeaderText.setText(label);
		// A null or empty label makes the sub text GONE, so it takes no space at all.
		setSubTextVis(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	public void setSubTextVis(int visibility) {
		subHeaderText.setVisibility(visibility);
	}

	public final void setLoadingDrawable(Drawable imageDrawable) {
		headerImage.setImageDrawable(imageDrawable);
		onLoadingDrawableSet(imageDrawable);
	}

	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
	}

	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	public void setTextTypeface(Typeface tf) {
		headerText.setTypeface(tf);
	}

	/** Same padding, in pixels, on all sides of the inner layout. */
	public void setInnerLayoutPadding(int padding) {
		// Padding counts in the inner layout's size, so it changes getContentSize: 10 adds 20
		// pixels to the height.
		innerLayout.setPadding(padding, padding, padding, padding);
	}

	/** Text the header shows now (pull, release or refreshing label). */
	public CharSequence getHeaderText() {
		return headerText.getText();
	}

	/**
	 * Used only when no ptrDrawable attribute gives a drawable.
	 */
	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
