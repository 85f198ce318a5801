/*
 * Shows a paged pull-to-refresh list of topics, with the "type" extra picking the source. Type 0
 * lists topics the user joined, using the own-account call when uid matches the stored current id.
 * Type 1 lists topics the current user created and adds a title-bar create button; type 2 lists a
 * user's topics; type 3 lists topics in general. Each first page replaces topicData and topicList,
 * each later page appends to topicData, and updateRefreshMode enables pull-up while the cursor is
 * not "0". Tapping a row opens that topic's detail page. clearMemory nulls the views, which makes
 * later network responses do nothing.
 */
package com.melrerex.user.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.topic.TopicListviewItemView;
import com.melrerex.util.MemoryUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.base.define.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class FollowTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private View rootView;
    private PullToRefreshListView refreshLayout;
    private ListView listView;
    private TopicAdapter adapter;
    private TopicData topicData;
    /**
     * Defaults to -1 when the "uid" extra is missing.
     */
    private long uid;

    /**
     * Starts empty rather than null because getCount has no null check.
     */
    private List<LZTopic> topicList = new ArrayList<LZTopic>();
    /**
     * Picks the own-account endpoint for type 0 and is set only in onCreate.
     */
    private boolean isMyTopics = false;
    /**
     * 0：入驻的次元 1：我创建的次元
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.list_topic_view, null);
        setContentView(rootView);
        uid = getIntent().getLongExtra("uid", -1);
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        // Both sides default to -1, so with no "uid" extra and no stored value they match and
        // isMyTopics becomes true.
        long currentUid = AppSettings.getLong("", -1);
        if (uid == currentUid) {
            isMyTopics = true;
        }
        // Runs after type and isMyTopics are set, because initViews reads both to build the title
        // bar.
        init();
    }

    private void init() {
        initViews();
        initAdapter();
    }

    private void initAdapter() {
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        refreshLayout.setRefreshing();
    }

    private void initViews() {
        refreshLayout = (PullToRefreshListView) findViewById(R.id.follow_topic_listview);
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(this);
        listView = refreshLayout.getRefreshableView();
        // Sets the title-bar mode and title for each type. Only type 1 uses mode 0 and adds the
        // right-hand create button.
        switch (type) {
            case 0:
                setTitleBarMode(1);
                if (isMyTopics) {
                    setTitleText("\u6211\u5165\u9a7b\u7684\u6b21\u5143");
                } else {
                    setTitleText("");
                }
                break;
            case 1:
                setTitleBarMode(0);
                setTitleText("\u6211\u521b\u5efa\u7684\u6b21\u5143");
                if (titleBar != null) {
                    titleBar.setRightButtonDrawable(R.drawable.ciyo_add);
                }
                break;
            case 2:
                setTitleBarMode(1);
                setTitleText("");
                break;
            case 3:
                setTitleBarMode(1);
                setTitleText("");
                break;

        }
        if (!TextUtils.isEmpty(leftButtonText) && titleBar != null) {
            titleBar.setLeftButtonText(leftButtonText);
        }
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMoreData();

    }

    /**
     * Cursor "0" requests the first page. A type outside 0–3 sends nothing.
     */
    private void refreshData() {
        switch (type) {
            case 0:
                if (isMyTopics) {
                    TopicManager.getInstance().getMyJoinedTopics(String.valueOf(0), TopicData.DEFAULT_PAGE_COUNT, firstPageCallback);
                } else {
                    TopicManager.getInstance().getUserJoinedTopics(uid, String.valueOf(0), TopicData.DEFAULT_PAGE_COUNT, firstPageCallback);
                }

                break;
            case 1:
                TopicManager.getInstance().getMyCreatedTopics(String.valueOf(0), TopicData.DEFAULT_PAGE_COUNT, firstPageCallback);
                break;
            case 2:
                TopicManager.getInstance().getUserTopics(uid, String.valueOf(0), TopicData.DEFAULT_PAGE_COUNT, firstPageCallback);
                break;
            case 3:
                TopicManager.getInstance().getTopics(String.valueOf(0), TopicData.DEFAULT_PAGE_COUNT, firstPageCallback);
                break;
        }

    }

    /**
     * Uses the cursor from topicData, so it needs a first page to have arrived. Pull-up is only
     * enabled after that happens.
     */
    private void loadMoreData() {
        switch (type) {
            case 0:
                if (isMyTopics) {
                    TopicManager.getInstance().getMyJoinedTopics(topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, nextPageCallback);
                } else {
                    TopicManager.getInstance().getUserJoinedTopics(uid, topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT,
                            nextPageCallback);
                }
                break;
            case 1:
                TopicManager.getInstance().getMyCreatedTopics(topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, nextPageCallback);
                break;
            case 2:
                TopicManager.getInstance().getUserTopics(uid, topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, nextPageCallback);
                break;
            case 3:
                TopicManager.getInstance().getTopics(topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, nextPageCallback);
                break;

        }
    }

    private void updateRefreshMode() {
        // Called only after topicData has been assigned, since there is no null check here. Cursor
        // "0" turns pull-up off.
        if (topicData.getNextCursor().equals("0")) {
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onRightButtonClick() {
        super.onRightButtonClick();
        // Only type 1 reacts. A count above 0 opens the create page. A count of 0 or less, or a
        // failed request, opens the create notice.
        switch (type) {
            case 1:
                TopicManager.getInstance().getCreateTopicCount(new TopicManager.CountCallback() {
                    @Override
                    public void onResponse(int code) {
                        if (code > 0) {
                            ActionRouter.openCreateTopicPage(FollowTopicActivity.this);
                        } else {
                            ActionRouter.openCreateTopicNotice(FollowTopicActivity.this);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        ActionRouter.openCreateTopicNotice(FollowTopicActivity.this);
                    }
                });
                break;
        }
    }

    private ResponseCallback<TopicData> firstPageCallback = new ResponseCallback(getCallbackPool()) {

        @Override
        public void onResponse(Object object) {
            handleFirstPage((TopicData) object);
        }

        public void handleFirstPage(TopicData topicData) {
            // refreshLayout is null after clearMemory, so a response arriving after teardown is
            // ignored.
            if (refreshLayout != null) {
                refreshLayout.onRefreshComplete();
                if (topicData != null) {
                    FollowTopicActivity.this.topicData = topicData;
                    // topicList takes the reference from the response, so the adapter now reads
                    // the new first page.
                    topicList = topicData.getTopicList();
                    adapter.notifyDataSetChanged();
                    updateRefreshMode();
                }
            }

        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if (refreshLayout != null) {
                refreshLayout.onRefreshComplete();
                // Shows the message for the first error entry. The error list must hold at least
                // one entry.
                UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
            }
        }
    };

    private ResponseCallback<TopicData> nextPageCallback = new ResponseCallback(getCallbackPool()) {

        @Override
        public void onResponse(Object object) {
            handleNextPage((TopicData) object);
        }

        public void handleNextPage(TopicData topicData) {
            if (refreshLayout != null) {
                refreshLayout.onRefreshComplete();
                if (topicData != null) {
                    // The new cursor and items go into the stored topicData; topicList is not
                    // reassigned here.
                    FollowTopicActivity.this.topicData.setNextCursor(topicData.getNextCursor());
                    FollowTopicActivity.this.topicData.addTopicList(topicData.getTopicList());
                    adapter.notifyDataSetChanged();
                    updateRefreshMode();
                }
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if (refreshLayout != null) {
                refreshLayout.onRefreshComplete();
                UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
            }
        }
    };

    private class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Relies on topicList never being null: it starts empty and is then replaced by the
            // response's list.
            return topicList.size();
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
            View view = convertView;
            if (view == null) {
                view = new TopicListviewItemView(FollowTopicActivity.this);
            }
            switch (type) {
                case 0:
                    if (isMyTopics) {
                    }
                    break;

            }
            ((TopicListviewItemView) view).setTopic(topicList.get(position));
            ((TopicListviewItemView) view).setOnSelectTopicListener(topicClickListener);
            ((TopicListviewItemView) view).setFollowState(true);
            ((TopicListviewItemView) view).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
            ((TopicListviewItemView) view).setTopicDescriptionVisibility(View.VISIBLE);

            return view;
        }

    }

    private TopicListviewItemView.OnSelectTopicListener topicClickListener = new TopicListviewItemView.OnSelectTopicListener() {

        @Override
        public void onTopicSelected(LZTopic topic) {
            // Opens the selected topic's detail page by its id through the delayed start helper.
            TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(FollowTopicActivity.this, topic.getId(), false, "");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the views and data when the activity is destroyed.
        clearMemory();
    }

    @Override
    protected void clearMemory() {

        if (refreshLayout != null) {
            refreshLayout.setRefreshing();
        }
        if (rootView != null) {
            rootView.clearFocus();
        }
        if (listView != null) {
            listView.clearFocus();
        }
        // Nulling these makes the refreshLayout guards in both callbacks skip late responses.
        adapter = null;
        refreshLayout = null;
        listView = null;
        rootView = null;
        titleBar = null;
        topicData = null;

        // Runs after the references are cleared to release this activity from the input method
        // manager.
        MemoryUtil.fixInputMethodManagerLeak(this);
    }

    @Override
    protected void reLoadAfterMemory() {
        // Rebuilds the whole screen by running onCreate again with no saved state. This inflates
        // the views again and restarts loading from the first page.
        onCreate(null);
    }
}
