/*
 * Shows official notifications in a pull-to-refresh list, with an empty-state layout beside it.
 * Setup finds the views, attaches the adapter and puts the list into its refreshing state.
 * Pull-down calls refresh, which asks NotificationManager for the page at cursor "0". Pull-up
 * calls loadMore, which continues from the stored cursor. Each response updates
 * officialNotificationData and officials, redraws the list and switches the pull mode by the next
 * cursor. Errors are shown as a toast built from the first returned error.
 */
package com.melrerex.base.notification;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZOfficial;
import com.melrerex.base.bean.LZOfficialNotificationData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class CiyuanListOfficialActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView pullToRefreshListView;
	private ListView officiaListView;
	/**
	 * The list the adapter reads; a refresh response replaces it, and it may become null if the
	 * response carries no list.
	 */
	private List<LZOfficial> officials = new ArrayList<LZOfficial>();
	private OfficialAdapter officialAdapter;
	private LZOfficialNotificationData officialNotificationData;
	private LinearLayout noContentLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.official_notification_view);
		init();
	}

	/**
	 * initViews must run first, because initData attaches the adapter to officiaListView, which
	 * initViews finds.
	 */
	private void init() {
		initViews();
		initData();
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	private void initViews() {
        noContentLinearLayout = (LinearLayout) findViewById(R.id.ll_no_content);
		setTitle("官方通知");
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.official_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		officiaListView = pullToRefreshListView.getRefreshableView();
		officiaListView.setSelector(R.color.transparent);
	}

	private void initData() {
		officialAdapter = new OfficialAdapter();
		officiaListView.setAdapter(officialAdapter);
		// This only shows the refreshing state; within this class, refresh() itself is reached
		// only through onPullDownToRefresh.
		pullToRefreshListView.setRefreshing();
	}

	class OfficialAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A refresh can store a null list, so the count falls back to 0 rather than failing.
			if (officials == null) {
				return 0;
			}
			return officials.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new CiyuanOfficialNotificationListItemView(
						CiyuanListOfficialActivity.this);
			}
			((CiyuanOfficialNotificationListItemView) convertView)
					.setOfficialNotification(officials.get(position));
			return convertView;
		}

	}

	private void refresh() {
		NotificationManager.getInstance().getOfficialNotification("0",
				refreshHandle);
	}

	private void loadMore() {
		// Reads the cursor from officialNotificationData; pull-up is enabled only by
		// changeListViewMode after a refresh response has stored that object.
		NotificationManager.getInstance().getOfficialNotification(
				officialNotificationData.getNextCursor(), loadMoreHandle);
	}

	/**
	 * A next cursor of "0" leaves only pull-down; any other value such as "12" also enables
	 * pull-up.
	 */
	private void changeListViewMode() {
		// a next cursor of "0" means there are no more pages
		if (officialNotificationData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	/**
	 * Handles first-page results by replacing both the stored data and the adapter's list; a null
	 * response only stops the refresh indicator.
	 */
	private NotificationManager.GetOfficialNotificationCallback refreshHandle = new NotificationManager.GetOfficialNotificationCallback() {

		@Override
		public void onResponse(LZOfficialNotificationData responseData) {
            if (pullToRefreshListView == null) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
			if (null != responseData) {
				officialNotificationData = responseData;
				officials = responseData.getNotifications();
				officialAdapter.notifyDataSetChanged();
				changeListViewMode();
                // Shows the empty-state layout when the list is null or has no items and hides it
                // otherwise, while the list view stays visible in both cases.
                if (officials != null && officials.size() != 0) {
                    noContentLinearLayout.setVisibility(View.GONE);
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                } else {
                    noContentLinearLayout.setVisibility(View.VISIBLE);
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                }
			}
		}

		@Override
		public void onErrorResponse(ErrorData responseError) {
            if (pullToRefreshListView == null) {
                return;
            }
			pullToRefreshListView.onRefreshComplete();
			// Takes the first entry of the error list, casts it to LZError and lets ErrorCodeTable
			// turn it into the toast text.
			UIHelper.ToastBadMessage(ErrorCodeTable
					.getTipsString((LZError) responseError.getErrors().get(0)));
		}
	};

	private NotificationManager.GetOfficialNotificationCallback loadMoreHandle = new NotificationManager.GetOfficialNotificationCallback() {

		@Override
		public void onResponse(LZOfficialNotificationData responseData) {
            if (pullToRefreshListView == null) {
                return;
            }
			pullToRefreshListView.onRefreshComplete();
			// Appends only when both a stored page and a response exist; the new cursor and items
			// are merged into the stored data object.
			if (null != officialNotificationData && null != responseData) {
				officialNotificationData.setNextCursor(responseData
						.getNextCursor());
				officialNotificationData.addNotificationList(responseData
						.getNotifications());
				officialAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData responseError) {
            if (pullToRefreshListView == null) {
                return;
            }
			pullToRefreshListView.onRefreshComplete();
			UIHelper.ToastBadMessage(ErrorCodeTable
					.getTipsString((LZError) responseError.getErrors().get(0)));
		}
	};

}
