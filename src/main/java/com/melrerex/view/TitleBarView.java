/*
 * Builds a fixed-height title bar in code: a colored inner row holds a left button, a right button
 * and a single-line title placed between them, all nested in a wrapper that this vertical layout
 * holds. Both buttons send clicks to this view, which hands the button's tag (1 for left, 2 for
 * right) to the registered item listener. The setters restyle the three children directly, and
 * widths are turned from dp to pixels with the screen density. After a layout that changes size, a
 * registered callback is told how wide the title may be so it stays centered. Divider lines above
 * and below the bar are created on first use.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class TitleBarView extends LinearLayout implements View.OnClickListener{
	public static final int MODE_BOTH = 0;
	public static final int MODE_LEFT = 1;
	public static final int MODE_RIGHT = 2;
	public static final int MODE_NONE = 3;
	
	private RelativeLayout relativeLayout;
	private TextView leftTextView;
	private TextView rightTextView;
	private TextView titleTextView;
	private OnTitleBarItemClickListener onTitleBarItemClickListener;
	
	/**
	 * Screen density, used to turn dp into pixels; at density 3 the 50dp bar height becomes 150
	 * px.
	 */
	private float density;
	
	public TitleBarView(Context context) {
		this(context, null);
	}
	
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		density = context.getResources().getDisplayMetrics().density;
		
		RelativeLayout wrapperLayout = new RelativeLayout(context);
		wrapperLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wrapperLayout.setLayoutParams(wrapperParams);
		
		relativeLayout = new RelativeLayout(context);
		relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		relativeLayout.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
		// The inner row is fixed at 50dp tall; the wrapper and this layout wrap around it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(50 * density));
		relativeLayout.setLayoutParams(params);
		
		RelativeLayout.LayoutParams leftTextViewParams = 
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		leftTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		RelativeLayout.LayoutParams rightTextViewParams = 
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The right button has no right padding, so this margin alone keeps it 10dp from the edge.
		rightTextViewParams.setMargins(0, 0, (int)(density * 10), 0);
		rightTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rightTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		RelativeLayout.LayoutParams titleTextViewParams = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Ids 1 and 2 are the ids given to the left and right buttons below, so the title sits
		// between them; changing either id breaks this placement.
		titleTextViewParams.addRule(RelativeLayout.RIGHT_OF, 1);
		titleTextViewParams.addRule(RelativeLayout.LEFT_OF, 2);

		leftTextView = new TextView(context);
		leftTextView.setTextColor(getResources().getColor(R.color.white));
		leftTextView.setTextSize(17);
		leftTextView.setGravity(Gravity.CENTER_VERTICAL);
		leftTextView.setPadding((int)(density * 10), 0, (int)(density * 10), 0);
		leftTextView.setIncludeFontPadding(false);
		leftTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_selector, 0, 0, 0);
		leftTextView.setCompoundDrawablePadding((int)(density * 5));
		leftTextView.setClickable(true);
		leftTextView.setOnClickListener(this);
		// The tag is what onClick passes to the listener, so 1 means the left button.
		leftTextView.setTag(1);
		leftTextView.setId(1);
		relativeLayout.addView(leftTextView, leftTextViewParams);
		
		rightTextView = new TextView(context);
		rightTextView.setTextColor(getResources().getColor(R.color.white));
		rightTextView.setTextSize(17);
		rightTextView.setGravity(Gravity.CENTER_VERTICAL);
		rightTextView.setPadding((int)(density * 10), (int)(density * 10), 0, (int)(density * 10));
		rightTextView.setIncludeFontPadding(false);
		rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		rightTextView.setCompoundDrawablePadding((int)(density * 5));
		rightTextView.setClickable(true);
		rightTextView.setOnClickListener(this);
		// The tag 2 reaches the listener when the right button is clicked.
		rightTextView.setTag(2);
		rightTextView.setId(2);
		relativeLayout.addView(rightTextView, rightTextViewParams);
		
		titleTextView = new TextView(context);
		titleTextView.setTextColor(getResources().getColor(R.color.white));
		titleTextView.setTextSize(17);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setIncludeFontPadding(false);
		titleTextView.setSingleLine(true);
		titleTextView.setEllipsize(TextUtils.TruncateAt.END);
		// The title has no click listener, so its tag 0 never reaches onClick.
		titleTextView.setTag(0);
		relativeLayout.addView(titleTextView, titleTextViewParams);
		
		wrapperLayout.addView(relativeLayout,
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(50 * density)));
		addView(wrapperLayout,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	public void setLeftButtonText(String text) {
		leftTextView.setText(text);
	}
	
	public void setRightButtonText(String text) {
		rightTextView.setText(text);
	}
	
	public void setTitle(String title) {
		titleTextView.setText(title);
	}
	
	public void setLeftButtonTextColor(int color) {
		leftTextView.setTextColor(color);
	}
	
	public void setRightButtonTextColor(int color) {
		rightTextView.setTextColor(color);
	}
	
	public void setRightButtonTextSize(int size) {
		rightTextView.setTextSize(size);
	}
	
	public void setTitleTextColor(int color) {
		titleTextView.setTextColor(color);
	}
	
	public void setLeftButtonDrawableLeft(boolean isShow) {
		if (isShow) {
			leftTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_selector, 0, 0, 0);
		}else{
			leftTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
	/**
	 * The icon is put on the right end of the button's text, not the left.
	 */
	public void setRightButtonDrawableLeft(boolean isShow) {
		if (isShow) {
			rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_launcher, 0);
		}else{
			rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
	public void setLeftButtonDrawable(int resid) {
		leftTextView.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
	}
	
	public void setLeftButtonDrawablePadding(int dp) {
		leftTextView.setCompoundDrawablePadding((int)(density * dp));
	}
	
	public void setRightButtonDrawable(int resid) {
		rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resid, 0);
	}
	
	public void setRightButtonDrawablePadding(int dp) {
		rightTextView.setCompoundDrawablePadding((int)(density * dp));
	}
	
	public void setRightButtonBackground(int color) {
		rightTextView.setBackgroundColor(color);
	}
	
	/**
	 * Replaces the padding set in the constructor instead of adding to it.
	 */
	public void setRightButtonPadding() {
		rightTextView.setPadding(
				(int)(density * 8), (int)(density * 5), (int)(density * 8), (int)(density * 6));
	}
	
	/**
	 * INVISIBLE rather than GONE keeps a hidden button's space, so the title keeps its place
	 * between the two ids. Any value other than the four MODE constants changes nothing.
	 */
	public void setMode(int mode) {
		if (mode == MODE_BOTH) {
			leftTextView.setVisibility(View.VISIBLE);
			rightTextView.setVisibility(View.VISIBLE);
		}else if (mode == MODE_LEFT) {
			leftTextView.setVisibility(View.VISIBLE);
			rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.back_selector, 0);
			rightTextView.setVisibility(View.INVISIBLE);
		}else if (mode == MODE_RIGHT) {
			leftTextView.setVisibility(View.INVISIBLE);
			rightTextView.setVisibility(View.VISIBLE);
		}else if (mode == MODE_NONE) {
			leftTextView.setVisibility(View.INVISIBLE);
			rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.back_selector, 0);
			rightTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Colors only the inner row, so the dividers and the wrapper keep their own backgrounds.
	 */
	@Override
	public void setBackgroundColor(int color) {
		relativeLayout.setBackgroundColor(color);
	}
	
	public void setOnItemClickListener(OnTitleBarItemClickListener onTitleBarItemClickListener) {
		this.onTitleBarItemClickListener = onTitleBarItemClickListener;
	}
	
	public interface OnTitleBarItemClickListener {
		public void onTitleBarItemClick(int position);
	}

	@Override
	public void onClick(View v) {
		if (onTitleBarItemClickListener != null) {
			// The tag was set as an Integer in the constructor; a view with another tag type would
			// make this cast throw.
			onTitleBarItemClickListener.onTitleBarItemClick((Integer)v.getTag());
		}
	}


	public String getRightText() {
		return rightTextView.getText().toString();
	}

	public TextView getRightButton() {
		return rightTextView;
	}

	public void showRightButton() {
		rightTextView.setVisibility(View.VISIBLE);
	}

	public void setRightButtonAlpha(float alpha) {
		rightTextView.setAlpha(alpha);
	}

	/**
	 * Drawable left of the title text; a resid of 0 removes it.
	 */
	public void setTitleDrawable(int resid) {
		// The current drawables are read back so that the top, right and bottom ones are kept.
		Drawable[] drawables = titleTextView.getCompoundDrawables();
		Drawable left = resid != 0 ? getResources().getDrawable(resid) : null;
		if (left != null) {
			// setCompoundDrawables draws with the bounds it is given, so the drawable gets its
			// intrinsic size here.
			left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
		}
		titleTextView.setCompoundDrawables(left, drawables[1], drawables[2], drawables[3]);
	}

	/**
	 * Drawable right of the title text (e.g. a certified mark); a resid of 0 removes it.
	 */
	public void setTitleRightDrawable(int resid) {
		Drawable[] drawables = titleTextView.getCompoundDrawables();
		Drawable right = resid != 0 ? getResources().getDrawable(resid) : null;
		if (right != null) {
			right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
		}
		// Only this method sets the 5dp gap between title text and drawables; setTitleDrawable
		// keeps whatever gap is set.
		titleTextView.setCompoundDrawablePadding((int) (density * 5));
		titleTextView.setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	/**
	 * Puts a background behind the title text, with the given padding in dp around the text.
	 */
	public void setTitleBackground(Drawable background, int horizontalPaddingDp, int verticalPaddingDp) {
		titleTextView.setBackgroundDrawable(background);
		titleTextView.setPadding((int) (density * horizontalPaddingDp), (int) (density * verticalPaddingDp),
				(int) (density * horizontalPaddingDp), (int) (density * verticalPaddingDp));
	}

	public void setTitleMaxWidth(int maxWidth) {
		titleTextView.setMaxWidth(maxWidth);
	}

	public void setTopDividerVisibility(int visibility) {
		getDivider(true).setVisibility(visibility);
	}

	public void setBottomDividerVisibility(int visibility) {
		getDivider(false).setVisibility(visibility);
	}

	private View topDivider;
	private View bottomDivider;

	/** One-pixel lines above and below the bar, hidden until shown. */
	private View getDivider(boolean top) {
		// Each divider is made once and then reused from its field.
		View divider = top ? topDivider : bottomDivider;
		if (divider == null) {
			divider = new View(getContext());
			divider.setBackgroundColor(0x1F000000);
			divider.setVisibility(View.GONE);
			// The height is 1 raw pixel, not 1dp.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			if (top) {
				// Index 0 puts the top divider above the wrapper; the bottom one is added after
				// it.
				addView(divider, 0, lp);
				topDivider = divider;
			} else {
				addView(divider, lp);
				bottomDivider = divider;
			}
		}
		return divider;
	}

	/**
	 * Told, once the bar is laid out, the widest the title may be without running under the
	 * buttons.
	 */
	public interface TitleMaxWidthCallback {
		void onMaxWidthCalculated(int width);
	}

	private TitleMaxWidthCallback titleMaxWidthCallback;

	public void setCalTitleMaxWidthCallback(TitleMaxWidthCallback callback) {
		titleMaxWidthCallback = callback;
		// A positive width means layout has already run, so the callback is told now rather than
		// on the next size change.
		if (getWidth() > 0) {
			notifyTitleMaxWidth();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only a layout that changes size tells the callback.
		if (changed) {
			notifyTitleMaxWidth();
		}
	}

	private void notifyTitleMaxWidth() {
		if (titleMaxWidthCallback != null) {
			// The title is given room for the wider button on both sides so it stays centered; a
			// 1080 px bar with buttons 150 and 200 px wide gives 1080 - 2*200 = 680, and a
			// negative result becomes 0.
			int side = Math.max(leftTextView.getWidth(), rightTextView.getWidth());
			titleMaxWidthCallback.onMaxWidthCalculated(Math.max(0, getWidth() - 2 * side));
		}
	}


	/**
	 * Widens the touch area of both side buttons: 10dp more padding on each side of each.
	 */
	public void setBothSizeViewRangeBigger() {
		// The extra padding is added on top of the current padding, so each call widens the
		// buttons again; at density 2 the left button's 20 px side padding becomes 40.
		int extra = (int) (density * 10);
		leftTextView.setPadding(leftTextView.getPaddingLeft() + extra, leftTextView.getPaddingTop(),
				leftTextView.getPaddingRight() + extra, leftTextView.getPaddingBottom());
		rightTextView.setPadding(rightTextView.getPaddingLeft() + extra, rightTextView.getPaddingTop(),
				rightTextView.getPaddingRight() + extra, rightTextView.getPaddingBottom());
	}
}
