/*
 * Shows a horizontal strip of round color swatches beside a switch image and reports the chosen
 * swatch to a listener. The constructor inflates the layout and adds one ImageView per entry in
 * colorArray, each tagged with its index. All selection goes through the shared click handler,
 * including the programmatic paths getRandomSelectColor and selectColor, which call performClick
 * on a child. The handler marks the clicked swatch, clears the marks on all the others and passes
 * the matching shapeArray and colorArray entries to the listener. Sizes are fractions of the
 * screen dimensions read from UIHelper.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

import java.util.Random;

public class SelectTopicColorView extends LinearLayout {

	private TopicColorSelectListener colorSelectListener;

	/**
	 * Parallel to colorArray: the swatch at index i uses shapeArray[i] as its background and
	 * reports colorArray[i]. insertOrSetColorView loops over colorArray's length, so this array
	 * must be at least as long.
	 */
	public static final int[] shapeArray = { R.drawable.round_shape_0, R.drawable.round_shape_1,
			R.drawable.round_shape_2, R.drawable.round_shape_3, R.drawable.round_shape_4, R.drawable.round_shape_5,
			R.drawable.round_shape_6, R.drawable.round_shape_7, R.drawable.round_shape_8  };

	/**
	 * Colors keep the leading '#', which is what the listener receives; selectColor strips it
	 * before comparing.
	 */
	public static final String[] colorArray = { "#009dff", "#13df83", "#fa6c58", "#ecc320", "#ef86df", "#b56dd7",
			"#0fdfcd", "#fa9f00", "#656b74"};

	private int selectColorIndex = 0;
	/**
	 * One-shot flag set only by getRandomSelectColor, so a random pick scrolls the strip to the
	 * chosen swatch while user taps and selectColor do not. The click it triggers clears the flag.
	 */
	private boolean isNeedAutoScrollTo = false;

	private ImageView switchImageView;
	private LinearLayout switchLinearLayout;
	private View switchLeftDivider;
	private HorizontalScrollView scrollView;
	private LinearLayout contentLinearLayout;
	private Context context;

	public SelectTopicColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated with a null root, so the sizing comes from the LayoutParams passed to addView.
		View view = LayoutInflater.from(context).inflate(R.layout.select_topic_color_view, null);
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		switchLeftDivider = findViewById(R.id.v_switch_left_divider);
		switchImageView = (ImageView) findViewById(R.id.iv_switch);
		scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
		contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
		switchLinearLayout = (LinearLayout) findViewById(R.id.ll_switch);

		insertOrSetColorView();

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) switchImageView.getLayoutParams();

		// Switch height is 3.47% of screen height and its width is 2.678 times that; a 1920 px
		// tall screen gives 66 px by 176 px. The switch row gets the same height below.
		int height = (int) (UIHelper.getScreenHeightPix(getContext()) * 0.0347F);
		int width = (int) (height * 2.678F);
		params.height = height;
		params.width = width;
		switchImageView.setLayoutParams(params);

		params = (LinearLayout.LayoutParams) switchLeftDivider.getLayoutParams();
		// The divider takes 13/14 of the screen width left after the switch; 1080 px wide with a
		// 176 px switch gives (1080 - 176) / 14 * 13 ≈ 839 px.
		params.width = (int) (((float) UIHelper.getScreenWidthPix(context) - width) / 14 * 13);
		switchLeftDivider.setLayoutParams(params);

		params = (LinearLayout.LayoutParams) switchLinearLayout.getLayoutParams();
		params.height = height;
		switchLinearLayout.setLayoutParams(params);
	}

	private void insertOrSetColorView() {
		for (int i = 0; i < colorArray.length; i++) {
			ImageView imageView = new ImageView(context);
			// The tag carries the index the click handler uses to look up shapeArray and
			// colorArray.
			imageView.setTag(Integer.valueOf(i));
			imageView.setOnClickListener(onClickListener);
			imageView.setBackgroundDrawable(getResources().getDrawable(shapeArray[i]));
			// Each swatch is a square sized at 9.02% of screen height (1920 px gives 173 px), with
			// a left margin of 5% of screen width (1080 px gives 54 px). Only the last swatch also
			// gets a right margin, so the strip ends with the same gap.
			int width = (int) (UIHelper.getScreenHeightPix(getContext()) * 0.0902F);
			int leftMarginWidth = (int) (UIHelper.getScreenWidthPix(context) * 0.05F);
			LayoutParams params = new LayoutParams(width, width);
			params.leftMargin = leftMarginWidth;
			if (i == (colorArray.length - 1)) {
				params.rightMargin = leftMarginWidth;
			}
			contentLinearLayout.addView(imageView, params);
		}
	}

	private OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only clicks on views tagged with an in-range Integer index are handled. The swatch
			// color stays as the background, and the selection mark is set as the foreground image
			// after clearing it on every child.
			if (v.getTag() != null && v.getTag() instanceof Integer) {
				int index = ((Integer) v.getTag()).intValue();
				if (index < colorArray.length) {
					selectColorIndex = (Integer) v.getTag();
					if (v instanceof ImageView) {
						for (int i = 0; i < contentLinearLayout.getChildCount(); i++) {
							View view = contentLinearLayout.getChildAt(i);
							if (view instanceof ImageView) {
								((ImageView) view).setImageResource(0);
							}
						}
						((ImageView) v).setImageResource(R.drawable.topic_selected_color);
					}
					if (isNeedAutoScrollTo) {
						isNeedAutoScrollTo = false;
						// getLeft is the swatch's offset inside the scrolled content, so this
						// brings the swatch to the left edge.
						scrollView.scrollTo(v.getLeft(), 0);
					}
					if (colorSelectListener != null) {
						colorSelectListener.onSelectColor(shapeArray[((Integer) v.getTag()).intValue()],
								colorArray[((Integer) v.getTag()).intValue()]);
					}
				}
			}
		}
	};

	/**
	 * Returns nothing and does nothing when the strip is empty. Otherwise it picks a random child
	 * and clicks it, so the listener fires as if the user had tapped that swatch.
	 */
	public void getRandomSelectColor() {
		if (contentLinearLayout.getChildCount() > 0) {
			isNeedAutoScrollTo = true;
			int index = new Random().nextInt(contentLinearLayout.getChildCount());
			View v = contentLinearLayout.getChildAt(index);
			v.performClick();
		}
	}

	/**
	 * The color must be non-null and given without '#', matched exactly, so "fa6c58" selects index
	 * 2. An unknown color changes nothing, and no scrolling happens.
	 */
	public void selectColor(String color) {
		int index = -1;
		for (int i = 0; i < colorArray.length; i++) {
			if (color.equals(colorArray[i].replace("#", ""))) {
				index = i;
				break;
			}
		}
		if (index >= 0 && index < contentLinearLayout.getChildCount()) {
			View v = contentLinearLayout.getChildAt(index);
			v.performClick();
		}
	}

	/**
	 * Switch taps go to the caller's listener; each call replaces the previous one.
	 */
	public void setSwitchClickListener(OnClickListener l) {
		if (switchImageView != null) {
			switchImageView.setOnClickListener(l);
		}
	}

	public TopicColorSelectListener getColorSelectListener() {
		return colorSelectListener;
	}

	public void setColorSelectListener(TopicColorSelectListener colorSelectListener) {
		this.colorSelectListener = colorSelectListener;
	}

	/**
	 * Receives the swatch's drawable resource id and its color string, including the '#'.
	 */
	public interface TopicColorSelectListener {
		public void onSelectColor(int shapeResource, String color);
	}
}
