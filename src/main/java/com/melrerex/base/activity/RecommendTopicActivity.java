/*
 * Shows recommended topic groups fetched through TopicManager, lets the user pick topics, and
 * follows every picked topic before closing. initData first loads local popular categories from
 * XML, then requests the recommended groups. The response callback attaches local categories to
 * groups by name and fills the list that the adapter binds. Item views report selection changes
 * through topicSelectCallback, which keeps selectTopics and the finish label up to date. The
 * finish click sends one follow request per selected topic, and a second later it broadcasts a
 * refresh of the follow list and closes.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.model.LZCategoryWithTopics;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.GetXmlUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.RecommendTopicItemView;
import com.melrerex.view.TitleBarView;
import com.melrerex.base.view.TopicListItemView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecommendTopicActivity extends BaseActivity {
    /**
     * The selected-topic count fills the single %1$s slot, so three selections show this format
     * with 3 in that slot.
     */
    private static final String FINISH_TEXT_FORMAT_BASE = "完成(%1$s)";
    private TitleBarView titleBarView;
    private ListView listView;
    /**
     * True while the list is touched or flung. Each item view gets this flag when it is bound, and
     * an idle refresh re-binds the rows once it turns false.
     */
    private boolean isBusy = false;
    private RecommendTopicAdapter adapter;
    private TextView finishTextView;
    private List<LZTopicCategory> categories;
    private LZCategoryWithTopics[] categoryWithTopics;
    private List<LZCategoryWithTopics> categoryWithTopicsList;
    /**
     * Receives the groups requested in initData. On success it replaces the list the adapter reads
     * and redraws. On a null array it only shows a toast, and whatever was shown before stays.
     */
    private TopicManager.EditorCategoryCallback refreshCallback = new TopicManager.EditorCategoryCallback() {

        @Override
        public void onResponse(LZCategoryWithTopics[] datas) {
            if (null == datas) {
                UIHelper.ToastBadMessage(getResources().getString(R.string.data_empty));
                return;
            }
            if (null != categoryWithTopicsList) {
                categoryWithTopicsList.clear();
                categoryWithTopicsList = null;
            }
            categoryWithTopicsList = Arrays.asList(datas);
            // Name matching is skipped when no local categories were loaded. Groups with an empty
            // name or no matching name get no category, and because of the break only the first
            // local category with that name is used.
            if (null != categories) {
                // attach the matching local category to each recommended group by name
                for (int i = 0; i < categoryWithTopicsList.size(); i++) {
                    String name = categoryWithTopicsList.get(i).getName();
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    for (int j = 0; j < categories.size(); j++) {
                        if (name.equals(categories.get(j).getName())) {
                            categoryWithTopicsList.get(i).setCategory(
                                    categories.get(j));
                            break;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // Only the first reported error is turned into a tip.
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData
                    .getErrors().get(0)));

        }
    };

    /**
     * Keeps selectTopics in step with the check state of topics in any row, and relabels the
     * finish button with the current count.
     */
    private TopicListItemView.TopicSelectCallback topicSelectCallback = new TopicListItemView.TopicSelectCallback() {

        @Override
        public void onSelect(boolean isSelect, LZTopic topic) {
            // Removing first, then adding only when selected, keeps each topic in the list at most
            // once as far as LZTopic equality tells them apart. Deselecting a topic that is not in
            // the list changes nothing.
            selectTopics.remove(topic);
            if (isSelect) {
                selectTopics.add(topic);
            }
            if (selectTopics.size() > 0) {

                finishTextView.setText(String.format(FINISH_TEXT_FORMAT_BASE,
                        String.valueOf(selectTopics.size())));
            } else {
                // With zero selections the label goes back to the plain done text.
                finishTextView.setText(getResources().getString(R.string.done));
            }

        }
    };

    private View.OnClickListener followClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Nothing is sent when no topic is chosen. The dialog only offers an OK button to
            // dismiss it.
            if (selectTopics.size() == 0) {
                AlertDialogHelper dialog = new AlertDialogHelper(
                        RecommendTopicActivity.this, getResources().getString(
                                R.string.app_name), getResources().getString(
                                R.string.at_least_select_one),
                        2, null);
                dialog.setNegativeText(getResources().getString(R.string.ok));
                dialog.show();
                return;
            }
            showOrDimissDialogInBase(true);
            // The callback is null, so the result of each follow request is not observed here.
            for (int i = 0; i < selectTopics.size(); i++) {
                TopicManager.getInstance().followTopic(
                        selectTopics.get(i).getId(), (BaseManager.OperationCallback) null);
            }
            // The close waits a fixed second rather than the follow responses. After that the
            // follow list is told to refresh and the activity finishes, and the overridden finish
            // also turns the base dialog off.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BroadCastUtil
                            .sendBroadCastRefreshMyFollowFragment(RecommendTopicActivity.this);
                    finish();
                }
            }, 1000);
        }
    };
    /**
     * The listeners above use this field only when they are invoked, after construction, so
     * declaring it after them is fine.
     */
    private List<LZTopic> selectTopics = new ArrayList<LZTopic>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_topic_view);
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        listView = (ListView) findViewById(R.id.lv_recommend_topic);
        finishTextView = (TextView) findViewById(R.id.tv_finish);
        titleBarView.setTitle(getResources().getString(
                R.string.select_interest_topic));

        titleBarView.setMode(3);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    isBusy = false;
                    // The 60 ms delay lets a quick new touch set isBusy again. In that case the
                    // redraw is skipped.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != adapter && !isBusy) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, 60);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    isBusy = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    isBusy = true;
                    break;

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });

        adapter = new RecommendTopicAdapter();
        listView.setAdapter(adapter);
        finishTextView.setOnClickListener(followClickListener);
    }

    private void initData() {
        // Local categories are loaded before the request so the response callback can match
        // against them.
        categories = GetXmlUtil.getPopCategory(this);
        TopicManager.getInstance().getEditorCategories(refreshCallback);
    }

    @Override
    public void finish() {
        super.finish();
        showOrDimissDialogInBase(false);
    }

    private class RecommendTopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows until the first successful response sets the list.
            if (null == categoryWithTopicsList) {
                return 0;
            }
            return categoryWithTopicsList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Rows are bound straight from categoryWithTopicsList, so item lookup and ids are not
            // used.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = new RecommendTopicItemView(
                        RecommendTopicActivity.this);
            }
            ((RecommendTopicItemView) convertView).setCategoryWithTopics(
                    categoryWithTopicsList.get(position), isBusy,
                    topicSelectCallback);

            return convertView;
        }

    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key is swallowed so the user has to pick topics
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
