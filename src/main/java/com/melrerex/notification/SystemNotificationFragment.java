/*
 * Shows system notifications in a pull-to-refresh list. Any cached page is shown first, and a
 * refresh from the server starts at once. A refresh fetches the first page and replaces
 * notificationData. Loading more appends the next page to that same object. After each response
 * changeListViewMode turns pull-up on or off based on the next cursor. The adapter reads
 * notificationList directly, so each response reassigns it and then notifies the adapter.
 */
package com.melrerex.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.bean.LZNotification;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NotificationData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.logger.Logger;
import com.melrerex.manager.NotificationManager;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * Tab 0 of NotificationFragment: the pull-to-refresh list of system notifications, shown from the
 * cache at once and then loaded from the server, page by page.
 */
public class SystemNotificationFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Both a refresh and a load-more ask for 20 notifications per request.
	 */
	private static final int PAGE_SIZE = 20;

	private PullToRefreshListView pullToRefreshListView;
	private ListView notificationListView;
	private NotificationData notificationData;
	private List<LZNotification> notificationList;
	private final NotificationAdapter notificationAdapter = new NotificationAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.like_notification_view, null);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.notification_listview);
		// Pull-up stays off until a response shows that another page exists.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		notificationListView = pullToRefreshListView.getRefreshableView();

		// The cached page is shown before the server answers; if there is none, the list stays
		// empty until refresh returns.
		NotificationData cached = NotificationManager.getInstance().getSystemNotifications();
		if (cached != null) {
			notificationData = cached;
			notificationList = cached.getNotificationList();
		}
		notificationListView.setAdapter(notificationAdapter);
		// Shows the spinner for the request started on the next line; the callbacks end it with
		// onRefreshComplete.
		pullToRefreshListView.setRefreshing();
		refresh();
		return view;
	}

	private void refresh() {
		// The cursor "0" asks for the first page.
		NotificationManager.getInstance().getSystemNotifications("0", PAGE_SIZE, refreshCallback);
	}

	private void loadMore() {
		// With no page loaded yet, there is no cursor to continue from, so a pull-up falls back to
		// a full refresh.
		if (notificationData == null) {
			refresh();
			return;
		}
		NotificationManager.getInstance().getSystemNotifications(notificationData.getNextCursor(), PAGE_SIZE, loadMoreCallback);
	}

	private final NotificationManager.GetNotificationsCallback refreshCallback = new NotificationManager.GetNotificationsCallback() {
		@Override
		public void onResponse(NotificationData data) {
			// Ignores a response that arrives when no view has been built.
			if (pullToRefreshListView == null) return;
			pullToRefreshListView.onRefreshComplete();
			if (data != null) {
				// A refresh replaces everything, so earlier pages are dropped; the list becomes
				// the server's first page.
				notificationData = data;
				notificationList = data.getNotificationList();
				notificationAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			if (pullToRefreshListView == null) return;
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(error);
		}
	};

	private final NotificationManager.GetNotificationsCallback loadMoreCallback = new NotificationManager.GetNotificationsCallback() {
		@Override
		public void onResponse(NotificationData data) {
			if (pullToRefreshListView == null) return;
			pullToRefreshListView.onRefreshComplete();
			if (data != null) {
				// Keeps the existing data object, moves its cursor forward and appends the new
				// notifications; the cursor must be updated so the next pull-up asks for the
				// following page.
				notificationData.setNextCursor(data.getNextCursor());
				notificationData.addNotificationList(data.getNotificationList());
				notificationList = notificationData.getNotificationList();
				notificationAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			if (pullToRefreshListView == null) return;
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(error);
		}
	};

	/** A next cursor of "0" means no further page. */
	private void changeListViewMode() {
		// A null cursor or "0" turns pull-up off; any other value, such as "35", allows both
		// directions.
		if (notificationData.getNextCursor() == null || notificationData.getNextCursor().equals("0")) {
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

	private class NotificationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list gives zero rows, which is what shows before the cache or the server
			// supplies data.
			return notificationList == null ? 0 : notificationList.size();
		}

		@Override
		public Object getItem(int position) {
			return notificationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when it is a NotificationItemView and otherwise builds a new
			// one; either way setUpData fills it for this position.
			NotificationItemView itemView = convertView instanceof NotificationItemView
					? (NotificationItemView) convertView : new NotificationItemView(getActivity());
			itemView.setUpData(notificationList.get(position));
			return itemView;
		}
	}
}
