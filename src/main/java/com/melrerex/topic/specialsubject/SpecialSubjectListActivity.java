/*
 * Shows a pull-to-refresh list of special subjects that TopicManager loads one page at a time.
 * onCreate builds the views and adapter and puts the list into its refreshing state. A pull down
 * asks for cursor "0" and replaces the data; a pull up asks for the stored next cursor and appends
 * to the same list. After each response, changeListViewMode turns pull-up on or off from the next
 * cursor. clearMemory releases views and data, and the callbacks check for that; reLoadAfterMemory
 * rebuilds everything by calling onCreate again.
 */
package com.melrerex.topic.specialsubject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.bean.LZSpecialSubjectData;
import com.melrerex.util.MemoryUtil;
import com.melrerex.view.ClearMemoryObject;

import java.util.List;

/**
 * 专题列表页
 */
public class SpecialSubjectListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    // 列表
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Inner ListView taken from the pull-to-refresh wrapper; the adapter is attached to it, and
     * clearMemory walks its children.
     */
    private ListView specialSubjectListView;
    // 数据
    private SpecialSubjectAdapter specialSubjectAdapter;
    /**
     * The list the adapter reads. A refresh response replaces it by reference, and load-more
     * appends into that same object.
     */
    private List<LZSpecialSubject> specialSubjects;
    // 列表控制参数
    private LZSpecialSubjectData specialSubjectData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_subject_list_view);

        // Views must be set up first, because initData attaches the adapter to
        // specialSubjectListView and starts refreshing on pullToRefreshListView.
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        setTitleMode(1);
        setTitle("专题");
        // lastActivityName comes from BaseActivity; when it is empty, the left button keeps its
        // default text.
        if (!TextUtils.isEmpty(lastActivityName)) {
            titleBar.setLeftButtonText(lastActivityName);
        }

        // 列表
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.special_subject_listview);
        // The list starts with pull-down only. Pull-up is enabled by changeListViewMode after a
        // response, so loadMore cannot run before specialSubjectData has been set.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        specialSubjectListView = pullToRefreshListView.getRefreshableView();
    }

    private void initData() {
        specialSubjectAdapter = new SpecialSubjectAdapter();
        specialSubjectListView.setAdapter(specialSubjectAdapter);

        // Nothing here calls refresh() directly, so the first page is requested through this
        // refreshing state and the OnRefreshListener2 callbacks.
        pullToRefreshListView.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    // 刷新
    private void refresh() {
        // "0" asks for the first page, and refreshCallback replaces the whole data set instead of
        // appending.
        TopicManager.getInstance().getSpecialSubjectList("0", refreshCallback);
    }

    private TopicManager.DataCallback refreshCallback = new TopicManager.DataCallback() {

        @Override
        public void onResponse(LZSpecialSubjectData response) {
            // clearMemory sets this field to null, so a response that arrives after memory was
            // released is dropped without touching released views.
            if (pullToRefreshListView == null) {
                return;
            }

            // The refresh indicator is stopped before the response is checked, so a null response
            // still ends the pull state.
            pullToRefreshListView.onRefreshComplete();

            if (response != null) {
                // The whole response is kept because its next cursor drives both loadMore and
                // changeListViewMode.
                specialSubjectData = response;
                specialSubjects = response.getSpecialSubjects();
                specialSubjectAdapter.notifyDataSetChanged();

                // 改变列表模式
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if (pullToRefreshListView == null) {
                return;
            }

            pullToRefreshListView.onRefreshComplete();
        }
    };

    // 加载更多
    private void loadMore() {
        // Continues from the cursor of the last page received. specialSubjectData is non-null here
        // because pull-up is only enabled after a refresh response has stored it.
        TopicManager.getInstance().getSpecialSubjectList(specialSubjectData.getNextCursor(), loadMoreCallback);
    }

    private TopicManager.DataCallback loadMoreCallback = new TopicManager.DataCallback() {

        @Override
        public void onResponse(LZSpecialSubjectData response) {
            if (pullToRefreshListView == null) {
                return;
            }

            pullToRefreshListView.onRefreshComplete();

            if (response != null) {
                // Only the cursor is copied into the stored data object. It is updated even when
                // the page has no items, so an empty last page with cursor "0" still turns pull-up
                // off.
                specialSubjectData.setNextCursor(response.getNextCursor());
                // Items are appended only when both lists exist; notifyDataSetChanged and the mode
                // change run either way.
                if (specialSubjects != null && response.getSpecialSubjects() != null) {
                    specialSubjects.addAll(response.getSpecialSubjects());
                }
                specialSubjectAdapter.notifyDataSetChanged();

                // 改变列表模式
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if (pullToRefreshListView == null) {
                return;
            }

            pullToRefreshListView.onRefreshComplete();
        }
    };

    // 改变列表模式
    private void changeListViewMode() {
        // A next cursor of "0" leaves only pull-down. Any other value, such as "20", allows both
        // directions and so enables onPullUpToLoadMore. The cursor must be non-null, because
        // equals is called on it.
        if (specialSubjectData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    protected void clearMemory() {
        // 列表内存回收
        if (specialSubjectListView != null) {
            // Only rows currently attached to the ListView are visited, and each one that
            // implements ClearMemoryObject frees its own content.
            int childViewCount = specialSubjectListView.getChildCount();
            if (childViewCount > 0) {
                for (int i = 0; i < specialSubjectListView.getChildCount(); i++) {
                    View childView = specialSubjectListView.getChildAt(i);
                    if (childView instanceof ClearMemoryObject) {
                        ((ClearMemoryObject) childView).clearMemory(true);
                    }
                }
            }
        }

        // Runs after the rows were cleared, because those rows are reached through the ListView
        // being released next.
        if (pullToRefreshListView != null) {
            pullToRefreshListView.releaseViews();
            pullToRefreshListView = null;
        }

        if (specialSubjectListView != null) {
            // Detaching the adapter drops the ListView's hold on the adapter and, through it, on
            // specialSubjects.
            specialSubjectListView.setAdapter(null);
            specialSubjectListView.clearFocus();
            specialSubjectListView = null;
        }

        // 数据回收
        if (specialSubjects != null) {
            specialSubjects.clear();
            specialSubjects = null;
        }

        specialSubjectAdapter = null;

        titleBar = null;

        MemoryUtil.fixInputMethodManagerLeak(this);
    }

    @Override
    protected void reLoadAfterMemory() {
        // Passing null repeats layout, view setup, adapter creation and the first refresh, which
        // rebuilds every field that clearMemory set to null.
        onCreate(null);
    }

    private class SpecialSubjectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // specialSubjects is null before the first successful refresh and after clearMemory,
            // so the list shows no rows.
            if (specialSubjects == null) {
                return 0;
            }
            return specialSubjects.size();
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
            // Rows are recycled: a new SpecialSubjectItemView is created only when no view is
            // handed back, otherwise the old one is rebound to the new position.
            if (convertView == null) {
                convertView = new SpecialSubjectItemView(SpecialSubjectListActivity.this);
            }

            ((SpecialSubjectItemView)convertView).setSpecialSubject(specialSubjects.get(position));

            return convertView;
        }
    }
}
