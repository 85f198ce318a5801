/*
 * Shows a row of up to two topic categories, each with an optional local icon and a name, and
 * opens the group chat for a category when its half is tapped. bindCategories fills each half on
 * its own: a null category makes its icon and name INVISIBLE, so the space stays, while a category
 * with an empty picture id hides only the icon. applySingleStyle turns the row into a one-category
 * layout by hiding the second half and both dividers and resizing the first icon and name.
 */
package com.melrerex.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopicCategory;

public class PopCategoryItemView extends LinearLayout {

	Context context;
	LZTopicCategory firstCategory;
	LZTopicCategory secondCategory;

	private ImageView firstIcon;
	private TextView firstName;
	private ImageView secondIcon;
	private TextView secondName;
	private LinearLayout firstCategoryLayout;
	private LinearLayout secondCategoryLayout;
	
	public PopCategoryItemView(Context context) {
		super(context);

		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.pop_category_item_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		addView(view, params);

		init();
	}

	private void init() {
		findViews();
	}

	private void findViews() {
		firstIcon = (ImageView) findViewById(R.id.iv_first_icon);
		firstName = (TextView) findViewById(R.id.tv_first_name);
		firstCategoryLayout = (LinearLayout) findViewById(R.id.ll_first_category);

		secondCategoryLayout = (LinearLayout) findViewById(R.id.ll_second_category);
		secondIcon = (ImageView) findViewById(R.id.iv_second_icon);
		secondName = (TextView) findViewById(R.id.tv_second_name);
	}

	/**
	 * Applies one color to both names, including a hidden second name.
	 */
	public void setTextViewColor(int textColor) {
		firstName.setTextColor(textColor);
		secondName.setTextColor(textColor);
	}

	public void applySingleStyle() {

		// Hides the second half and both dividers, and the first half then wraps its content
		// height.
		secondCategoryLayout.setVisibility(View.GONE);
		findViewById(R.id.divider_bottom).setVisibility(View.GONE);
		findViewById(R.id.divider_center).setVisibility(View.GONE);
		((LinearLayout.LayoutParams) firstCategoryLayout.getLayoutParams()).height = LayoutParams.WRAP_CONTENT;

		// The icon becomes 20dp square, rounded to the nearest pixel: density 2.75 gives 55 + 0.5,
		// cut to 55 pixels; the name gets a 10dp left margin, 27.5 + 0.5 = 28 pixels, and 16sp
		// text.
		LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) firstIcon.getLayoutParams();
		float iconSize = Define.density * 20;
		iconParams.height = (int) (iconSize + 0.5f);
		iconParams.width = (int) (iconSize + 0.5f);
		iconParams.leftMargin = 0;

		LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) firstName.getLayoutParams();
		nameParams.leftMargin = (int) (10f * Define.density + 0.5f);
		firstName.setTextSize(16f);
	}

	public void bindCategories(LZTopicCategory fCategory, LZTopicCategory sCategory) {
		int localResourceIndex = 0;

		if (fCategory != null) {
			this.firstCategory = fCategory;
			firstName.setText(firstCategory.getName());
			firstName.setVisibility(View.VISIBLE);
			// pictureId must parse as a non-negative decimal integer; it indexes
			// Define.categoryIcons, and any index past the end falls back to R.drawable.newest, so
			// with 10 icons id 12 shows newest.
			if (!TextUtils.isEmpty(firstCategory.getPictureId())) {
				localResourceIndex = Integer.valueOf(firstCategory.getPictureId());
				int firstIconResource;
				if (localResourceIndex > Define.categoryIcons.length - 1) {
					firstIconResource = R.drawable.newest;
				} else {
					firstIconResource = Define.categoryIcons[localResourceIndex];
				}				
				
				firstIcon.setImageResource(firstIconResource);
				firstIcon.setVisibility(View.VISIBLE);
			} else {
				firstIcon.setVisibility(View.GONE);
			}
			
			// The listener reads firstCategory when tapped, so a later bind with another category
			// retargets it; it passes the category name twice plus the value 1 to
			// GroupChatApi.open.
			firstCategoryLayout.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					GroupChatApi.open(context, firstCategory.getName(), firstCategory.getName(), 1);					
				}
			});
		} else {
			// INVISIBLE keeps this half's space in the row.
			firstIcon.setVisibility(View.INVISIBLE);
			firstName.setVisibility(View.INVISIBLE);
		}

		if (sCategory != null) {
			this.secondCategory = sCategory;
			secondName.setText(secondCategory.getName());
			secondName.setVisibility(View.VISIBLE);
			// Same icon rule as the first half: index into Define.categoryIcons, newest when past
			// the end.
			if (!TextUtils.isEmpty(secondCategory.getPictureId())) {
				localResourceIndex = Integer.valueOf(secondCategory.getPictureId());
				int secondIconResource;
				if (localResourceIndex > Define.categoryIcons.length - 1) {
					secondIconResource = R.drawable.newest;
				} else {
					secondIconResource = Define.categoryIcons[localResourceIndex];
				}				
				secondIcon.setImageResource(secondIconResource);
				secondIcon.setVisibility(View.VISIBLE);
			} else {
				secondIcon.setVisibility(View.GONE);
			}
			
			// Reads secondCategory at tap time, like the first half's listener.
			secondCategoryLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {					
					
					GroupChatApi.open(context, secondCategory.getName(), secondCategory.getName(), 1);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the empty half's width, so a lone first category
			// stays in its place.
			secondIcon.setVisibility(View.INVISIBLE);
			secondName.setVisibility(View.INVISIBLE);
		}
	}

}
