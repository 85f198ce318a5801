/*
 * Builds a search panel from an inflated layout with two parts: six fixed icons that each open a
 * category through ActionRouter with a keyword and a display title, and popular categories from
 * GetXmlUtil laid out two per row. The constructor inflates and attaches the layout, then setUp
 * binds views before loading categories. That order matters because loadCategories adds rows to
 * popCategoryGroup, which bindViews assigns.
 */
package com.melrerex.news.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.news.PopCategoryItemView;
import com.melrerex.util.GetXmlUtil;

import java.util.ArrayList;

public class SearchExhibitionView extends LinearLayout
{

	private LinearLayout 	popCategoryGroup;
	private ImageView		mengIcon;
	private ImageView		ranIcon;
	private ImageView		zhaiIcon;
	private ImageView 		aoIcon;
	private ImageView		jianIcon;
	private ImageView		fuIcon;
	
	private Context			context;
	
	private ArrayList<LZTopicCategory> categories;
	
	/**
	 * All six icons share this listener, which maps each view id to a keyword/title pair and
	 * ignores any other id.
	 */
	private OnClickListener	clickListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
			
			case R.id.iv_meng:
				openExhibition("meng", "萌次元");
				break;
				
			case R.id.iv_ran:
				openExhibition("ran", "燃次元");
				break;
				
			case R.id.iv_zhai:
				openExhibition("zhai", "宅次元");
				break;
				
			case R.id.iv_ao:
				openExhibition("ao", "傲次元");
				break;
				
			case R.id.iv_jian:
				openExhibition("jian", "贱次元");
				break;
				
			case R.id.iv_fu:
				openExhibition("fu", "腐次元");
				break;

			default:
				break;
			}
			
		}
	};
	
	public SearchExhibitionView(Context context)
	{
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.search_exhibition_view, null);
		// The layout is inflated without a parent, so it must be attached here before setUp for
		// findViewById on this view to reach its children.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setUp();
	}
	
	private void setUp()
	{
		bindViews();
		loadCategories();
	}
	
	private void loadCategories()
	{
		categories = GetXmlUtil.getPopCategory(context);
		// two categories per row; the right slot stays empty for an odd count
		double ceil = (double)categories.size() / 2;
		// Example: 5 categories give 2.5, so there are 3 rows, and the last row binds index 4 on
		// the left and null on the right.
		for (int i = 0; i < Math.ceil(ceil); i++) {
			PopCategoryItemView categoryView = new PopCategoryItemView(context);
			int lindex = i * 2;
			int rindex = i * 2 + 1;
			// An index past size-1 becomes null instead of a get call, so the missing right slot
			// never throws IndexOutOfBoundsException.
			categoryView.bindCategories(lindex > categories.size() - 1 ? null : categories.get(lindex), rindex > categories.size() -1 ? null : categories.get(rindex));
			popCategoryGroup.addView(categoryView);
		}
	}
	
	private void bindViews()
	{
		popCategoryGroup = (LinearLayout) findViewById(R.id.ll_pop_category_group);
		mengIcon = (ImageView) findViewById(R.id.iv_meng);
		ranIcon = (ImageView) findViewById(R.id.iv_ran);
		zhaiIcon = (ImageView) findViewById(R.id.iv_zhai);
		aoIcon = (ImageView) findViewById(R.id.iv_ao);
		jianIcon = (ImageView) findViewById(R.id.iv_jian);
		fuIcon = (ImageView) findViewById(R.id.iv_fu);
		mengIcon.setOnClickListener(clickListener);
		ranIcon.setOnClickListener(clickListener);
		zhaiIcon.setOnClickListener(clickListener);
		aoIcon.setOnClickListener(clickListener);
		jianIcon.setOnClickListener(clickListener);
		fuIcon.setOnClickListener(clickListener);
	}
	
	private void openExhibition(String keyword, String title)
	{
		ActionRouter.openCategory(context, title, keyword, 0);
	}
}
