/*
 * Builds a segmented switcher: a rounded container with one equal-width cell per title and a
 * highlight slider that glides under the selected cell. Most configuration setters only store
 * values, converted from dp with the display density. setItemTitles and then initItems must run
 * before any selection, icon or dot call, because initItems creates the two stacked rows. The top
 * row holds the clickable cells and the bottom row holds the single slider view. A click or
 * setSelectedIndex marks the chosen cell selected and records its x; animationHandler then steps
 * the slider toward that x, and onLayout re-aims it once real positions exist.
 */
package com.melrerex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以滑动的选择器
 */
public class SlideAnimationSwitchView extends RelativeLayout implements
		View.OnClickListener {
	private Context context;
	/**
	 * Holds one red dot per cell, in cell order, so the index given to setRedRoundDotVisible is
	 * the item index; it is emptied each time initItems rebuilds.
	 */
	private List<View> redRoundDotList = new ArrayList<View>();

	private OnSwitchListener onSwitchListener;

	private String[] itemTitles;
	/**
	 * 是否有显示的图标 默认为false
	 */
	private boolean hasIcon = false;
	/**
	 * 显示icon颜色
	 */
	private int iconColor = Color.parseColor("#df4630");
	/**
	 * 显示icon大小
	 */
	private int iconSize = 6;
	/**
	 * 容器留白
	 */
	private int padding = 0;
	/**
	 * 内部条目垂直方向留白
	 */
	private int itemVerticalPadding = 6;
	/**
	 * 内部条目水平方向留白
	 */
	private int itemHorizontalPadding = 10;
	/**
	 * 条目外边距
	 */
	private int itemMargin = 2;
	/**
	 * 容器View背景
	 */
	private int containerViewBackground = getResources().getColor(
			R.color.three_tab_deep_blue);
	/**
	 * 每个条目的背景颜色
	 */
	private int[] itemBackgrounds = new int[] {
			getResources().getColor(R.color.white),
			getResources().getColor(R.color.transparent) };
	/**
	 * 每个条目的文字颜色
	 */
	private int[] itemTextColors = new int[] {
			getResources().getColor(R.color.title_bar_bg),
			getResources().getColor(R.color.white) };
	/**
	 * view containerlayout圆角
	 */
	private float radius = 15f;
	/**
	 * Display density from resources, used for the dp conversions done in this class;
	 * slideDistance and the red dot sizes use Define.DENSITY instead.
	 */
	private float density;

	/**
	 * Set only by setItemTitles; initItems builds cells only when it is at least 2.
	 */
	private int itemCount = 0;
	/**
	 * 整个switchview的宽度，表示是否自适应，自适应的话赋值为0
	 */
	private int wholeViewWidth = 0;

	/**
	 * 滑块移动距离
	 */
	private int slideDistance = (int) (6 * Define.DENSITY + 0.5f);

	/**
	 * Index among topLinearLayout's children. It survives initItems, which reapplies it to the
	 * rebuilt row, so it must stay below the new title count.
	 */
	private int selectedIndex = 0;

	/**
	 * 顶部视图
	 */
	private LinearLayout topLinearLayout;
	/**
	 * 底部视图
	 */
	private LinearLayout bottomLinearLayout;

	/**
	 * Target x of the slider inside bottomLinearLayout. setSelectedIndex and onLayout write it,
	 * and animationHandler reads it on each step.
	 */
	private float backgroundMoveTo;

	public SlideAnimationSwitchView(Context context) {
		this(context, null);
	}

	/**
	 * The default dimensions are dp and become px here. With density 2, radius 15 gives 30,
	 * itemMargin 2 gives 2 (it is halved), horizontal padding 10 gives 20, vertical padding 6
	 * gives 12 and icon size 6 gives 12.
	 */
	public SlideAnimationSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		radius = radius * density;
		itemMargin = (int) (itemMargin * 0.5 * density);
		padding = (int) (padding * density);
		itemHorizontalPadding = (int) (itemHorizontalPadding * density);
		itemVerticalPadding = (int) (itemVerticalPadding * density);
		iconSize = (int) (iconSize * density);

		LayoutParams lParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lParams);
		setPadding(padding, padding, padding, padding);
	}

	/**
	 * 初始化条目
	 */
	public void initItems() {
		// Rebuilds from scratch: old children and dots are dropped, and the container background
		// is redrawn with the current color and radius. With one title only the background is set
		// and no cell exists, so no selection call may follow; with no titles nothing changes.
		if (itemCount > 0) {
			this.removeAllViews();
			redRoundDotList.clear();
			this.setBackgroundDrawable(ImageUtil.createRectRoundDrawable(
					containerViewBackground, (int) radius));
			if (itemCount != 1) {
				initMultiItems();
				// Reapplies the kept index so the new row shows it selected and the slider aims at
				// it.
				setSelectedIndex(selectedIndex);
			}
		}
	}

	/**
	 * 初始化多个selector条目
	 */
	private void initMultiItems() {
		LinearLayout.LayoutParams itemlParams;
		// Right margin for every cell but the last, so gaps fall only between cells; 3 cells with
		// a 2 px itemMargin give two 2 px gaps.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(0,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, itemMargin, 0);

		topLinearLayout = new LinearLayout(context);
		bottomLinearLayout = new LinearLayout(context);
		// Each cell is a RelativeLayout that holds the clickable text row and a red dot in its
		// top-right corner.
		for (int i = 0; i < itemCount; i++) {
			LinearLayout itemLayout = new LinearLayout(context);
			itemLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
			final TextView titleTextView = new TextView(context);
			titleTextView.setTextColor(ImageUtil
					.createColorStateList(itemTextColors));
			titleTextView.setTextSize(15f);
			titleTextView.setGravity(Gravity.CENTER);
			titleTextView.setIncludeFontPadding(false);
			titleTextView.setSingleLine(true);
			titleTextView.setText(itemTitles[i]);

			ImageView flagImageView = new ImageView(context);
			flagImageView.setImageDrawable(ImageUtil.createOvalSolidDrawable(
					iconColor, iconSize));
			flagImageView.setVisibility(View.GONE);
			// String tag used by findViewWithTag in setItemIcon. The row gets an Integer tag, and
			// tags compare with equals, so the two tags never match each other.
			flagImageView.setTag(String.valueOf(i));

			itemLayout.addView(titleTextView,
					new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
			itemLayout
					.addView(flagImageView, new LinearLayout.LayoutParams(
							(int) (6 * density),
							(int) (6 * density)));
			// Integer tag that onClick reads back as the item index.
			itemLayout.setTag(i);
			// 根据是否有Margin 设置layoutParams
			if (itemMargin > 0) {
				if (i == itemCount - 1) {
					itemlParams = new LinearLayout.LayoutParams(0,
							RelativeLayout.LayoutParams.MATCH_PARENT);
				} else {
					itemlParams = new LinearLayout.LayoutParams(lp);
				}
			} else {
				itemlParams = new LinearLayout.LayoutParams(0,
						RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			// Zero width plus weight 1 gives every cell an equal share of the row's width.
			itemlParams.weight = 1;
			itemlParams.gravity = Gravity.CENTER;
			// The slider is created once, in the first pass, as the only child of the bottom row.
			if (i == 0) {
				bottomLinearLayout.addView(createBottomSlideView());
			}

			// The listener sits on the inner row, so onClick receives the view that carries the
			// Integer tag.
			itemLayout.setOnClickListener(this);
			itemLayout.setPadding(itemHorizontalPadding, itemVerticalPadding,
					itemHorizontalPadding, itemVerticalPadding);
			RelativeLayout rl = new RelativeLayout(context);
			rl.addView(itemLayout, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));

			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.notification_unread_shape);
			// The dot's size and its 5-unit offsets use Define.DENSITY, unlike the cell sizes,
			// which use density.
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					(int) (7 * Define.DENSITY), (int) (7 * Define.DENSITY));
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp1.rightMargin = (int) ((5 * Define.DENSITY));
			lp1.topMargin = (int) ((5 * Define.DENSITY));
			rl.addView(iv, lp1);
			redRoundDotList.add(iv);
			iv.setVisibility(View.INVISIBLE);

			topLinearLayout.addView(rl, itemlParams);
		}
		// The bottom row is added first, so it is drawn beneath the top row and the slider stays
		// behind the cell text.
		addView(bottomLinearLayout,
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		addView(topLinearLayout,
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 创建底部Slide滑动视图
	 */
	private View createBottomSlideView() {
		// Copies a cell's structure and padding, with an invisible copy of the first title, so the
		// slider has a cell's height without showing any text.
		LinearLayout itemLayout = new LinearLayout(context);
		itemLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		final TextView titleTextView = new TextView(context);
		titleTextView.setTextColor(ImageUtil
				.createColorStateList(itemTextColors));
		titleTextView.setTextSize(15f);
		titleTextView.setSingleLine(true);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setIncludeFontPadding(false);
		titleTextView.setText(itemTitles[0]);
		titleTextView.setVisibility(View.INVISIBLE);

		ImageView flagImageView = new ImageView(context);
		flagImageView.setImageDrawable(ImageUtil.createOvalSolidDrawable(
				iconColor, iconSize));
		flagImageView.setVisibility(View.GONE);

		// A set wholeViewWidth fixes the text width per cell. For 600 px over 3 titles with 20 px
		// side padding, the text gets 600 / 3 - 40 = 160 px, and with the padding the slider is
		// 200 px, one cell wide. Otherwise the width follows the first title's text.
		if (wholeViewWidth > 0) {
			int itemWidth = wholeViewWidth / itemTitles.length
					- (itemHorizontalPadding * 2);
			itemLayout.addView(titleTextView,
					new LinearLayout.LayoutParams(itemWidth,
							LayoutParams.WRAP_CONTENT));
		} else {
			itemLayout.addView(titleTextView, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		itemLayout.addView(flagImageView, new LinearLayout.LayoutParams(
				(int) (6 * density), (int) (6 * density)));
		// The corners are one pixel tighter than the container's radius. The array holds an x and
		// a y radius for each of the four corners.
		itemLayout.setBackgroundDrawable(ImageUtil
				.createRectRoundStateListDrawable(
						new int[] { getResources().getColor(R.color.white),
								getResources().getColor(
										R.color.three_tab_deep_blue) },
						new float[] { radius - 1, radius - 1, radius - 1,
								radius - 1, radius - 1, radius - 1,
								radius - 1, radius - 1 }));

		itemLayout.setPadding(itemHorizontalPadding, itemVerticalPadding,
				itemHorizontalPadding, itemVerticalPadding);
		itemLayout.setSelected(true);
		return itemLayout;
	}

	/**
	 * 创建容器的背景Drawable
	 */
	private Drawable createContainerBackgroundDrawable(float[] radius) {
		// RoundRectShape takes eight values, an x and a y radius per corner, starting at the
		// top-left and going clockwise.
		RoundRectShape rr = new RoundRectShape(radius, null, null);
		ShapeDrawable shape = new ShapeDrawable(rr);
		shape.getPaint().setColor(containerViewBackground);
		return shape;
	}

	/**
	 * 创建Item的背景Drawable
	 */
	private Drawable createItemStateListDrawable(float[] radius) {

		RoundRectShape rr = new RoundRectShape(radius, null, null);
		ShapeDrawable selectedShape = new ShapeDrawable(rr);
		selectedShape.getPaint().setColor(itemBackgrounds[0]);

		ShapeDrawable defaultShape = new ShapeDrawable(rr);
		defaultShape.getPaint().setColor(itemBackgrounds[1]);

		// StateListDrawable uses the first state set that matches. The selected entry must come
		// before the empty set, which matches every state.
		StateListDrawable listDrawable = new StateListDrawable();
		listDrawable.addState(new int[] { android.R.attr.state_selected },
				selectedShape);
		listDrawable.addState(new int[] {}, defaultShape);
		return listDrawable;
	}

	/**
	 * 创建Item的文字颜色
	 */
	private ColorStateList createItemColorStateList() {

		int[] textColors = new int[] { itemTextColors[0], itemTextColors[1] };
		// 配置ColorStateList
		int[][] states = new int[][] { new int[] { android.R.attr.state_selected },
				new int[] {} };
		return new ColorStateList(states, textColors);
	}

	/**
	 * 设置选中的条目
	 * 
	 * @param index
	 */
	public void setSelectedIndex(final int index) {
		// Requires initItems to have built at least two cells, with index inside them. The old
		// cell is cleared only when the index changes, so reselecting the current index keeps it
		// selected.
		if (index != selectedIndex) {
			topLinearLayout.getChildAt(selectedIndex).setSelected(false);
			selectedIndex = index;
		}
		// 当前选中的条目
		View currentView = topLinearLayout.getChildAt(selectedIndex);
		// setSelected on a ViewGroup also marks its children, so the cell's text picks up its
		// selected color.
		currentView.setSelected(true);
		// Uses the item's laid-out x; before the first layout it is 0, so onLayout moves the
		// slider again once the items are placed.
		backgroundMoveTo = currentView.getX();
		// Starts the slider stepping. A message is posted even when the slider is already at the
		// target, and the handler then stops after one pass.
		animationHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Items built by initItems get their x only here, so the slider's target is taken again
		// from the selected item.
		if (topLinearLayout != null && topLinearLayout.getParent() == this) {
			backgroundMoveTo = topLinearLayout.getChildAt(selectedIndex).getX();
			animationHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 设置item对应的Icon的visible
	 * 
	 * @param visibility
	 */
	public void setItemIcon(final int tag, final int visibility) {
		// The tag argument is the item index: it picks the cell and finds that cell's flag by the
		// String tag set in initMultiItems. Flags start GONE, so pass View.VISIBLE to show one.
		View view = topLinearLayout.getChildAt(tag);
		view.findViewWithTag(String.valueOf(tag)).setVisibility(visibility);
	}

	/**
	 * 设置切换条目的监听事件
	 * 
	 * @param onSwitchListener
	 */
	public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
		this.onSwitchListener = onSwitchListener;
	}

	/**
	 * 设置switchview的条目标题
	 * 
	 * @param itemTitles
	 */
	public void setItemTitles(String[] itemTitles) {
		// Only stores the titles and their count; nothing changes on screen until initItems runs
		// again.
		this.itemTitles = itemTitles;
		itemCount = this.itemTitles.length;
	}

	/**
	 * 设置整个switchview的背景
	 * 
	 * @param color
	 */
	public void setSwitcherViewBackGround(int color) {
		containerViewBackground = color;
	}

	/**
	 * 切换条目的背景
	 * 
	 * @param backgrounds
	 */
	public void setItemBackGrounds(int[] backgrounds) {
		this.itemBackgrounds = backgrounds;
	}

	/**
	 * 切换条目的文字颜色
	 * 
	 * @param colors
	 */
	public void setItemTextColors(int[] colors) {
		this.itemTextColors = colors;
	}

	// padding left,top,right,bottom全部设为padding
	public void setPadding(int padding) {
		// Takes dp and applies the padding at once, unlike the other setters, which take effect
		// only at the next initItems.
		this.padding = (int) (padding * density);
		this.setPadding(this.padding, this.padding, this.padding, this.padding);
	}

	/**
	 * 设置item的margin
	 * 
	 * @param itemMargin
	 */
	public void setItemMargin(int itemMargin) {
		// Halved as in the constructor: 4 dp at density 2 becomes 4 px.
		this.itemMargin = (int) (itemMargin * 0.5 * density);
	}

	/**
	 * 设置item的垂直padding
	 * 
	 * @param verticalPadding
	 */
	public void setItemVerticalPadding(int verticalPadding) {
		itemVerticalPadding = (int) (verticalPadding * density);
	}

	/**
	 * 设置item的水平padding
	 * 
	 * @param horizontalPadding
	 */
	public void setItemHorizontalPadding(int horizontalPadding) {
		itemHorizontalPadding = (int) (horizontalPadding * density);
	}

	/**
	 * 设置是否有子icon
	 * 
	 * @param hasIcon
	 */
	public void setHasIcon(boolean hasIcon) {
		this.hasIcon = hasIcon;
	}

	/**
	 * 设置icon颜色
	 * 
	 * @param iconColor
	 */
	public void setIconColor(int iconColor) {
		this.iconColor = iconColor;
	}

	/**
	 * 设置icon大小
	 * 
	 * @param iconSize
	 */
	public void setIconSize(int iconSize) {
		this.iconSize = (int) (iconSize * density);
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * 设置圆角半径
	 * 
	 * @param radius
	 */
	public void setRadius(final float radius) {
		// Stored in px, so getRadius returns the converted value, not the dp passed in here.
		this.radius = this.density * radius;
	}

	public int getWholeViewWidth() {
		return wholeViewWidth;
	}

	public void setWholeViewWidth(int wholeViewWidth) {
		// Used as px and divided among the titles in createBottomSlideView; 0 keeps wrap-content
		// sizing.
		this.wholeViewWidth = wholeViewWidth;
	}

	/**
	 * 逐步移动底部滑块到选中条目的位置
	 */
	private Handler animationHandler = new Handler() {
		// Each message is one step: the slider moves slideDistance px toward backgroundMoveTo, and
		// another message is posted only if the slider has neither reached nor passed the target,
		// so the last step is clamped. With x = 0, a target of 100 and a step of 18, it goes 18,
		// 36, 54, 72, 90, then 100 and stops.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View currentView = bottomLinearLayout.getChildAt(0);
			float x = currentView.getX();
			// Already at the target, so nothing is posted and the chain ends.
			if (x == backgroundMoveTo) {
				currentView.setX(x);
			} else if (backgroundMoveTo > x) {
				float nextX = x + slideDistance;
				if (nextX > backgroundMoveTo) {
					currentView.setX(backgroundMoveTo);
				} else {
					// Posted with no delay, so the slide speed depends on how fast the looper
					// handles messages, not on a fixed time per step.
					animationHandler.sendEmptyMessage(0);
					currentView.setX(nextX);
				}
			} else {
				float nextX = x - slideDistance;
				if (nextX < backgroundMoveTo) {
					currentView.setX(backgroundMoveTo);
				} else {
					animationHandler.sendEmptyMessage(0);
					currentView.setX(nextX);
				}
			}

		};
	};

	@Override
	public void onClick(View view) {
		// Only cell rows carry this listener, so the tag is always an Integer index. Clicking the
		// selected cell does nothing, and the listener hears only of changes made by a click, not
		// of calls to setSelectedIndex.
		int tag = (Integer) view.getTag();
		if (tag != selectedIndex) {
			setSelectedIndex(tag);
			if (onSwitchListener != null) {
				onSwitchListener.doSwitch(tag);
			}
		}
	}

	/**
	 * 切换事件监听
	 * 
	 */
	public static interface OnSwitchListener {
		/**
		 * Receives the newly selected index after the cell and the slider target have been
		 * updated.
		 */
		void doSwitch(int index);
	}

	public void setRedRoundDotVisible(int visible, int index) {
		// The index must be a cell index from the last build and is checked only against the upper
		// bound; visible takes a View visibility constant.
		if (index < redRoundDotList.size()) {
			this.redRoundDotList.get(index).setVisibility(visible);
		}
	}
}
