/*
 * Shows a horizontal strip of round color swatches for choosing a topic color. COLOR_HEXES and
 * COLOR_DRAWABLES are parallel: swatch i has drawable i as its background and i as its tag. A
 * click clears the check image from every swatch, sets it on the clicked one, and reports both
 * array entries at i to the listener. getRandomSelectColor and selectColor both select by
 * simulating a click; only the random pick sets scrollPending, so only it scrolls the strip to the
 * swatch.
 */
package com.melrerex.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

import java.util.Random;

public class SelectTopicColorView extends LinearLayout {
	/**
	 * Parallel to COLOR_DRAWABLES; both arrays hold nine entries, and the order must match.
	 */
	static final String[] COLOR_HEXES = {"#009dff", "#13df83", "#fa6c58", "#ecc320", "#ef86df", "#b56dd7", "#0fdfcd", "#fa9f00", "#656b74"};
	public  static final int[] COLOR_DRAWABLES = {R.drawable.round_shape_0, R.drawable.round_shape_1, R.drawable.round_shape_2, 
		R.drawable.round_shape_3, R.drawable.round_shape_4, R.drawable.round_shape_5, R.drawable.round_shape_6, R.drawable.round_shape_7
		, R.drawable.round_shape_8
	};
	
    public interface OnColorSelectedListener {
    	public void onColorSelected(int drawableValue, String colorHex);
    }
    
	private ImageView switchIcon;
	private View leftDivider;
	private LinearLayout switchLayout;
	 HorizontalScrollView scrollView;
	 LinearLayout contentLayout;
	 OnColorSelectedListener listener;
	 int selectedIndex = 0;
	 boolean scrollPending = false;
	
	private Context context;
	
	public SelectTopicColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        
        addView(LayoutInflater.from(context).inflate(R.layout.select_topic_color_view, null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
		init();
	}
	
	private void init() {
        findViews();
	}
	
	private void findViews() {
		// Get views
		leftDivider = findViewById(R.id.v_switch_left_divider);
		switchIcon = (ImageView)findViewById(R.id.iv_switch);
		scrollView = (HorizontalScrollView)findViewById(R.id.scroll_view);
	    contentLayout = (LinearLayout)findViewById(R.id.ll_content);
		switchLayout = (LinearLayout)findViewById(R.id.ll_switch);

	    addColorItems();
	    // Calculate sizes
	    int parentHeight = (int)(0.0347F * Define.screenHeight);
	    int switchWidth = (int)(parentHeight * 2.678F);
	    
	    LayoutParams params = (LayoutParams)switchIcon.getLayoutParams();
	    params.height = parentHeight;
	    params.width = switchWidth;
	    switchIcon.setLayoutParams(params);
	    
	    params = (LayoutParams)leftDivider.getLayoutParams();
	    params.width = (int)(((float)Define.screenWidth - switchWidth) / 14 * 13);
	    leftDivider.setLayoutParams(params);

	    params = (LayoutParams)switchLayout.getLayoutParams();
	    params.height = parentHeight;
	    switchLayout.setLayoutParams(params);
	}
	
	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getTag() != null && view.getTag() instanceof Integer) {
				// The bound is checked against COLOR_HEXES only, so both arrays must keep the same
				// length.
				if ((Integer)view.getTag() < COLOR_HEXES.length) {
					selectedIndex = (Integer)view.getTag();
				} else {
					return ;
				}
			} else {
				return ;
			}
			// Select this item view
			if (view instanceof ImageView) {
				for (int i = 0; i < contentLayout.getChildCount(); i ++) {
					View child = contentLayout.getChildAt(i);
					if (child instanceof ImageView) {
						((ImageView)child).setImageResource(0);
					}
				}
				((ImageView)view).setImageResource(R.drawable.topic_selected_color);
			}
			
			if (scrollPending) {
				scrollPending = false;
				scrollView.scrollTo(view.getLeft(), 0);
			}

			// Notify listener
			if (listener != null) {
				listener.onColorSelected(COLOR_DRAWABLES[(Integer)view.getTag()], COLOR_HEXES[(Integer)view.getTag()]);
			}
		}
	};
	
	private void addColorItems() {
        for (int i = 0; i < COLOR_HEXES.length; i ++) {
        	ImageView colorView = new ImageView(context);
        	colorView.setTag(i);
        	colorView.setOnClickListener(itemClickListener);
        	colorView.setBackgroundDrawable(getResources().getDrawable(
        			COLOR_DRAWABLES[i]));
        	
        	// Example: a 1920 x 1080 screen gives 173 px square swatches with 54 px left margins.
        	// The last swatch also gets a 54 px right margin, so the strip ends with the same gap
        	// it starts with.
        	int size         = (int)(0.0902F * Define.screenHeight); 
        	int leftMargin   = (int)(0.05F   * Define.screenWidth);
        	
        	LayoutParams params = new LayoutParams(size, size);
        	params.leftMargin = leftMargin;
        	
        	if (i == COLOR_HEXES.length - 1) {
        		params.rightMargin = leftMargin;
        	}
        	
        	
        	contentLayout.addView(colorView, params);
    	}
	}

	 public void getRandomSelectColor() {
		if (contentLayout.getChildCount() > 0) {
			scrollPending = true;
			// Every swatch, including the first, is equally likely.
			int position = new Random().nextInt(contentLayout.getChildCount());
			contentLayout.getChildAt(position).performClick();
		}
	 }
	 
	 /**
	  * 直接选中某种颜色
	  * */
	 public void selectColor(String colorHex) {
		 // Matches the hex without its '#' and with the exact letter case: "13df83" selects index
		 // 1, while "#13df83" matches nothing and leaves the selection as it was.
		 int position = -1;
		 
		 for (int i = 0; i < COLOR_HEXES.length; i ++) {
			 if (colorHex.equals(COLOR_HEXES[i].replace("#", ""))) {
				 position = i;
				 break;
			 }
		 }
		 
		 if (position >= 0 && position < contentLayout.getChildCount()) {
			 contentLayout.getChildAt(position).performClick();
		 }
	 }
	 
	 /**
	  * The switch icon exists once the constructor has run, so the null check only matters before
	  * that.
	  */
	 public void setSwitchClickListener(View.OnClickListener listener) {
		 if (switchIcon != null) {
			 switchIcon.setOnClickListener(listener);
		 }
	 }
	 
	 public void setListener(OnColorSelectedListener listener) {
		 this.listener = listener;
	 }
}
