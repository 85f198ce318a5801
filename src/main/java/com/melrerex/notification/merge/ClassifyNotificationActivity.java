/*
 * Shows one category of notifications in a pull-to-refresh list, where the category comes from the
 * "loadType" intent extra and fetching goes through NotificationApi. onCreate reads the type, sets
 * the title, attaches the adapter and puts the list into the refreshing state. A pull-down calls
 * refresh with cursor "0". refreshHandle replaces notificationData with the first page, and
 * loadMoreHandle appends later pages to it. Both success paths end in
 * checkIsEnoughDataAndchangeListViewMode, which pushes the list to the adapter and allows pull-up
 * only while the next cursor is not "0". loadMore reads notificationData, so it relies on a
 * refresh having stored a response first.
 */
package com.melrerex.notification.merge;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.widget.ListView;

import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.api.NotificationApi;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NotificationData;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ClassifyNotificationActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    public static final int AT_ME_TYPE = 0;
    public static final int COMMENT_TYPE = 1;
    public static final int TOPIC_AFFAIR_TYPE = 2;
    /**
     * Page size sent as the count on every request, both for the first page and for later pages.
     */
    private static final int DEFAULE_DATA_SIZE = 20;

    /**
     * SOURCE retention means these values are only checked by lint at compile time; at runtime
     * loadType can still hold any int from the intent.
     */
    @IntDef(value = { AT_ME_TYPE, COMMENT_TYPE, TOPIC_AFFAIR_TYPE })
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadType {}

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private ClassifyNotificationAdapter adapter;

    private @LoadType int loadType = AT_ME_TYPE;

    private NotificationData notificationData;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.classify_notification_view);

        // A missing extra falls back to AT_ME_TYPE. A value outside the three constants leaves the
        // title unset and makes getGroupNameByLoadType return "".
        loadType = getIntent().getIntExtra("loadType", AT_ME_TYPE);

        init();
    }

    private void init() {
        // Order matters: initData sets the adapter on listView, which initViewsAndFliter assigns
        // first.
        initViewsAndFliter();
        initData();
    }

    private void initViewsAndFliter() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Starts with pull-down only; pull-up is switched on later, once a response shows that
        // more pages exist.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(R.color.transparent);

        switch (loadType) {
            case AT_ME_TYPE:
                titleBar.setTitle("@我的");
                break;
            case COMMENT_TYPE:
                titleBar.setTitle("评论");
                break;
            case TOPIC_AFFAIR_TYPE:
                titleBar.setTitle("次元助手");
                break;
        }
    }

    private void initData() {
        adapter = new ClassifyNotificationAdapter(this);
        listView.setAdapter(adapter);
        // Shows the refreshing state as soon as the screen opens.
        pullToRefreshListView.setRefreshing();
    }

    @Override protected void clearMemory() {

    }

    @Override protected void reLoadAfterMemory() {

    }

    private void refresh() {
        // Cursor "0" requests the first page.
        NotificationApi.getInstance().getNotifications("0", DEFAULE_DATA_SIZE, getGroupNameByLoadType(), refreshHandle);
    }

    private void loadMore() {
        // Continues from the cursor stored by the last successful response.
        NotificationApi.getInstance().getNotifications(notificationData.getNextCursor(), DEFAULE_DATA_SIZE, getGroupNameByLoadType(), loadMoreHandle);
    }

    private NotificationApi.NotificationDataListener refreshHandle = new NotificationApi.NotificationDataListener() {

        @Override public void onResponse(NotificationData response) {
            // Skips the callback when the views were never set up.
            if (null == pullToRefreshListView) return;

            if (null != response) {
                // Replaces the whole data set, so a refresh discards every page loaded before it.
                notificationData = response;
                checkIsEnoughDataAndchangeListViewMode();
            }
        }

        @Override public void onErrorResponse(ErrorData error) {
            if (null == pullToRefreshListView) return;

            // On error only the indicator stops; the list keeps what it already showed.
            pullToRefreshListView.onRefreshComplete();

            int errorCode = ErrorCodeTable.getErrorCode(error);

            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsStringByErrorCode(errorCode));
        }
    };

    private NotificationApi.NotificationDataListener loadMoreHandle = new NotificationApi.NotificationDataListener() {

        @Override public void onResponse(NotificationData response) {
            if (null == pullToRefreshListView) return;

            if (null != response) {
                // Merges the new page: the cursor is replaced with the newer one and the
                // notifications are appended to the existing list.
                notificationData.setNextCursor(response.getNextCursor());
                notificationData.addNotificationList(response.getNotificationList());
                checkIsEnoughDataAndchangeListViewMode();
            }
        }

        @Override public void onErrorResponse(ErrorData error) {
            if (null == pullToRefreshListView) return;

            pullToRefreshListView.onRefreshComplete();

            int errorCode = ErrorCodeTable.getErrorCode(error);

            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsStringByErrorCode(errorCode));
        }
    };

    private String getGroupNameByLoadType() {
        // Stays "" for a loadType outside the three known constants.
        String groupName = "";
        switch (loadType) {
            case AT_ME_TYPE:
                groupName = "mentions";
                break;
            case COMMENT_TYPE:
                groupName = "comments";
                break;
            case TOPIC_AFFAIR_TYPE:
                groupName = "topics";
                break;
        }
        return groupName;
    }

    private void checkIsEnoughDataAndchangeListViewMode() {

        // With no data or no cursor, only the indicator stops; the adapter is not updated.
        if (null == notificationData || null == notificationData.getNextCursor()) {
            pullToRefreshListView.onRefreshComplete();
            return;
        }

        // Cursor "0" means no further page, so the list goes back to pull-down only. Any other
        // cursor, such as "40", enables BOTH so a pull-up can call loadMore.
        if (notificationData.getNextCursor().equals("0")) {
            pullToRefreshListView.onRefreshComplete();
            setDataToAdapterAndNotifyDataChanged();
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        else {
            pullToRefreshListView.onRefreshComplete();
            setDataToAdapterAndNotifyDataChanged();
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void setDataToAdapterAndNotifyDataChanged() {
        // The empty view is updated from the same list that the adapter receives; null data clears
        // it through the else branch.
        if (null != notificationData) {
            adapter.setNotifications(notificationData.getNotificationList());
            //设置emptyview
            updateEmptyView(notificationData.getNotificationList(), pullToRefreshListView);
        }
        else {
            updateEmptyView(null, pullToRefreshListView);
        }
        adapter.notifyDataSetChanged();
    }

    @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }
}
