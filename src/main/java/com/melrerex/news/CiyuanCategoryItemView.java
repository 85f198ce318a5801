/*
 * Shows one row of a category list. bindCategory fills the icon, name and description from an
 * LZTopicCategory, shows or hides the selection checkbox, and makes a row click report the bound
 * category to the CategorySelectCallback. Each bind stores the category in a field, and the click
 * listener reads that field when the click happens, so a rebound row reports its latest category.
 */
package com.melrerex.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopicCategory;

/**
 * 分类详细信息
 * 
 * <pre>
 * <strong>CDesc:</strong> 分类item
 * </pre>
 * 
 */
public class CiyuanCategoryItemView extends LinearLayout {
	private ImageView icon;
	private TextView categoryName;
	private TextView description;
	private CheckBox selectCheckBox;

	CategorySelectCallback onCategorySelectCallback;
	/**
	 * Holds the most recently bound category; the click listener reads it when the row is clicked.
	 */
	LZTopicCategory category;

	public CiyuanCategoryItemView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(R.layout.ciyuan_category_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		findViews();
		initExtras();
	}

	private void initExtras() {
	}

	private void findViews() {
		icon = (ImageView) findViewById(R.id.iv_icon);
		categoryName = (TextView) findViewById(R.id.tv_category_name);
		description = (TextView) findViewById(R.id.tv_description);
		selectCheckBox = (CheckBox) findViewById(R.id.ck_select_category);
	}

	public void bindCategory(LZTopicCategory category, boolean selectAble) {
		this.category = category;
		// The picture id string is parsed as an int, so a non-numeric id throws
		// NumberFormatException. Ids past the last index of Define.categoryIcons fall back to the
		// newest drawable: with five icons, id 5 or more uses the fallback.
		int defPicId = Integer.valueOf(category.getPictureId());
		int iconRes;
		if (defPicId > Define.categoryIcons.length - 1) {
			iconRes = R.drawable.newest;
		} else {
			iconRes = Define.categoryIcons[defPicId];
		}
		icon.setImageResource(iconRes);
		categoryName.setText(category.getName());
		description.setText(category.getDescription());
		// INVISIBLE keeps the checkbox's space so rows stay aligned; this method never changes its
		// checked state.
		if (selectAble) {
			selectCheckBox.setVisibility(VISIBLE);
		} else {
			selectCheckBox.setVisibility(INVISIBLE);
		}
		// Each bind installs a new listener that replaces the previous one; with no callback set,
		// clicks do nothing.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCategorySelectCallback != null) {
					onCategorySelectCallback.onCategorySelected(CiyuanCategoryItemView.this.category);
				}
			}
		});
	}

	public CategorySelectCallback getOnCategorySelectCallback() {
		return onCategorySelectCallback;
	}

	public void setOnCategorySelectCallback(CategorySelectCallback onCategorySelectCallback) {
		this.onCategorySelectCallback = onCategorySelectCallback;
	}

	public static interface CategorySelectCallback {
		public void onCategorySelected(LZTopicCategory category);
	}
}
