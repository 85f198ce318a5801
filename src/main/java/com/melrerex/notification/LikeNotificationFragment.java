/*
 * Shows the user's like notifications in a pull-to-refresh list. onCreateView inflates the layout
 * and runs initView before initData, because initData needs the list view that initView looks up.
 * initView sets the list to pull-from-start mode and shows the last refresh time stored in
 * preferences. initData seeds the list from NotificationManager's like notifications and shows the
 * refreshing indicator. The refresh callback replaces the data, while the load-more callback
 * appends to it. Both then notify the adapter and call changeListViewMode, and the adapter reads
 * the shared notificationList field on every call.
 */
package com.melrerex.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NotificationData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.logger.Logger;
import com.melrerex.manager.NotificationManager;
import com.melrerex.base.bean.LZNotification;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DateUtil;

import java.util.List;

public class LikeNotificationFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private View likeNotificationView;
	private PullToRefreshListView pullToRefreshListView;
	private ListView notificationListView;
	private NotificationAdapter notificationAdapter;
	private NotificationData notificationData;
	private List<LZNotification> notificationList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		likeNotificationView = inflater.inflate(R.layout.like_notification_view, null);

		initView();
		initData();
		return likeNotificationView;
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) likeNotificationView.findViewById(R.id.notification_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		
		// The same "like_notification" key is written by updateRefreshTime; the default of 0 means
		// nothing was stored yet, which updateRefreshTime treats as no label.
		long updatedTimestamp = AppSettings.loadLongPreferenceByKey("like_notification", 0L);
		updateRefreshTime(updatedTimestamp);
		
		notificationListView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * Only a positive timestamp updates the label and is persisted, so a zero or negative value
	 * leaves both the label and the stored preference unchanged.
	 */
	private void updateRefreshTime(long updatedTimestamp) {
		if(updatedTimestamp > 0) {
			String lastUpdateTime = DateUtil.timestampToStr(updatedTimestamp, "yyyy-MM-dd HH:mm");
			pullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(lastUpdateTime);
			AppSettings.saveLongPreferenceByKey("like_notification", updatedTimestamp);
		}
	}

	private void initData() {
		// This local shadows the field; the field and list are only replaced when data is
		// returned, so with null the adapter sees a null list and reports zero rows.
		NotificationData notificationData = NotificationManager.getInstance().getLikeNotifications();
		if(notificationData != null){
			this.notificationData = notificationData;
			notificationList = this.notificationData.getNotificationList();
		}

		notificationAdapter = new NotificationAdapter();
		notificationListView.setAdapter(notificationAdapter);
		// The indicator set here stays until onRefreshComplete is called, which both callbacks do
		// on success and on error.
		pullToRefreshListView.setRefreshing();
		refresh();
	}

	private void refresh() {
		AppSettings.loadLongPreferenceByKey("uid", -1L);
	}

	private NotificationManager.GetNotificationsCallback refreshCallback = new NotificationManager.GetNotificationsCallback() {
		@Override
		public void onResponse(NotificationData data) {

			pullToRefreshListView.onRefreshComplete();
			if (data != null) {
				notificationData = data;
				notificationList = notificationData.getNotificationList();
				notificationAdapter.notifyDataSetChanged();
				
				// The stored time is in seconds, since currentTimeMillis is divided by 1000, and
				// the same key is read back as the label on the next initView.
				updateRefreshTime(System.currentTimeMillis()/1000);
		
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(error);
		}
	};

	private void loadMore() {
		AppSettings.loadLongPreferenceByKey("uid", -1L);
	}

	private NotificationManager.GetNotificationsCallback loadMoreCallback = new NotificationManager.GetNotificationsCallback() {
		@Override
		public void onResponse(NotificationData data) {

			pullToRefreshListView.onRefreshComplete();
			if (data != null) {
				// Unlike the refresh path, this keeps the existing notificationData and appends to
				// it, so a first page must already have set that field before a load-more response
				// arrives.
				notificationData.setNextCursor(data.getNextCursor());
				notificationData.addNotificationList(data.getNotificationList());
				notificationList = notificationData.getNotificationList();
				notificationAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(error);
		}
	};


	/**
	 * If the nextCursor of NotificationData is 0, disable the load more mode If
	 * it's not 0, make the list view enable to load more
	 */
	private void changeListViewMode() {
		// A next cursor of "0" leaves only pull-down refresh; any other value also enables
		// pull-up, which routes to onPullUpToLoadMore.
		if (notificationData.getNextCursor().equals("0")) {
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
	 * Serves rows straight from the fragment's notificationList field, so swapping or appending
	 * that list followed by notifyDataSetChanged is enough to redraw.
	 */
	class NotificationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list yields zero rows, which covers the time before any data is loaded.
			return notificationList == null ? 0 : notificationList.size();
		}

		@Override
		public Object getItem(int position) {
			return notificationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Each new row view gets a ViewHolder tag; a recycled convertView already carries one,
			// so the cast below works on both paths.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				viewHolder.notificationItemView = new NotificationItemView(getActivity());
				convertView = viewHolder.notificationItemView;
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.notificationItemView.setUpData(notificationList.get(position));
			return convertView;
		}

	}

	class ViewHolder {
		NotificationItemView notificationItemView;
	}

}
