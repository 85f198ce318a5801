/*
 * Loads official notifications page by page through NotificationApi and binds them with
 * OfficialAdapter. A refresh sends cursor "0" and replaces the stored page data and the officials
 * list. Load-more sends the stored next cursor and appends to the stored page data.
 * changeListViewMode enables pull-up only while the next cursor is not "0", so load-more runs only
 * after a refresh has stored page data.
 */
package com.melrerex.notification;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.base.api.NotificationApi;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZOfficial;
import com.melrerex.base.bean.LZOfficialNotificationData;
import com.melrerex.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Official notifications with pull-down refresh and cursor paging. An empty first page shows a
 * no-content view above the list, which stays so that it can be pulled to refresh.
 */
public class CiyuanListOfficialActivity extends BaseActivity implements OnRefreshListener2<ListView>{
	private LZOfficialNotificationData officialNotificationData;
	private OfficialAdapter officialAdapter;
	private PullToRefreshListView pullToRefreshListView;
	private ListView officiaListView;
	/**
	 * The list the adapter reads. getCount and the refresh handler both allow it to be null.
	 */
	private List<LZOfficial> officials = new ArrayList<LZOfficial>();
	private LinearLayout noContentLinearLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.official_notification_view);
		init();
	}

	private void init() {
		initViews();
		initData();
	}
	
	private void initViews() {
		noContentLinearLayout = (LinearLayout) findViewById(R.id.ll_no_content);
		setTitle("官方通知");
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.official_listview);
		pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		officiaListView = pullToRefreshListView.getRefreshableView();
		officiaListView.setSelector(R.color.transparent);
	}
	
	/**
	 * Only marks the list as refreshing; this method sends no request itself.
	 */
	private void initData() {
		officialAdapter = new OfficialAdapter();
		officiaListView.setAdapter(officialAdapter);
		pullToRefreshListView.setRefreshing();
	}
	
	private void refresh() {
		NotificationApi.getInstance().getOfficialNotifications("0", refreshHandle);
	}
	
	/**
	 * Uses the cursor stored by the last refresh, as updated by each load-more since then.
	 */
	private void loadMore() {
		NotificationApi.getInstance().getOfficialNotifications(officialNotificationData.getNextCursor(), loadMoreHandle);
	}
	
	/**
	 * A response with next cursor "0" leaves pull-down only, while a cursor such as "25" adds
	 * pull-up. The cursor must not be null.
	 */
	private void changeListViewMode(){
		if (officialNotificationData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		}else {
			pullToRefreshListView.setMode(Mode.BOTH);
		}
	}
	
	@Override
	protected void clearMemory() {
		
	}

	@Override
	protected void reLoadAfterMemory() {
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}
	
	private NotificationApi.OfficialCallback refreshHandle =new NotificationApi.OfficialCallback() {
		
		@Override
		public void onResponse(LZOfficialNotificationData lzOfficialNotificationData) {
			// The indicator stops before the payload is checked, so a null response still ends the
			// refreshing state.
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				if (lzOfficialNotificationData != null) {
					officialNotificationData = lzOfficialNotificationData;
					officials = lzOfficialNotificationData.getNotifications();
					officialAdapter.notifyDataSetChanged();
					changeListViewMode();
					// Visibility is decided after the adapter is notified. Both branches set it
					// again, so a later non-empty refresh hides the no-content view.
					if (officials == null || officials.size() == 0 ) {
						noContentLinearLayout.setVisibility(View.VISIBLE);
						pullToRefreshListView.setVisibility(View.VISIBLE);
					}else {
						noContentLinearLayout.setVisibility(View.GONE);
						pullToRefreshListView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				// Shows the message for the first error only; errorData must carry at least one
				// error.
				LZError lzError = errorData.getErrors().get(0);
				UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(lzError));
			}
		}
	};
	
	private NotificationApi.OfficialCallback loadMoreHandle =new NotificationApi.OfficialCallback() {
		
		@Override
		public void onResponse(LZOfficialNotificationData lzOfficialNotificationData) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				// Both page objects must exist. The stored one receives the new cursor and the
				// appended items, and a null response leaves the stored data unchanged.
				if (officialNotificationData != null && lzOfficialNotificationData != null) {
					officialNotificationData.setNextCursor(lzOfficialNotificationData.getNextCursor());
					officialNotificationData.addNotificationList(lzOfficialNotificationData.getNotifications());
					officialAdapter.notifyDataSetChanged();
					changeListViewMode();
				}
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				LZError lzError = errorData.getErrors().get(0);
				UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(lzError));
			}
		}
	};
	
	private class OfficialAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null officials list counts as zero rows instead of failing.
			return officials == null ? 0 :officials.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses a recycled row when one is given, and binds the official at position into it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new CiyuanOfficialNotificationListItemView(CiyuanListOfficialActivity.this);
			}
			((CiyuanOfficialNotificationListItemView) convertView).setOfficialNotification(officials.get(position));
			return convertView;
		}

	}
}
