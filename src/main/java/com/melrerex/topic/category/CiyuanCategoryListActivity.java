/*
 * Lets the user pick one topic category and returns it to the caller. Categories come from
 * GetXmlUtil.getPopCategory, with the entries named "最热" and "最新" removed. The optional intent
 * extra currentSelectTopicCategory is pre-checked. A tap on the category named like
 * otherSelectTopicCategory brings up a dialog instead. Any other tap returns an ArrayList holding
 * just that category under "selectCategorys" with RESULT_OK and closes the screen. init must run
 * initViews before initData, since initData attaches the adapter to the ListView that initViews
 * finds.
 */
package com.melrerex.topic.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.TitleBarView;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.util.GetXmlUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class CiyuanCategoryListActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener {

    private TitleBarView titleBarView;

    private PullToRefreshListView pullToRefreshListView;
    private ListView categoryListView;

    private ArrayList<LZTopicCategory> topicCategories;

    private CategoryAdapter categoryAdapter;

    private ArrayList<LZTopicCategory> selecTopicCategories = new ArrayList<>();


    private LZTopicCategory currentSelectTopicCategory;
    private LZTopicCategory otherSelectTopicCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ciyuan_category_list_view);
        // Both extras are optional. A missing one stays null, which turns off the duplicate check
        // or the initial check mark.
        if (getIntent().hasExtra("otherSelectTopicCategory")) {
            otherSelectTopicCategory = (LZTopicCategory) getIntent().getSerializableExtra("otherSelectTopicCategory");

        }

        if (getIntent().hasExtra("currentSelectTopicCategory")) {
            currentSelectTopicCategory = (LZTopicCategory) getIntent().getSerializableExtra("currentSelectTopicCategory");

        }

        // This runs after setContentView so that the view lookups in initViews succeed.
        init();

    }

    private void init() {
        initViews();
        initData();
    }

    private void initData() {
        topicCategories = GetXmlUtil.getPopCategory(this);
        // Entries are dropped through the iterator's remove, because removing through the list
        // while iterating throws ConcurrentModificationException.
        Iterator<LZTopicCategory> sListIterator = topicCategories.iterator();

        //删除最热、最新
        while (sListIterator.hasNext()) {
            LZTopicCategory e = sListIterator.next();
            if (e.getName().equals("最热")||e.getName().equals("最新")) {
                sListIterator.remove();
            }

        }
        // The selection list holds at most one category, since the select callback clears it
        // before adding.
        if (currentSelectTopicCategory != null) {
            selecTopicCategories.add(currentSelectTopicCategory);
        }
        categoryAdapter = new CategoryAdapter();
        categoryListView.setAdapter(categoryAdapter);
    }

    private void initViews() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setTitle("次元分类");
        titleBarView.setMode(1);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.category_listview);
        // Pulling is turned off, so the wrapper only serves to supply its inner ListView.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        categoryListView = pullToRefreshListView.getRefreshableView();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void onTitleBarItemClick(int type) {
        // Type 1 closes the screen without calling setResult, so the caller gets Android's default
        // RESULT_CANCELED.
        switch (type) {
            case 1:
                finish();
                break;
        }
    }

    private CiyuanCategoryItemView.OnCategorySelectCallback selectCallback = new CiyuanCategoryItemView.OnCategorySelectCallback() {
        @Override
        public void onCategorySelect(LZTopicCategory category) {
            // Categories are matched by name, not by object. A match only shows a dialog and
            // leaves the screen open.
            if (otherSelectTopicCategory != null
                    && otherSelectTopicCategory.getName().equals(category.getName())) {
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(CiyuanCategoryListActivity.this,
                        getResources().getString(R.string.app_name), "你已经选择过这个分类", 2, null);
                alertDialogHelper.setConfirmButtonText("好");
                alertDialogHelper.show();
            } else {
                // Clearing first makes the result hold exactly the tapped category.
                CiyuanCategoryListActivity.this.selecTopicCategories.clear();

                CiyuanCategoryListActivity.this.selecTopicCategories.add(category);

                categoryAdapter.notifyDataSetChanged();

                Intent i = new Intent();
                // ArrayList is Serializable, so the list travels as a serializable extra.
                i.putExtra("selectCategorys", selecTopicCategories);
                setResult(RESULT_OK, i);

                finish();
            }
        }
    };

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // This guards against calls made before initData has loaded the list.
            return topicCategories == null ? 0 : topicCategories.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are placeholders. getView reads topicCategories directly by
            // position.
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

            boolean checked = false;

            // A row is checked when any selected category has the same name as the row's category.
            for (int i = 0; i < selecTopicCategories.size(); i++) {
                if (selecTopicCategories.get(i).getName().equals(topicCategories.get(position).getName())) {
                    checked = true;
                }
            }

            ((CiyuanCategoryItemView) convertView).setCiyuanCategory(topicCategories.get(position), checked);
            ((CiyuanCategoryItemView) convertView).setOnCategorySelectCallback(selectCallback);
            return convertView;
        }
    }

}
