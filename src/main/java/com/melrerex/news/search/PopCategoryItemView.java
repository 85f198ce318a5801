/*
 * Shows up to two topic categories side by side in one row; each half has an icon and a name and
 * opens that category's screen when tapped. bind fills both halves and hides a half's icon and
 * name when its category is null. setCompactLayout turns the row into a single smaller entry by
 * hiding the second half and both dividers.
 */
package com.melrerex.news.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopicCategory;

/**
 * 
 * 话题分类项视图：一行最多显示两个分类
 * 
 */
public class PopCategoryItemView extends LinearLayout{

	/**
	 * Used by the click listeners to start the category screen.
	 */
	private Context context;
	private ImageView firstIcon;
	private ImageView secondIcon;
	private TextView firstName;
	private TextView secondName;
	private LinearLayout firstCategory;
	private LinearLayout secondCategory;
	private LZTopicCategory firstCategoryData;
	private LZTopicCategory secondCategoryData;
	
	public PopCategoryItemView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.pop_category_item_view, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		init();
	}
	
	private void init(){
		findViews();
	}
	
	private void findViews(){
		firstIcon = (ImageView)findViewById(R.id.iv_first_icon);
		firstName = (TextView)findViewById(R.id.tv_first_name);
		firstCategory = (LinearLayout)findViewById(R.id.ll_first_category);
		
		secondCategory = (LinearLayout)findViewById(R.id.ll_second_category);
		secondIcon = (ImageView)findViewById(R.id.iv_second_icon);
		secondName = (TextView)findViewById(R.id.tv_second_name);
	}
	
	/**
	 * Applies one color to both names, including a second name that is hidden.
	 */
	public void setTextViewColor(int color){
		firstName.setTextColor(color);
		secondName.setTextColor(color);
	}
	
	/**
	 * Edits the existing layout params in place. Example: at density 2.0, 20 * 2.0 + 0.5 = 40.5,
	 * which truncates to a 40 px icon; the name margin becomes 20 px.
	 */
	public void setCompactLayout(){
		secondCategory.setVisibility(View.GONE);
		findViewById(R.id.divider_bottom).setVisibility(View.GONE);
		findViewById(R.id.divider_center).setVisibility(View.GONE);
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) firstCategory.getLayoutParams();
		LinearLayout.LayoutParams layoutParams2;
		layoutParams1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		
		layoutParams2 = (LinearLayout.LayoutParams) firstIcon.getLayoutParams();
		layoutParams2.height = (int) (20 * Define.density + 0.5f);
		layoutParams2.width = (int) (20 * Define.density + 0.5f);
		layoutParams2.leftMargin = 0;
		layoutParams2 = (LinearLayout.LayoutParams) firstName.getLayoutParams();
		layoutParams2.leftMargin = (int) (10 * Define.density + 0.5f);
		firstName.setTextSize(16f);
		
	}
	
	/**
	 * Either argument may be null. A null category leaves its half blank but still taking space,
	 * because its views are made INVISIBLE rather than GONE.
	 */
	public void bind(LZTopicCategory firstCategoryObj,LZTopicCategory secondCategoryObj) {
		if (firstCategoryObj != null) {
			firstCategoryData = firstCategoryObj;
			firstName.setText(firstCategoryObj.getName());
			// The picture id is parsed as an index into Define.categoryIcons, and any index past
			// the last entry falls back to R.drawable.newest. Example: with ten icons, "3" shows
			// categoryIcons[3] and "12" shows newest. An empty id hides the icon.
			if (!TextUtils.isEmpty(firstCategoryObj.getPictureId())) {
				int pictureId = Integer.valueOf(firstCategoryObj.getPictureId());
				int firstBitmapId = pictureId > Define.categoryIcons.length - 1 ? R.drawable.newest : Define.categoryIcons[pictureId];
				firstIcon.setImageResource(firstBitmapId);
				firstIcon.setVisibility(View.VISIBLE);
			} else{
				firstIcon.setVisibility(View.GONE);
			}
			
			firstCategory.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the name twice along with 1. The listener reads firstCategoryData at
					// tap time, so it uses the category from the latest bind.
					ActionRouter.startCategoryActivity(context, firstCategoryData.getName(), firstCategoryData.getName(), 1);
				}
			});
		} else {
			// INVISIBLE keeps the empty half's space in the row.
			firstIcon.setVisibility(View.INVISIBLE);
			firstName.setVisibility(View.INVISIBLE);
		}
		if (secondCategoryObj != null) {
			secondCategoryData = secondCategoryObj;
			secondName.setText(secondCategoryObj.getName());
			if (!TextUtils.isEmpty(secondCategoryObj.getPictureId())) {
				int pictureId = Integer.valueOf(secondCategoryObj.getPictureId());
				// Same index and fallback rule as the first category.
				int secondBitmapId = pictureId > Define.categoryIcons.length - 1 ? R.drawable.newest : Define.categoryIcons[pictureId];
				secondIcon.setImageResource(secondBitmapId);
				secondIcon.setVisibility(View.VISIBLE);
			} else{
				secondIcon.setVisibility(View.GONE);
			}
			
			secondCategory.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActionRouter.startCategoryActivity(context, secondCategoryData.getName(), secondCategoryData.getName(), 1);
				}
			});
		} else {
			secondIcon.setVisibility(View.INVISIBLE);
			secondName.setVisibility(View.INVISIBLE);
		}
		
	}
}
