/*
 * Segmented tab switcher that lays out one equally weighted cell per title in a horizontal row
 * with a rounded background. Callers set titles and style through the setters, then call
 * initItems, which rebuilds every cell from the current fields; later style changes show only
 * after the next initItems. The selection is held in selectedIndex and shown by the selected flag
 * of the child at that index, which drives the cell's background and text state lists. With two or
 * more titles, tapping a cell selects it and reports its index to OnSwitchListener, and each cell
 * carries a hidden dot controlled by setRedRoundDotVisible.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.util.ImageUtil;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class SwitcherView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private String[] itemTitles;
    private OnSwitchListener onSwitchListener;

    /**
     * Used only in single-item mode; multi-item icons start hidden and are shown through
     * setItemIcon.
     */
    private boolean hasIcon = false;
    private int iconColor = Color.parseColor("#df4630");
    /**
     * These sizes are in dp and are converted to pixels in the constructor; the matching setters
     * scale their arguments the same way.
     */
    private int iconSize = 6;
    private int padding = 0;
    private int itemVerticalPadding = 6;
    private int itemHorizontalPadding = 10;
    /**
     * Scaled by half the density, so the default 2 becomes 3 px at density 3.
     */
    private int itemMargin = 2;
    private float radius = 15;

    /**
     * Set by setItemTitles to the title count; initItems does nothing while it is 0.
     */
    private int itemCount = 0;

    /**
     * Kept across initItems calls, so a rebuilt row reselects the same index.
     */
    private int selectedIndex = 0;

    /**
     * These field initializers call getResources, which works because they run after the
     * LinearLayout constructor.
     */
    private int containerViewBackground = getResources().getColor(R.color.three_tab_deep_blue);
    private int[] itemBackgrounds = { getResources().getColor(R.color.white), getResources().getColor(R.color.three_tab_deep_blue) };
    private int[] itemTextColors = { getResources().getColor(R.color.title_bar_bg), getResources().getColor(R.color.white) };

    private float density;
    
    /**
     * One dot per cell in cell order, filled only in multi-item mode, so dot i belongs to cell i.
     */
    private List<View> redRoundDotList = new ArrayList<View>();

    public SwitcherView(Context context) {
        this(context, null);
    }

    public SwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;

        radius *= density;

        // Compound assignment to an int truncates each scaled value.
        itemMargin *= (0.5 * density);
        padding *= density;
        itemHorizontalPadding *= density;
        itemVerticalPadding *= density;
        iconSize *= density;

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setPadding(padding, padding, padding, padding);
    }

    public void initItems() {
        if (itemCount > 0) {
            // Old cells and dots are cleared first, so repeated calls rebuild the row rather than
            // append to it.
            removeAllViews();
            redRoundDotList.clear();
            setBackgroundDrawable(ImageUtil.createRectRoundDrawable(containerViewBackground, (int) radius));
            if (itemCount == 1) {
                initOneItem();
            } else {
                initMultiItems();
            }
            // selectedIndex must be below the new item count, since setSelectedIndex looks up that
            // child.
            setSelectedIndex(selectedIndex);
        }
    }

    /**
     * The lone cell is added directly to this view, with no wrapper, no red dot and no click
     * listener, and it starts selected.
     */
    private void initOneItem() {
        LinearLayout itemView = new LinearLayout(context);
        itemView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        itemView.setOrientation(HORIZONTAL);
        itemView.setBackgroundDrawable(ImageUtil.createRectRoundStateListDrawable(itemBackgrounds, new float[] { radius, radius, radius, radius, radius, radius, radius, radius }));
        itemView.setSelected(true);

        TextView textView = new TextView(context);
        textView.setTextColor(ImageUtil.createColorStateList(itemTextColors));
        textView.setTextSize(15f);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        textView.setText(itemTitles[0]);

        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(ImageUtil.createOvalSolidDrawable(iconColor, iconSize));
        iconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        // The String tag "0" lets setItemIcon find the icon; the cell itself carries the Integer
        // tag 0, which findViewWithTag does not treat as equal to the string.
        iconView.setTag("0");
        itemView.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        itemView.addView(iconView, new LinearLayout.LayoutParams((int) (6 * density), (int) (6 * density)));
        itemView.setTag(0);
        LayoutParams paramsLayout = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        paramsLayout.weight = 1;
        paramsLayout.gravity = Gravity.CENTER;
        itemView.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);
        addView(itemView, paramsLayout);

    }

    private void initMultiItems() {
        // Template for cells that get a right-hand gap; it is copied into fresh LinearLayout
        // params for each such cell.
        ViewGroup.MarginLayoutParams lParams = new ViewGroup.MarginLayoutParams(0, LayoutParams.MATCH_PARENT);
        lParams.setMargins(0, 0, itemMargin, 0);

        for (int i = 0; i < itemCount; i++) {
            LinearLayout itemView = new LinearLayout(context);
            itemView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            itemView.setOrientation(HORIZONTAL);

            TextView textView = new TextView(context);
            textView.setTextColor(ImageUtil.createColorStateList(itemTextColors));
            textView.setTextSize(15f);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            textView.setText(itemTitles[i]);

            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(ImageUtil.createOvalSolidDrawable(iconColor, iconSize));
            iconView.setVisibility(View.GONE);
            iconView.setTag(String.valueOf(i));
            itemView.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            itemView.addView(iconView, new LinearLayout.LayoutParams((int) (6 * density), (int) (6 * density)));
            itemView.setTag(i);
            LayoutParams paramsLayout = null;
            // Every cell but the last gets the gap, so three cells have two gaps; with itemMargin
            // 0 all cells use plain params. Width 0 with weight 1 splits the row evenly.
            if (itemMargin > 0 && i != itemCount - 1) {
                paramsLayout = new LinearLayout.LayoutParams(lParams);
            } else {
                paramsLayout = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            }
            paramsLayout.weight = 1;
            paramsLayout.gravity = Gravity.CENTER;

            // All three branches pass the same radii: radius minus 1 px on every corner.
            if (i == 0) {
                itemView.setBackgroundDrawable(ImageUtil.createRectRoundStateListDrawable(itemBackgrounds, new float[] { radius-1f, radius-1f, radius-1f, radius-1f, radius-1f, radius-1f, radius-1f, radius-1f }));
            } else if (i == itemCount - 1) {
                itemView.setBackgroundDrawable(ImageUtil.createRectRoundStateListDrawable(itemBackgrounds, new float[] { radius-1f, radius-1f, radius-1f, radius-1f, radius-1f, radius-1f, radius-1f, radius-1f }));
            } else {
                itemView.setBackgroundDrawable(ImageUtil.createRectRoundStateListDrawable(itemBackgrounds, new float[] { radius-1f, radius-1f, radius-1f, radius-1f, radius-1f, radius-1f, radius-1f, radius-1f }));
            }
            // Each cell's clicks go to onClick, which reads the Integer tag set above.
            itemView.setOnClickListener(this);

            itemView.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);
            
            // The cell is wrapped so the dot can sit over its top-right corner; the wrapper, not
            // the cell, becomes this view's child and takes the weight.
            RelativeLayout container = new RelativeLayout(context);
            container.addView(itemView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ImageView redRoundDot = new ImageView(context);
            redRoundDot.setImageResource(R.drawable.notification_unread_shape);
            // The dot's size and margins use Define.DENSITY rather than the density field.
            RelativeLayout.LayoutParams lp_dot = new RelativeLayout.LayoutParams((int)(7 * Define.DENSITY), (int)(7 * Define.DENSITY));
            lp_dot.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp_dot.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp_dot.rightMargin = (int)(5 * Define.DENSITY);
            lp_dot.topMargin = (int)(5 * Define.DENSITY);
            container.addView(redRoundDot, lp_dot);
            redRoundDotList.add(redRoundDot);
            // INVISIBLE keeps the dot's layout space, so showing it later does not shift the cell.
            redRoundDot.setVisibility(View.INVISIBLE);
            
            
            addView(container, paramsLayout);
        }
    }

    private Drawable createContainerBackgroundDrawable(float[] outerRadii) {
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(containerViewBackground);
        return shapeDrawable;
    }

    /**
     * The selected state uses itemBackgrounds[0] and any other state uses itemBackgrounds[1]; both
     * drawables share one RoundRectShape.
     */
    private Drawable createItemStateListDrawable(float[] outerRadii) {
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable selectedShapeDrawable = new ShapeDrawable(roundRectShape);
        selectedShapeDrawable.getPaint().setColor(itemBackgrounds[0]);
        ShapeDrawable unselectedShapeDrawable = new ShapeDrawable(roundRectShape);
        unselectedShapeDrawable.getPaint().setColor(itemBackgrounds[1]);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedShapeDrawable);
        stateListDrawable.addState(new int[] {}, unselectedShapeDrawable);

        return stateListDrawable;
    }

    /**
     * Same order for text: itemTextColors[0] when selected, itemTextColors[1] otherwise.
     */
    private ColorStateList createItemColorStateList() {
        int[] colors = new int[] { itemTextColors[0], itemTextColors[1] };
        int[][] states = new int[2][];
        states[0] = new int[] { android.R.attr.state_selected };
        states[1] = new int[] {};
        return new ColorStateList(states, colors);
    }

    /**
     * Setting selected on a view group also sets it on all of its descendants, so marking a
     * wrapper selected also selects its cell, text and dot. The old child is cleared first, and an
     * unchanged index is just marked selected again. The index must name an existing child, and
     * initItems must have run, because getChildAt returns null otherwise.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex != this.selectedIndex) {
            getChildAt(this.selectedIndex).setSelected(false);
            this.selectedIndex = selectedIndex;
        }
        getChildAt(this.selectedIndex).setSelected(true);
    }

    public void setItemIcon(int index, int visibility) {
        // Icon tags are the index as a String while cell tags are Integers, so only the icon
        // matches; for example, setItemIcon(2, View.VISIBLE) shows the icon in the third cell.
        getChildAt(index).findViewWithTag(String.valueOf(index)).setVisibility(visibility);
    }

    public interface OnSwitchListener {
        void doSwitch(int position);
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    public void setItemTitles(String[] itemTitles) {
        this.itemTitles = itemTitles;
        // Only stores the titles and count; the cells change on the next initItems.
        itemCount = this.itemTitles.length;
    }

    public void setSwitcherViewBackGround(int backGround) {
        this.containerViewBackground = backGround;
    }

    public void setItemBackGrounds(int[] itemBackGrounds) {
        this.itemBackgrounds = itemBackGrounds;
    }

    public void setItemTextColors(int[] itemTextColors) {
        this.itemTextColors = itemTextColors;
    }

    public void setPadding(int padding) {
        // Unlike the other style setters, this one applies at once as well as storing the pixel
        // value.
        this.padding = (int) (padding * density);
        super.setPadding(this.padding, this.padding, this.padding, this.padding);
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = (int) (itemMargin * 0.5 * density);
    }

    public void setItemVerticalPadding(int vertical) {
        this.itemVerticalPadding = (int) (vertical * density);
    }

    public void setItemHorizontalPadding(int horizontal) {
        this.itemHorizontalPadding = (int) (horizontal * density);
    }

    public void setHasIcon(boolean hasIcon) {
        this.hasIcon = hasIcon;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = (int) (iconSize * density);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        // Takes dp; getRadius returns the stored pixel value.
        this.radius = (radius * density);
    }

    @Override
    public void onClick(View v) {

        // The tag was set to an Integer index in initMultiItems.
        int index = (Integer) v.getTag();
        // Tapping the cell that is already selected changes nothing and does not notify the
        // listener.
        if (index != selectedIndex) {
            setSelectedIndex(index);
            if (onSwitchListener != null) {
                onSwitchListener.doSwitch(index);
            }
        }

    }
    
    public void setRedRoundDotVisible(int visibility, int index) {
        // An index past the end of the dot list is ignored, which covers every index in
        // single-item mode, where the list stays empty.
        if (index < redRoundDotList.size()) {
            redRoundDotList.get(index).setVisibility(visibility);
        }
    }
}
