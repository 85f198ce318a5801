/*
 * Lists every category from GetXmlUtil.getPopCategory, without filtering, as TopicCategoryItemView
 * rows. Tapping a row opens that category's topics. initViews attaches the adapter while the list
 * is still null, so it first reports 0 rows. initData then loads the list and notifies the
 * adapter. Closing plays a slide-out-to-bottom animation.
 */
package com.melrerex.topic.category;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.util.GetXmlUtil;

import java.util.List;

public class TopicCategoryListActivity extends BaseActivity {

    private ListView topicCategoryListView;
    private TopicCategoryAdapter adapter;
    private List<LZTopicCategory> topicCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_category_list_view);
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        topicCategoryListView = (ListView) findViewById(R.id.lv_topic_category);
        setTitle("次元分类");
        setTitleMode(1);
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        // The adapter is attached before any data exists, and getCount's null check makes that
        // safe to do.
        adapter = new TopicCategoryAdapter();
        topicCategoryListView.setAdapter(adapter);
    }

    private void initData() {
        topicCategories = GetXmlUtil.getPopCategory(this);
        // Without this notify, the already attached ListView would keep showing 0 rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish(), this replaces the default exit animation with a slide out
        // to the bottom.
        overridePendingTransition(R.anim.no_translate, R.anim.slide_out_bottom);
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private class TopicCategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // This returns 0 until initData has run.
            return topicCategories == null ? 0 : topicCategories.size();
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
                // Rows are recycled and rebound by position; getItem is not used.
                convertView = new TopicCategoryItemView(TopicCategoryListActivity.this);
            }

            ((TopicCategoryItemView) convertView).setTopicCategory(topicCategories.get(position));
            return convertView;
        }
    }

}
