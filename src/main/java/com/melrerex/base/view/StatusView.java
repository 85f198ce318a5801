/*
 * Circular on/off indicator. The constructor scales its default sizes to pixels and nests one
 * ImageView in a centered row. initStatusView then builds a state-list background for that image
 * and makes the whole view toggle it on click. The selected state lives only in the image view's
 * selected flag, which getStatus, setStatus and toggleStatus read or write. The style setters
 * change fields that are read only when initStatusView builds the drawables, so they must be
 * called before it to take effect.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class StatusView extends LinearLayout {

    private ImageView statusImageView;

    /**
     * Fill color of the selected dot.
     */
    private int backGround = Color.parseColor("#3998D3");
    private int strokeWidth = 1;
    private int strokeColor = Color.parseColor("#d2d5da");
    /**
     * Diameter of both dot drawables, in dp here and converted to pixels by the constructor.
     */
    private int size = 25;

    private int padding = 15;
    private float density;

    private OnStatusChangedListener onStatusChangedListener;

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;

        // Compound assignment on int fields truncates the float product; at density 1.5 the 1 dp
        // stroke becomes 1 px and the 25 dp size becomes 37 px.
        strokeWidth *= density;
        size *= density;
        padding *= density;

        setPadding(padding, padding, padding, padding);

        LinearLayout containerView = new LinearLayout(context);
        containerView.setGravity(Gravity.CENTER);
        containerView.setOrientation(LinearLayout.HORIZONTAL);

        statusImageView = new ImageView(context);
        statusImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        containerView.addView(statusImageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(containerView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void initStatusView() {
        statusImageView.setBackgroundDrawable(createStatusViewDrawable());
        // Every init starts unselected, discarding any state set before this call.
        setStatus(false);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new value is applied first and only then passed to the listener, so
                // getStatus inside the callback already returns it.
                boolean isSelected = !statusImageView.isSelected();
                setStatus(isSelected);

                if (onStatusChangedListener != null) {
                    onStatusChangedListener.onStatusChanged(isSelected);
                }
            }
        });
    }

    private Drawable createStatusViewDrawable() {
        Drawable ringDrawable = createStatusViewRingDrawable();
        Drawable solidDrawable = createStatusViewSolidDrawable();

        StateListDrawable stateListDrawable = new StateListDrawable();

        // Selected, pressed or focused states show the filled dot. The empty state set matches any
        // state, so it is added last as the fallback ring.
        stateListDrawable.addState(new int[] { android.R.attr.state_selected }, solidDrawable);
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, solidDrawable);
        stateListDrawable.addState(new int[] { android.R.attr.state_focused }, solidDrawable);
        stateListDrawable.addState(new int[] {}, ringDrawable);
        return stateListDrawable;
    }

    private Drawable createStatusViewRingDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        // A size of 0 or below leaves the drawable with no intrinsic size.
        if (size > 0) {
            gradientDrawable.setSize(size, size);
        }
        return gradientDrawable;
    }

    private Drawable createStatusViewSolidDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backGround);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        if (size > 0) {
            gradientDrawable.setSize(size, size);
        }
        return gradientDrawable;
    }

    /**
     * Horizontal padding is always kept; false removes only top and bottom.
     */
    public void topAndBottomPadding(boolean hasTopAndBottom) {
        setPadding(padding, hasTopAndBottom ? padding : 0, padding, hasTopAndBottom ? padding : 0);
    }

    /**
     * Changes the look only; unlike a tap, it does not call onStatusChangedListener, and neither
     * does setStatus.
     */
    public void toggleStatus() {
        statusImageView.setSelected(!statusImageView.isSelected());
    }

    // get the status view is selected
    public boolean getStatus() {
        return statusImageView.isSelected();
    }

    public void setStatus(boolean status) {
        statusImageView.setSelected(status);
    }

    public void setStatusBackGround(int backGround) {
        this.backGround = backGround;
    }

    public void setStrokeWidth(int strokeWidth) {
        // Scaled by density like the constructor default, truncated to int.
        this.strokeWidth = (int) (strokeWidth * density);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Stored as given, in pixels, with no density scaling, unlike setStrokeWidth.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public interface OnStatusChangedListener {
        void onStatusChanged(boolean isSelected);
    }

    public void setOnStatusChangedListener(OnStatusChangedListener onStatusChangedListener) {
        this.onStatusChangedListener = onStatusChangedListener;
    }
}
