/*
 * Shows the category list from GetXmlUtil.getPopCategory so a topic category can be picked. The
 * "最热" and "最新" entries are removed before display. The caller may pass
 * "currentSelectTopicCategory", which seeds selectedCategories, and "otherSelectTopicCategory",
 * which is stored. Rows count as selected when a selected category has the same name. Taps go to
 * CiyuanCategorySelectHandler, which is built with this activity. The title bar's item flag 1
 * closes the screen.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.news.CiyuanCategoryItemView;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.GetXmlUtil;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.Iterator;

public class CiyuanCategoryListActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener{
	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;
	private TitleBarView titleBar;
	
	private ArrayList<LZTopicCategory> popCategories;
	CategoryAdapter adapter;
	
	/**
	 * Set only from its intent extra, and null when that extra is absent.
	 */
	LZTopicCategory otherSelectedCategory;
	
	private LZTopicCategory currentSelectedCategory;
	/**
	 * Rows are highlighted by name against this list, not by object identity.
	 */
	ArrayList<LZTopicCategory> selectedCategories = new ArrayList<LZTopicCategory>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ciyuan_category_list_view);
		 if(getIntent().hasExtra("otherSelectTopicCategory")){
			 otherSelectedCategory=(LZTopicCategory)getIntent().getSerializableExtra("otherSelectTopicCategory");
		 }
		 if(getIntent().hasExtra("currentSelectTopicCategory")){
			 currentSelectedCategory=(LZTopicCategory)getIntent().getSerializableExtra("currentSelectTopicCategory");
		 }
		 init();
	}
	
	private void init() {
		findViews();
		loadCategories();
	}
	
	private void loadCategories() {
		popCategories = GetXmlUtil.getPopCategory(this);

		// 删除掉“最热”，“最新”
		for (Iterator<LZTopicCategory> iterator = popCategories.iterator(); iterator.hasNext();) {
			LZTopicCategory category = iterator.next();
			if (category.getName().equals("最热")
					|| category.getName().equals("最新")) {
				iterator.remove();
			}
		}
		// The incoming current category is the only initial entry, so it shows as selected on
		// first draw.
		if (currentSelectedCategory != null) {
			selectedCategories.add(currentSelectedCategory);
		}
		// The adapter is attached only after filtering and seeding, so the first layout already
		// reflects both.
		adapter = new CategoryAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {

		titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBar.setTitle("次元分类");
		titleBar.setMode(TitleBarView.MODE_LEFT);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.category_listview);
		// Pull gestures are disabled, because the list comes from a local source and never pages.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = pullToRefreshListView.getRefreshableView();
	}

	class CategoryAdapter extends BaseAdapter {
		private CategoryAdapter() {
		}

		@Override
		public int getCount() {
			return popCategories == null ? 0 : popCategories.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new CiyuanCategoryItemView(CiyuanCategoryListActivity.this);
			}
			boolean isSelected = false;
			// Example: if the selected list holds a category with the same name as this row, the
			// row is drawn as selected even when the objects differ.
			for (int i = 0; i < selectedCategories.size(); i++) {
				if (selectedCategories.get(i).getName().equals(popCategories.get(position).getName())) {
					isSelected = true;
				}
			}

			((CiyuanCategoryItemView) convertView).bindCategory(popCategories.get(position), isSelected);
			((CiyuanCategoryItemView) convertView).setOnCategorySelectCallback(categorySelectCallback);
			return convertView;
		}

	}

	private CiyuanCategoryItemView.CategorySelectCallback categorySelectCallback = new CiyuanCategorySelectHandler(this);

	@Override
	public void onLeftButtonClick() {
		
	}

	@Override
	public void onRightButtonClick() {
		
	}

	@Override
	public void onTitleBarItemClick(int viewFlag) {
		
		switch (viewFlag) {
		// Flag 1 closes the screen, and every other flag is ignored.
		case 1:
			finish();
			break;
	
		default:
			break;
		}
		
		
	}
}
