/*
 * Shows one user's topics in a pull-to-refresh list, where the integer "type" extra (0 to 3) picks
 * both the title and the TopicManager request. onCreate reads the target "uid" and sets isSelf by
 * comparing it with the stored "uid" preference, before any view is built. initTitleBar then sets
 * up the list and title, and setupAdapter attaches the adapter and starts the first load. A
 * refresh asks for cursor "0" and replaces topicData and topicList, while a load-more asks for
 * topicData's next cursor and adds the page to topicData. After each successful response,
 * updateLoadMoreMode allows pulling up only while another page exists.
 */
package com.melrerex.erciyuan.User.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.MemoryUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class FollowTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    //ui
    private View contentView;
    /**
     * Outer pull-to-refresh wrapper; clearMemory sets it to null, and both callbacks check for
     * that to ignore late responses.
     */
    private PullToRefreshListView refreshListView;
    /**
     * Inner ListView taken from refreshListView in initTitleBar; the adapter is attached to it.
     */
    private ListView listView;
    private TopicAdapter adapter;
    //data
    private long userId;//targetUserId
    /**
     * Rows the adapter reads; each successful refresh replaces the whole list with the response's
     * list.
     */
    private List<LZTopic> topicList = new ArrayList<LZTopic>();
    /**
     * Chooses between the user's own favorites and another user's followed topics for type 0, and
     * also picks the type 0 title.
     */
    private boolean isSelf = false;
    /**
     * Last refresh response; it holds the next cursor used by loadMoreTopics and
     * updateLoadMoreMode, and stays null until the first successful refresh.
     */
    private TopicData topicData;
    private int type = 0;// 0 常去的次元 1 我创建的次元 2 领主次元 3 最新次元


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so clearMemory can clear its focus and release it on destroy.
        contentView = LayoutInflater.from(this).inflate(R.layout.list_topic_view, null);
        setContentView(contentView);

        // The stored preference below also defaults to -1, so if both are missing, userId equals
        // uid and isSelf becomes true.
        userId = getIntent().getLongExtra("uid", -1);
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        long uid = AppSettings.loadLongPreferenceByKey("uid", -1l);
        if (userId == uid) {
            isSelf = true;
        }

        // Must run after type and isSelf are set, because the title and the first request both
        // branch on them.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Order matters: initTitleBar assigns refreshListView and listView, which setupAdapter
        // uses immediately.
        initTitleBar();
        setupAdapter();
    }

    /**
     * 初始化Adapter
     */
    private void setupAdapter() {
        this.adapter = new TopicAdapter();
        this.listView.setAdapter(adapter);
        // Nothing else calls refreshTopics at startup, so the first page comes only through this
        // refreshing state.
        refreshListView.setRefreshing();
    }

    /**
     * 初始化列表和标题栏
     */
    private void initTitleBar() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.follow_topic_listview);
        // Pull-up starts disabled, so load-more, which reads topicData's cursor, cannot run before
        // a refresh has filled topicData.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();

        // Only type 1 gets the add button on the right, which onTitleRightClick handles; any other
        // value matches no case and sets no title.
        switch (type) {
            case 0://常去的次元
                setTitleMode(1);
                if (isSelf) {
                    setTitle("我入驻的次元");
                } else {
                    setTitle("常去的次元");
                }
                break;
            case 1://我创建的次元
                setTitleMode(0);
                setTitle("我创建的次元");
                if (titleBar != null) {
                    titleBar.setRightButtonDrawable(R.drawable.ciyo_add);
                }
                break;
            case 2://领主次元
                setTitleMode(1);
                setTitle("领主次元");
                break;
            case 3://最新次元
                setTitleMode(1);
                setTitle("最新次元");
                break;
        }
        // Labels the back button with the previous screen's name when one is set.
        if (!TextUtils.isEmpty(lastActivityName) && titleBar != null) {
            titleBar.setLeftButtonText(lastActivityName);
        }
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshTopics();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMoreTopics();
    }

    /**
     * Cursor "0" asks for the first page of TopicData.DEFAULT_PAGE_COUNT items; only the followed
     * and managed lists are keyed by userId, and the others are fetched without it.
     */
    private void refreshTopics() {
        switch (type) {
            case 0://常去的次元
                if (isSelf) {
                    TopicManager.getInstance().getFavoriteTopics("0", TopicData.DEFAULT_PAGE_COUNT, refreshCallback);
                } else {
                    TopicManager.getInstance().getFollowedTopics(userId, "0", TopicData.DEFAULT_PAGE_COUNT, refreshCallback);
                }
                break;
            case 1://我创建的次元
                TopicManager.getInstance().getMyCreatedTopics(
                        "0", TopicData.DEFAULT_PAGE_COUNT, refreshCallback);
                break;
            case 2://领主次元
                TopicManager.getInstance().getManagedTopics(userId, "0", TopicData.DEFAULT_PAGE_COUNT, refreshCallback);
                break;
            case 3://最新次元
                TopicManager.getInstance().getNewestTopics(
                        "0", TopicData.DEFAULT_PAGE_COUNT, refreshCallback);
                break;
        }
    }

    /**
     * Mirrors refreshTopics with the same requests, but continues from the cursor saved in
     * topicData and replies to loadMoreCallback.
     */
    private void loadMoreTopics() {
        switch (type) {
            case 0://常去的次元
                if (isSelf) {
                    TopicManager.getInstance().getFavoriteTopics(topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT,
                            loadMoreCallback);
                } else {
                    TopicManager.getInstance().getFollowedTopics(userId, topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT,
                            loadMoreCallback);
                }
                break;
            case 1://我创建的次元
                TopicManager.getInstance().getMyCreatedTopics(
                        topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadMoreCallback);
                break;
            case 2://领主次元
                TopicManager.getInstance().getManagedTopics(userId, topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadMoreCallback);
                break;
            case 3://最新次元
                TopicManager.getInstance().getNewestTopics(
                        topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadMoreCallback);
                break;
        }
    }

    /**
     * Handles first-page results; it is created with the activity's callback pool while the
     * activity is being constructed.
     */
    private BaseResponseCallBack<TopicData> refreshCallback = new BaseResponseCallBack<TopicData>(getCallbackPool()) {

        @Override
        public void onResponse(TopicData response) {
            handleResponse(response);
        }

        public void handleResponse(TopicData response) {
            // After onDestroy, clearMemory has set the views to null, so a late response is
            // dropped here.
            if (refreshListView == null) {
                return;
            }
            // The spinner stops before the null check, so an empty response still ends the
            // refresh.
            refreshListView.onRefreshComplete();
            if (response != null) {
                topicData = response;
                topicList = response.getTopicList();
                adapter.notifyDataSetChanged();
                updateLoadMoreMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            if (refreshListView == null) {
                return;
            }
            refreshListView.onRefreshComplete();
            // Shows a toast built from the first error in the error data.
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    private BaseResponseCallBack<TopicData> loadMoreCallback = new BaseResponseCallBack<TopicData>(getCallbackPool()) {

        @Override
        public void onResponse(TopicData response) {
            handleResponse(response);
        }

        public void handleResponse(TopicData response) {
            if (refreshListView == null) {
                return;
            }
            refreshListView.onRefreshComplete();
            if (response != null) {
                // Keeps the existing topicData from the last refresh, moves its cursor forward,
                // and adds the new page to it.
                topicData.setNextCursor(response.getNextCursor());
                topicData.addTopicList(response.getTopicList());
                adapter.notifyDataSetChanged();
                updateLoadMoreMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            if (refreshListView == null) {
                return;
            }
            refreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    /**
     * A next cursor of "0" marks the last page: for example, "0" leaves only pull-down, while any
     * other value such as "40" also allows pull-up.
     */
    private void updateLoadMoreMode() {
        if (topicData.getNextCursor().equals("0")) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    //adapter
    private class TopicAdapter extends BaseAdapter {

        public int getCount() {
            return topicList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Views are reused and every row gets the same setup whatever the type: topic,
                // select listener, join button, member count and description.
                convertView = new TopicListviewItemView(FollowTopicActivity.this);
            }
            if (type == 0) {
                if (isSelf) {
                } else {
                }
            }
            ((TopicListviewItemView) convertView).setTopic(topicList.get(position));
            ((TopicListviewItemView) convertView).setOnSelectTopicListener(selectTopicListener);
            ((TopicListviewItemView) convertView).showJoinButton(true);
            ((TopicListviewItemView) convertView).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
            ((TopicListviewItemView) convertView).setTopicDescriptionVisibility(View.VISIBLE);
            return convertView;
        }

    }

    /**
     * 选择次元
     */
    private TopicListviewItemView.OnSelectTopicListener selectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {
        // Opens the tapped topic's detail page by its id, with fixed arguments false and "".
        public void onSelect(LZTopic topic) {
            TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(FollowTopicActivity.this, topic.getId(), false, "");
        }
    };

    /**
     * Only type 1 reacts: a quota above 0 opens topic creation, while a quota of 0 or less, or a
     * failed quota request, opens the no-quota screen.
     */
    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        switch (type) {
            case 1:// 我创建的次元
                TopicManager.getInstance().getCreatingQuota(new TopicManager.QuotaCallback() {
                    @Override
                    public void onResponse(int quota) {
                        if (quota > 0) {
                            ActivityLauncher.startToTwoStepCreateTopicActivity(FollowTopicActivity.this);
                        } else {
                            ActivityLauncher.startToNoQuotaActivity(FollowTopicActivity.this);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        ActivityLauncher.startToNoQuotaActivity(FollowTopicActivity.this);
                    }
                });
                break;
        }
    }

    //onDestroy
    protected void onDestroy() {
        super.onDestroy();
        clearMemory();
    }

    /**
     * Releases the pull-to-refresh views, clears focus and drops the view and data references; the
     * callbacks' null checks depend on refreshListView being nulled here.
     */
    protected void clearMemory() {
        if (refreshListView != null) {
            refreshListView.releaseViews();
        }
        if (contentView != null) {
            contentView.clearFocus();
        }
        if (listView != null) {
            listView.clearFocus();
        }
        adapter = null;
        refreshListView = null;
        listView = null;
        contentView = null;
        titleBar = null;
        topicData = null;
        MemoryUtil.fixInputMethodManagerLeak(this);
    }

    /**
     * Runs onCreate again with no saved state, which reads the intent again, rebuilds the views
     * and starts a new refresh.
     */
    protected void reLoadAfterMemory() {
        onCreate(null);
    }
}
