package com.melrerex.base.view;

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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.base.utils.ImageUtil;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Segmented switch: a row of equally wide titled items drawn over a rounded block that slides
 * under the selected one. Call setItemTitles and the layout setters, then initItems.
 */
public class SlideAnimationSwitchView extends RelativeLayout implements View.OnClickListener
{

	private boolean hasIcon = false;// 是否有小圆点
	private int iconColor = Color.parseColor("#df4630");// 小圆点颜色
	private int iconSize = 6;// 小圆点大小
	private Context context;
	private int padding = 0;// 整个控件的内边距
	private int itemVerticalPadding = 6;// item内边距（上,下）
	private int itemHorizontalPadding = 10;// item内边距（左,右）
	private int itemMargin = 2;// item左右间距
	private float radius = 15;// 整体布局的圆角半径
	private int itemCount = 0;// 项的数目
	private float density;// 控件dp与px之间的比例
	private int wholeViewWidth = 0;// 整个控件的宽度

	/**
	 * Pixels moved per animationHandler step. At density 2, 6 * 2 + 0.5 = 12.5, which truncates to
	 * 12.
	 */
	private int slideDistance = (int) (6 * Define.DENSITY + 0.5f);

	private float backgroundMoveTo;

	private String[] itemTitles;
	private int selectedIndex = 0;

	/**
	 * Field initializers run after super(), so getResources() is usable here.
	 */
	private int containerViewBackground = getResources().getColor(R.color.three_tab_deep_blue);
	/**
	 * Index 0 is the selected state and index 1 the unselected one, as createItemStateListDrawable
	 * reads them.
	 */
	private int[] itemBackgrounds = new int[] { getResources().getColor(R.color.white),
			getResources().getColor(R.color.transparent) };
	private int[] itemTextColors = new int[] { getResources().getColor(R.color.title_bar_bg),
			getResources().getColor(R.color.white) };

	private OnSwitchListener onSwitchListener;

	private LinearLayout topLinearLayout;
	private LinearLayout bottomLinearLayout;

	/**
	 * One unread dot per item, in item order; setRedRoundDotVisible indexes into this list.
	 */
	private List<View> redRoundDotList = new ArrayList<View>();

	public SlideAnimationSwitchView(Context context)
	{
		this(context, null);
	}

	public SlideAnimationSwitchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;

		// The defaults above are dp and are converted to px once here. itemMargin is halved: 2dp *
		// 0.5 = 1dp, which is 2 px at density 2. radius 15 becomes 30 px.
		radius = radius * density;
		itemMargin = (int) (itemMargin * 0.5 * density);
		padding = (int) (padding * density);
		itemHorizontalPadding = (int) (itemHorizontalPadding * density);
		itemVerticalPadding = (int) (itemVerticalPadding * density);
		iconSize = (int) (iconSize * density);

		setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setPadding(padding, padding, padding, padding);
	}

	/**
	 * Rebuilds every child view from the current settings, so layout and color setters only take
	 * effect on the next call. Does nothing while no titles are set. With a single title only the
	 * container background is applied.
	 */
	public void initItems()
	{
		if (itemCount > 0)
		{
			// Clears the previous build so repeated calls do not stack layers.
			removeAllViews();
			redRoundDotList.clear();
			setBackgroundDrawable(ImageUtil
					.createRectRoundDrawable(containerViewBackground, (int) radius));

			if (itemCount != 1)
			{
				initMultiItems();
				setSelectedIndex(selectedIndex);
			}
		}
	}

	private void initMultiItems()
	{
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(0, LayoutParams.MATCH_PARENT);

		// Right margin only. The last item gets none (see below), so gaps appear only between
		// items.
		lp.setMargins(0, 0, itemMargin, 0);

		topLinearLayout = new LinearLayout(context);
		bottomLinearLayout = new LinearLayout(context);

		for (int i = 0; i < itemCount; i++)
		{
			LinearLayout itemLinearLayout = new LinearLayout(context);
			itemLinearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			itemLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

			TextView tabTextView = new TextView(context);

			tabTextView.setTextColor(ImageUtil.createColorStateList(itemTextColors));
			tabTextView.setTextSize(15);
			tabTextView.setGravity(Gravity.CENTER);
			tabTextView.setIncludeFontPadding(false);
			tabTextView.setSingleLine(true);
			tabTextView.setText(itemTitles[i]);

			ImageView iconImageView = new ImageView(context);
			iconImageView.setImageDrawable(ImageUtil.createOvalSolidDrawable(iconColor, iconSize));
			iconImageView.setVisibility(View.GONE);
			// The icon's tag is a String while the item's tag is an Integer. findViewWithTag
			// compares with equals, so setItemIcon finds the icon and onClick reads the item index
			// without the two clashing.
			iconImageView.setTag(String.valueOf(i));

			itemLinearLayout.addView(tabTextView, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			itemLinearLayout.addView(iconImageView,
					new LinearLayout.LayoutParams((int) (6 * density), (int) (6 * density)));
			itemLinearLayout.setTag(i);

			LinearLayout.LayoutParams itemLP;
			if (itemMargin > 0 && i != itemCount - 1)
			{
				itemLP = new LinearLayout.LayoutParams(lp);
			}
			else
			{
				// Zero width plus weight 1 splits the row equally among items.
				itemLP = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			}

			itemLP.weight = 1;

			itemLP.gravity = Gravity.CENTER;

			itemLinearLayout.setOnClickListener(this);
			itemLinearLayout.setPadding(itemHorizontalPadding, itemVerticalPadding,
					itemHorizontalPadding, itemVerticalPadding);
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.addView(itemLinearLayout, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			ImageView redImageView = new ImageView(context);
			redImageView.setImageResource(R.drawable.notification_unread_shape);
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
					(int)(7 * Define.DENSITY), (int)(7 * Define.DENSITY));
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			relativeLayoutParams.rightMargin = (int)(5 * Define.DENSITY);
			relativeLayoutParams.topMargin = (int)(5 * Define.DENSITY);
			relativeLayout.addView(redImageView,relativeLayoutParams);
			redRoundDotList.add(redImageView);
			// The dot is a 7dp square pinned 5dp in from its item's top-right corner, and it
			// starts hidden.
			redImageView.setVisibility(View.INVISIBLE);
			
			topLinearLayout.addView(relativeLayout, itemLP);
			
		}

		// The bottom layer is added first, so the item row draws on top of the sliding block.
		bottomLinearLayout.addView(createBottomSlideView());
		addView(bottomLinearLayout, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		addView(topLinearLayout, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	// Background block that slides under the selected item
	private View createBottomSlideView()
	{
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView titleView = new TextView(context);
		titleView.setTextColor(ImageUtil.createColorStateList(itemTextColors));
		titleView.setTextSize(15);
		titleView.setSingleLine(true);

		titleView.setGravity(Gravity.CENTER);
		titleView.setIncludeFontPadding(false);
		// The invisible first title gives the block the same text height as an item without
		// showing any text.
		titleView.setText(itemTitles[0]);
		titleView.setVisibility(View.INVISIBLE);

		ImageView iconImageView = new ImageView(context);
		iconImageView.setImageDrawable(ImageUtil.createOvalSolidDrawable(iconColor, iconSize));
		iconImageView.setVisibility(View.GONE);

		if (wholeViewWidth > 0)
		{
			// With a known width the block matches one item's share. For example, 600 px over 3
			// titles with 20 px padding gives 200 - 40 = 160 px for the text, plus the 40 px of
			// padding set below.
			int tabWidth = wholeViewWidth / itemTitles.length - itemHorizontalPadding * 2;
			linearLayout.addView(titleView, new LinearLayout.LayoutParams(tabWidth, LayoutParams.WRAP_CONTENT));
		}
		else
		{
			linearLayout.addView(titleView, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		linearLayout.addView(iconImageView, new LinearLayout.LayoutParams((int) (6 * density),
				(int) (6 * density)));

		// The corner radius is 1 px less than the container's.
		linearLayout.setBackgroundDrawable(ImageUtil.createRectRoundStateListDrawable(new int[] {
				getResources().getColor(R.color.white),
				getResources().getColor(R.color.three_tab_deep_blue) }, new float[] { radius - 1,
				radius - 1, radius - 1, radius - 1, radius - 1, radius - 1, radius - 1, radius - 1 }));
		linearLayout.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding,
				itemVerticalPadding);
		// Selected, so the state-dependent background and text colors show their selected entry.
		linearLayout.setSelected(true);
		return linearLayout;
	}

	private Drawable createContainerBackgroundDrawable(float[] radius)
	{
		RoundRectShape roundRectShape = new RoundRectShape(radius, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		shapeDrawable.getPaint().setColor(containerViewBackground);
		return shapeDrawable;
	}

	private Drawable createItemStateListDrawable(float[] radius)
	{
		RoundRectShape roundRectShape = new RoundRectShape(radius, null, null);
		ShapeDrawable selectedBgDrawable = new ShapeDrawable(roundRectShape);
		selectedBgDrawable.getPaint().setColor(itemBackgrounds[0]);

		ShapeDrawable unSelectedBgDrawable = new ShapeDrawable(roundRectShape);
		unSelectedBgDrawable.getPaint().setColor(itemBackgrounds[1]);

		StateListDrawable stateListDrawable = new StateListDrawable();
		// Order matters: StateListDrawable uses the first matching entry, and the empty state set
		// matches everything, so it must come last.
		stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedBgDrawable);
		stateListDrawable.addState(new int[] {}, unSelectedBgDrawable);

		return stateListDrawable;
	}

	private ColorStateList createItemColorStateList()
	{
		int[] color = new int[] { itemTextColors[0], itemTextColors[1] };
		int[][] states = new int[2][];
		// The same first-match rule applies: the selected entry must precede the catch-all.
		states[0] = new int[] { android.R.attr.state_selected };
		states[1] = new int[] {};

		return new ColorStateList(states, color);
	}

	/**
	 * Requires the item row built by initItems; index is not range-checked. Deselects the old
	 * item, selects the new one and starts sliding the block to its x.
	 */
	public void setSelectedIndex(int index)
	{
		if (index != selectedIndex)
		{
			((View) (topLinearLayout.getChildAt(selectedIndex))).setSelected(false);
			
			selectedIndex = index;
		}
		((View) (topLinearLayout.getChildAt(selectedIndex))).setSelected(true);
		// Before the first layout the item's x is 0; onLayout moves the block again then.
		backgroundMoveTo = ((View) (topLinearLayout.getChildAt(selectedIndex))).getX();
		animationHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Items built by initItems get their x only here, so the block's target is taken again
		// from the selected item.
		if (topLinearLayout != null && topLinearLayout.getParent() == this)
		{
			backgroundMoveTo = ((View) (topLinearLayout.getChildAt(selectedIndex))).getX();
			animationHandler.sendEmptyMessage(0);
		}
	}

	public void setItemIcon(int index, int visibility)
	{
		topLinearLayout.findViewWithTag(String.valueOf(index)).setVisibility(visibility);
	}

	// Moves the bottom slide view step by step towards backgroundMoveTo
	private Handler animationHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			View view = bottomLinearLayout.getChildAt(0);

			// Each message moves at most slideDistance. When the next step would overshoot, it
			// snaps to the target and stops posting. From 0 to 200 at 12 px it steps through
			// 12..192 (16 messages), then the 17th snaps to 200.
			float currentX = view.getX();

			if (currentX == backgroundMoveTo)
			{
				// At the target nothing more is posted, which ends the chain.
				view.setX(currentX);
			}
			else if (backgroundMoveTo > currentX)
			{
				float temp = currentX + slideDistance;

				if (temp > backgroundMoveTo)
				{
					view.setX(backgroundMoveTo);
				}
				else
				{
					// Posting before setX is fine because the next message runs only after this
					// one returns. Pacing follows the message queue, not a clock.
					animationHandler.sendEmptyMessage(0);
					view.setX(temp);
				}
			}
			else
			{
				float temp = currentX - slideDistance;

				if (temp < backgroundMoveTo)
				{
					view.setX(backgroundMoveTo);
				}
				else
				{
					animationHandler.sendEmptyMessage(0);
					view.setX(temp);
				}
			}
		}
	};

	public void setOnSwitchListener(OnSwitchListener onSwitchListener)
	{
		this.onSwitchListener = onSwitchListener;
	}

	/**
	 * Also sets itemCount; call this before initItems.
	 */
	public void setItemTitles(String[] itemTitles)
	{
		this.itemTitles = itemTitles;
		itemCount = this.itemTitles.length;
	}

	/**
	 * Expects a resolved color value like the default, not a resource id.
	 */
	public void setSwitcherViewBackGround(int colorRes)
	{
		containerViewBackground = colorRes;
	}

	public void setItemBackGrounds(int[] colorRes)
	{
		itemBackgrounds = colorRes;
	}

	public void setItemTextColors(int[] colorRes)
	{
		itemTextColors = colorRes;
	}

	/**
	 * Overloads View.setPadding. Takes dp and applies at once.
	 */
	public void setPadding(int padding)
	{
		this.padding = (int) (padding * density);
		setPadding(this.padding, this.padding, this.padding, this.padding);
	}

	/**
	 * Stored as half the dp value, matching the constructor: 4 gives 2dp.
	 */
	public void setItemMargin(int itemMargin)
	{
		this.itemMargin = (int) (itemMargin * 0.5 * density);
	}

	public void setItemVerticalPadding(int itemVerticalPadding)
	{
		this.itemVerticalPadding = (int) (itemVerticalPadding * density);
	}

	public void setItemHorizontalPadding(int itemHorizontalPadding)
	{
		this.itemHorizontalPadding = (int) (itemHorizontalPadding * density);
	}

	public void setHasIcon(boolean hasIcon)
	{
		this.hasIcon = hasIcon;
	}

	public void setIconColor(int iconColor)
	{
		this.iconColor = iconColor;
	}

	public void setIconSize(int iconSize)
	{
		this.iconSize = (int) (iconSize * density);
	}

	/**
	 * Returns px while setRadius takes dp: setRadius(15) at density 2 reads back 30.
	 */
	public float getRadius()
	{
		return radius;
	}

	public void setRadius(float radius)
	{
		this.radius = radius * density;
	}

	public int getWholeViewWidth()
	{
		return wholeViewWidth;
	}

	/**
	 * Used as px without density scaling; set it before initItems.
	 */
	public void setWholeViewWidth(int wholeViewWidth)
	{
		this.wholeViewWidth = wholeViewWidth;
	}

	@Override
	public void onClick(View view)
	{
		// Only item containers carry an Integer tag and this listener.
		int index = (Integer) view.getTag();
		// The listener fires only on a change, after the selection has been updated.
		if (index != selectedIndex)
		{
			setSelectedIndex(index);

			if (onSwitchListener != null)
			{
				onSwitchListener.doSwitch(index);
			}
		}
	}
	
	/**
	 * visible is a View visibility constant; indexes past the list are ignored.
	 */
	public void setRedRoundDotVisible(int visible,int index){
		if(index < redRoundDotList.size()){
			redRoundDotList.get(index).setVisibility(visible);
		}
	}

	public interface OnSwitchListener
	{
		public void doSwitch(int index);
	}
}
