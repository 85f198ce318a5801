/*
 * Shows a fixed list of topic categories and returns the one the user taps to the caller. The
 * categories come from GetXmlUtil.getPopCategory, with the entries named "最热" and "最新" removed.
 * Two optional Intent extras shape the screen: currentSelectTopicCategory is highlighted on open,
 * and tapping a row whose name matches otherSelectTopicCategory shows a dialog instead of
 * selecting it. A valid tap replaces the single-entry selection list, puts it in the result Intent
 * under "selectCategorys" with RESULT_OK, and finishes.
 */
package com.melrerex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.LZTopicCategory;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.GetXmlUtil;
import com.melrerex.base.view.CiyuanCategoryItemView;
import com.melrerex.view.TitleBarView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Description 次元分类Activity
 *
 */
public class CiyuanCategoryListActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener{

    private TitleBarView titleBarView;
    private CategoryAdapter categoryAdapter;
    private PullToRefreshListView pullToRefreshListView;
    private ListView categoryListView;
    private ArrayList<LZTopicCategory> topicCategories;
    /**
     * Category the caller has already used elsewhere; rows with the same name cannot be picked. It
     * stays null when the extra is absent.
     */
    private LZTopicCategory otherSelectTopicCategory;
    private LZTopicCategory currentSelectTopicCategory;
    /**
     * Names in this list decide which rows are highlighted. It holds at most one category: the
     * preselected one at first, and the tapped one after a selection.
     */
    private ArrayList<LZTopicCategory> selecTopicCategories = new ArrayList<LZTopicCategory>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ciyuan_category_list_view);

        if (this.getIntent().hasExtra("otherSelectTopicCategory")) {
            otherSelectTopicCategory = (LZTopicCategory) this.getIntent().getSerializableExtra(
                    "otherSelectTopicCategory");
        }

        if (this.getIntent().hasExtra("currentSelectTopicCategory")) {
            currentSelectTopicCategory = (LZTopicCategory) this.getIntent().getSerializableExtra(
                    "currentSelectTopicCategory");
        }

        // Runs after both extras are read, because initData copies currentSelectTopicCategory into
        // the selection.
        init();
    }

    private void init() {
        // initViews must run first: initData calls setAdapter on categoryListView, which is only
        // assigned in initViews.
        initViews();
        initData();
    }

    private void initData() {
        topicCategories = GetXmlUtil.getPopCategory(this);
        // Removing through the iterator lets entries be dropped while the loop runs. Calling
        // topicCategories.remove inside a for-each loop would throw
        // ConcurrentModificationException.
        for (Iterator<LZTopicCategory> iterator = topicCategories.iterator(); iterator.hasNext();) {

            LZTopicCategory element = iterator.next();

            if (element.getName().equals("最热") || element.getName().equals("最新")) {
                iterator.remove();
            }

        }
        if (currentSelectTopicCategory != null) {
            this.selecTopicCategories.add(currentSelectTopicCategory);
        }
        categoryAdapter = new CategoryAdapter();
        categoryListView.setAdapter(categoryAdapter);
    }

    private void initViews() {
        titleBarView = (TitleBarView) this.findViewById(R.id.title_bar_view);
        titleBarView.setTitle("次元分类");

        titleBarView.setMode(1);

        pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.category_listview);
        // Pulling is disabled because the list comes from local data and has nothing to refresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        ListView refreshableView = pullToRefreshListView.getRefreshableView();
        categoryListView = refreshableView;
    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // topicCategories is null until initData loads it, so the adapter reports no rows
            // before then.
            if (topicCategories == null) {
                return 0;
            } else {
                return topicCategories.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // Rows do not use getItem or getItemId; getView reads topicCategories by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new CiyuanCategoryItemView(CiyuanCategoryListActivity.this);
            }

            boolean isCurrentCategory = false;

            // Compares by name, not by object identity. For example, a preselected category named
            // "A" highlights the row named "A" even when it is a different instance.
            for (int i = 0; i < selecTopicCategories.size(); i++) {
                LZTopicCategory cat = selecTopicCategories.get(i);
                if (cat.getName().equals(topicCategories.get(position).getName())) {
                    isCurrentCategory = true;
                }
            }

            CiyuanCategoryItemView categoryItemView = (CiyuanCategoryItemView) convertView;
            categoryItemView
                    .setCiyuanCategory(topicCategories.get(position), isCurrentCategory);

            // Set on every bind because recycled views come back through convertView.
            categoryItemView.setOnCategorySelectCallback(selectCallback);

            return convertView;
        }
    }

    private CiyuanCategoryItemView.OnCategorySelectCallback selectCallback = new CiyuanCategoryItemView.OnCategorySelectCallback() {

        @Override
        public void onCategorySelect(LZTopicCategory topicCategory) {
            if (otherSelectTopicCategory != null) {
                // A name match shows an alert and returns early, so the selection, the result and
                // the screen stay as they were.
                if (otherSelectTopicCategory.getName().equals(topicCategory.getName())) {
                    AlertDialogHelper helper = new AlertDialogHelper(
                            CiyuanCategoryListActivity.this,
                            getResources().getString(R.string.app_name), "你已经选择过这个分类",
                            2, null);
                    helper.setNegativeText("好");
                    helper.show();

                    return;
                }
            }
            // Clearing first keeps exactly one selected category in the result.
            selecTopicCategories.clear();
            selecTopicCategories.add(topicCategory);
            categoryAdapter.notifyDataSetChanged();

            Intent data = new Intent();

            // The ArrayList is sent as a Serializable extra; the caller reads it from the result
            // under this key.
            data.putExtra("selectCategorys", selecTopicCategories);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    @Override
    public void onTitleBarItemClick(int item) {
        switch (item) {
            case 1:
                // Closing from the title bar never calls setResult, so the caller receives
                // RESULT_CANCELED with no data.
                finish();

                break;

            default:
                break;
        }
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }
}
