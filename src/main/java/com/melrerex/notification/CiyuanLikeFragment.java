/*
 * Lists like notifications in a pull-to-refresh list that is paged by a server cursor. A refresh
 * asks for the first page with cursor "0" and replaces the stored page data and item list. A
 * load-more request sends the stored next cursor and appends through the stored page object. After
 * each response, changeListViewMode allows pulling up only while more pages remain. clear() must
 * be the last call, since it drops the views, the context and both callbacks.
 */
package com.melrerex.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.api.NotificationApi;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZLikeNotification;
import com.melrerex.model.LZLikeNotificationData;
import com.melrerex.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class CiyuanLikeFragment extends BaseFragment implements OnRefreshListener2<ListView>{
	private View supportView;
	private PullToRefreshListView pullToRefreshListView;
	private ListView supportListView;
	private SupportAdpter supportAdpter;
	private LZLikeNotificationData lzLikeNotificationData;
	/**
	 * Items the adapter counts and binds; each refresh replaces them with the list from the new
	 * page data.
	 */
	private List<LZLikeNotification> lzLikeNotifications = new ArrayList<LZLikeNotification>();
	private Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		context = getActivity();
		supportView = inflater.inflate(R.layout.support, null);
		init();
		return supportView;
	}
	
	private void init() {
		initViews();
		setListviewData();
		initData();
	}
	
	private void initViews() {
		pullToRefreshListView = (PullToRefreshListView) supportView.findViewById(R.id.mygroup_listview);
		// Starts with pull-down only, so load-more can't run before a refresh has stored page data
		// with a next cursor.
		pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		supportListView = pullToRefreshListView.getRefreshableView();
		supportListView.setSelector(R.color.transparent);
	}
	
	/**
	 * Attaches the adapter and puts the list into its refreshing state; initData, which runs next,
	 * sends the first request.
	 */
	private void setListviewData() {
		supportAdpter = new SupportAdpter();
		supportListView.setAdapter(supportAdpter);
		pullToRefreshListView.setRefreshing();
	}
	
	private void initData() {
		refresh();
	}
	
	private void refresh() {
		NotificationApi.getInstance().getLikeNotifications("0", LZLikeNotificationData.DEFAULT_PAGE_COUNT, refreshHandle);
	}
	
	private void loadMore() {
		// Reads the cursor from the page data stored by the last successful refresh. The pull-up
		// mode that triggers this is enabled only after such a refresh.
		NotificationApi.getInstance().getLikeNotifications(lzLikeNotificationData.getNextCursor(), LZLikeNotificationData.DEFAULT_PAGE_COUNT, loadMoreHandle);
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
	 * Scrolls back to the first row, and does nothing while the list is empty.
	 */
	public void onRollToTop(){
		if (lzLikeNotifications != null && lzLikeNotifications.size() > 0) {
			supportListView.setSelection(0);
		}
	}
	
	private NotificationApi.LikeCallback refreshHandle =new NotificationApi.LikeCallback() {
		
		@Override
		public void onResponse(LZLikeNotificationData lzLikeNotificationData) {
			// Responses that arrive after clear() find the list nulled and are dropped. The
			// indicator is stopped before the payload is checked, so it also stops on a null
			// response.
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				if (lzLikeNotificationData != null) {
					CiyuanLikeFragment.this.lzLikeNotificationData = lzLikeNotificationData;
					lzLikeNotifications = lzLikeNotificationData.getLikeNotifications();
					supportAdpter.notifyDataSetChanged();
					changeListViewMode();
				}
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				UIHelper.ToastBadMessage(R.string.getinfo_fail);
			}
		}
	};
	
	private NotificationApi.LikeCallback loadMoreHandle =new NotificationApi.LikeCallback() {
		
		@Override
		public void onResponse(LZLikeNotificationData lzLikeNotificationData) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				if (lzLikeNotificationData != null) {
					// The new cursor overwrites the stored one, and the new items are appended to
					// the stored page data instead of replacing it.
					CiyuanLikeFragment.this.lzLikeNotificationData.setNextCursor(lzLikeNotificationData.getNextCursor());
					CiyuanLikeFragment.this.lzLikeNotificationData.addNotificationList(lzLikeNotificationData.getLikeNotifications());
					supportAdpter.notifyDataSetChanged();
					changeListViewMode();
				}
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				UIHelper.ToastBadMessage(R.string.getinfo_fail);
			}
		}
	};
	
	private void changeListViewMode(){
		// A next cursor of "0" marks the last page. A response with cursor "0" leaves only
		// pull-down, while any other cursor turns on pull-up as well. The cursor must not be null.
		if (lzLikeNotificationData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		}else {
			pullToRefreshListView.setMode(Mode.BOTH);
		}
	}
	
	private class SupportAdpter extends BaseAdapter {
		@Override
		public int getCount() {
			return lzLikeNotifications.size();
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
		 * Reuses a recycled row when the list supplies one, and binds the item at position into
		 * it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new CiyuanNotificationItemView(context);
			}
			((CiyuanNotificationItemView) convertView).setLikeNotification(lzLikeNotifications.get(position));
			return convertView;
		}

	}

	@Override
	public void clearMemory(boolean isOnlySmall) {
	
	}

	@Override
	public void releaseMemoryOnPause() {
	
	}

	@Override
	public void reloadMemoryOnResume() {
		
	}
	
	public void clear(){
		clearViews();
		clearData();
	}
	
	/**
	 * Clears the focus the list holds in the window, releases the pull-to-refresh views and nulls
	 * each view reference. clearData then nulls the context and both callbacks.
	 */
	private void clearViews(){
		((ViewParent)supportView.getRootView()).clearChildFocus(supportListView);
		ListView lv = pullToRefreshListView.getRefreshableView();
		if (pullToRefreshListView != null) {
			pullToRefreshListView.releaseViews();
			pullToRefreshListView = null;
		}
		supportListView = null;
		supportView = null;
		supportAdpter = null;
	}
	
	private void clearData(){
		context = null;
		refreshHandle = null;
		loadMoreHandle = null;
	}
	
}
