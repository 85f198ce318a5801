/*
 * Shows the topic categories returned by GetXmlUtil.getPopCategory, one TopicCategoryItemView per
 * entry. onCreate sets the layout, configures the title bar and the adapter, then loads the
 * categories synchronously and refreshes the adapter. Taps are handled by each row itself.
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
import com.melrerex.util.GetXmlUtil;

import java.util.List;

/**
 * 类别界面
 */
public class TopicCategoryListActivity extends BaseActivity {

    private ListView listView;
    private CategoryAdapter adapter;
    /**
     * 类别列表
     **/
    private List<LZTopicCategory> categories;

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_category_list_view);

        setupViews();
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void setupViews() {
        initViews();

        loadCategories();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_topic_category);


        setTitleText("次元分类");
        setTitleBarMode(1);
        this.titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);

        // The adapter is attached while categories is still null; getCount treats null as zero
        // rows until loadCategories fills the list.
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 加载POP 分类数据
     */
    private void loadCategories() {
        categories = GetXmlUtil.getPopCategory(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a slide out toward the bottom.
        overridePendingTransition(R.anim.no_translate, R.anim.slide_out_bottom);
    }

    /**
     * 类别适配器
     */
    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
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

            // Recycled rows are reused as TopicCategoryItemView and rebound with setCategory, so
            // each row always shows the category at its current position.
            if (convertView == null) {
                convertView = new TopicCategoryItemView(TopicCategoryListActivity.this);
            }
            ((TopicCategoryItemView) convertView).setCategory(categories.get(position));
            return convertView;
        }
    }
}
