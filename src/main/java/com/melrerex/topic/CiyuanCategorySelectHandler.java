package com.melrerex.topic;

import android.app.Activity;
import android.content.Intent;

import com.melrerex.erciyuan.R;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.news.CiyuanCategoryItemView;

/**
 * A category tapped in CiyuanCategoryListActivity becomes the one selection: it is returned to the
 * caller as a one-item list under "selectCategorys" and the screen closes. The category the caller
 * already chose as its other one is refused with a notice.
 */
class CiyuanCategorySelectHandler implements CiyuanCategoryItemView.CategorySelectCallback {
	final CiyuanCategoryListActivity activity;

	CiyuanCategorySelectHandler(CiyuanCategoryListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCategorySelected(LZTopicCategory category) {
		if (activity.otherSelectedCategory != null
				&& activity.otherSelectedCategory.getName().equals(category.getName())) {
			AlertDialogHelper helper = new AlertDialogHelper(activity,
					activity.getResources().getString(R.string.app_name), "你已经选择过这个分类", 2, null);
			helper.setNegativeText("好");
			helper.show();
			return;
		}
		activity.selectedCategories.clear();
		activity.selectedCategories.add(category);
		activity.adapter.notifyDataSetChanged();
		Intent data = new Intent();
		data.putExtra("selectCategorys", activity.selectedCategories);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
