/*
 * Shows one row of a category popup with two cells, left and right; each cell shows a topic
 * category's icon and name. Tapping a cell starts the topic list activity for that category.
 * `setCategory` binds either side, and an empty side keeps its space through `INVISIBLE`.
 * `setCategoryLayoutForTopicInfo` turns the row into a single compact cell. Icons come from
 * `Define.categoryIconResId`, indexed by the category's numeric picture id, with an out-of-range
 * id falling back to a default drawable.
 */
package com.melrerex.erciyuan.News.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

public class PopCategoryItemView extends LinearLayout{
	
	private LinearLayout firstCategoryLinearLayout;
	private ImageView firstIconImageView;
	private TextView firstNameTextView;
	private LinearLayout secondCategoryLinearLayout;
	private ImageView secondIconImageView;
	private TextView secondNameTextView;
	
	private LZTopicCategory leftCategory;
	private LZTopicCategory rightCategory;
	
	private Context context;
	
	public PopCategoryItemView(Context context) {
		super(context);
		this.context = context;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Inflated with a null root, so the explicit `MATCH_PARENT` params decide its size.
		View view = LayoutInflater.from(context).inflate(R.layout.pop_category_item_view, null);
		addView(view, lp);
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		firstIconImageView = (ImageView)findViewById(R.id.iv_first_icon);
		firstNameTextView = (TextView)findViewById(R.id.tv_first_name);
		firstCategoryLinearLayout = (LinearLayout)findViewById(R.id.ll_first_category);
		secondCategoryLinearLayout = (LinearLayout)findViewById(R.id.ll_second_category);
		secondIconImageView = (ImageView)findViewById(R.id.iv_second_icon);
		secondNameTextView = (TextView)findViewById(R.id.tv_second_name);		
	}
	
	/**
	 * Applies one text color to both category names.
	 */
	public void setTextViewColor(int color){
		firstNameTextView.setTextColor(color);
		secondNameTextView.setTextColor(color);
	}	
	
	/**
	 * Hides the second cell and both dividers, and lets the first cell wrap its content. Sizes are
	 * rounded to the nearest pixel: with a density of 3 the icon is (int) (60 + 0.5) = 60 px and
	 * the name margin is 30 px; the text size is 16 sp.
	 */
	public void setCategoryLayoutForTopicInfo(){
		secondCategoryLinearLayout.setVisibility(View.GONE);
		findViewById(R.id.divider_bottom).setVisibility(View.GONE);
		findViewById(R.id.divider_center).setVisibility(View.GONE);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) firstCategoryLinearLayout.getLayoutParams();
		lp1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) firstIconImageView.getLayoutParams();
		lp2.height = (int) (20 * Define.DENSITY + 0.5f);
		lp2.width = (int) (20 * Define.DENSITY + 0.5f);
		lp2.leftMargin = 0;
		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) firstNameTextView.getLayoutParams();
		lp3.leftMargin = (int) (10 * Define.DENSITY + 0.5f);
		firstNameTextView.setTextSize(16);
	}
	
	/**
	 * Either side may be null; that side's icon and name become `INVISIBLE`, so the row keeps its
	 * two-cell spacing.
	 */
	public void setCategory(LZTopicCategory leftCategory,LZTopicCategory rightCategory){
		if (leftCategory != null) {
			this.leftCategory = leftCategory;
			firstNameTextView.setText(leftCategory.getName());
			if (!TextUtils.isEmpty(leftCategory.getPictureId())) {
				// The picture id string is parsed as an index: with an 8-entry icon table, "3"
				// picks entry 3 while "9" exceeds 7 and gets the default icon.
				int pictureId = Integer.valueOf(leftCategory.getPictureId());
				int resId;
				// unknown picture ids fall back to the default icon
				if(pictureId > Define.categoryIconResId.length - 1){
					resId = R.drawable.newest;
				}else{
					resId = Define.categoryIconResId[pictureId];
				}
				firstIconImageView.setImageResource(resId);
				firstIconImageView.setVisibility(View.VISIBLE);
			}else{
				// With no picture id only the icon is removed; the name stays visible.
				firstIconImageView.setVisibility(View.GONE);
			}
			firstCategoryLinearLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The category is read from the field at click time, and its name is passed
					// for both text arguments together with 1.
					ActivityLauncher.startToCiyuanListTopicByAttributeOrCategoryActivity(context, PopCategoryItemView.this.leftCategory.getName(),PopCategoryItemView.this.leftCategory.getName(), 1);
				}
			});
		}else{
			firstIconImageView.setVisibility(View.INVISIBLE);
			firstNameTextView.setVisibility(View.INVISIBLE);
		}
		// The right cell follows the same rules as the left one, including the default icon for
		// ids past the end of the table.
		if (rightCategory != null) {
			this.rightCategory = rightCategory;
			secondNameTextView.setText(rightCategory.getName());
			if (!TextUtils.isEmpty(rightCategory.getPictureId())) {
				int rPictureId = Integer.valueOf(rightCategory.getPictureId());
				int resId;
				if(rPictureId > Define.categoryIconResId.length - 1){
					resId = R.drawable.newest;
				}else{
					resId = Define.categoryIconResId[rPictureId];
				}
				secondIconImageView.setImageResource(resId);
				secondIconImageView.setVisibility(View.VISIBLE);
			}else{
				secondIconImageView.setVisibility(View.GONE);
			}
			// Each bind replaces the previous listener, so a recycled row always opens the
			// category it shows now.
			secondCategoryLinearLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityLauncher.startToCiyuanListTopicByAttributeOrCategoryActivity(context, PopCategoryItemView.this.rightCategory.getName(),PopCategoryItemView.this.rightCategory.getName(), 1);
				}
			});
		}else{
			// `INVISIBLE` rather than `GONE` keeps the empty right cell's width, so the left cell
			// does not stretch.
			secondIconImageView.setVisibility(View.INVISIBLE);
			secondNameTextView.setVisibility(View.INVISIBLE);
		}
	}
	

}
