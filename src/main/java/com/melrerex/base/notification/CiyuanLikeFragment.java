/*
 * Shows like notifications in a pull-to-refresh list and pages through them by cursor. Creating
 * the view finds the list, attaches the adapter and starts a first-page request through
 * NotificationManager. Pull-down calls refresh, which asks again from cursor "0". Pull-up calls
 * loadMore, which continues from the stored next cursor. Both responses arrive on the two callback
 * fields, which update lzLikeNotificationData and lzLikeNotifications, redraw the list and choose
 * which pull directions are allowed. The list can also be scrolled to the top, and clear() drops
 * the views, the context and both callbacks.
 */
package com.melrerex.base.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.LZLikeNotification;
import com.melrerex.model.LZLikeNotificationData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class CiyuanLikeFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private View supportView;
	private ListView supportListView;
	private SupportAdpter supportAdpter;
	private PullToRefreshListView pullToRefreshListView;
	private LZLikeNotificationData lzLikeNotificationData;
	/**
	 * The list the adapter reads; a successful refresh replaces it with the list from the
	 * response.
	 */
	private List<LZLikeNotification> lzLikeNotifications = new ArrayList<LZLikeNotification>();
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		supportView = inflater.inflate(R.layout.support, null);
		init();
		return supportView;
	}

	/**
	 * The order matters: initViews finds the list view that setListviewData attaches the adapter
	 * to, and the adapter must exist before initData sends the request, because refreshHandle
	 * calls supportAdpter.notifyDataSetChanged.
	 */
	private void init() {
		initViews();
		setListviewData();
		initData();
	}

	private void initViews() {
		pullToRefreshListView = (PullToRefreshListView) supportView
				.findViewById(R.id.mygroup_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		supportListView = pullToRefreshListView.getRefreshableView();
		supportListView.setSelector(R.color.transparent);
	}

	private void setListviewData() {
		supportAdpter = new SupportAdpter();
		supportListView.setAdapter(supportAdpter);
		pullToRefreshListView.setRefreshing();
	}

	private void initData() {
		refresh();
	}

	/**
	 * Always starts from the first page (cursor "0") with DEFAULT_PAGE_COUNT items; refreshHandle
	 * then replaces the stored data instead of appending to it.
	 */
	private void refresh() {
		NotificationManager.getInstance().getLikeNotifications("0",
				LZLikeNotificationData.DEFAULT_PAGE_COUNT, refreshHandle);
	}

	/**
	 * Reads the cursor from lzLikeNotificationData, which only a refresh response sets; pull-up is
	 * reachable only after that, since the list starts in PULL_FROM_START and becomes BOTH only in
	 * changeListViewMode.
	 */
	private void loadMore() {
		NotificationManager.getInstance().getLikeNotifications(
				lzLikeNotificationData.getNextCursor(),
				LZLikeNotificationData.DEFAULT_PAGE_COUNT, loadMoreHandle);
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
	 * Scrolls to the first row, but only when at least one notification is loaded.
	 */
	public void onRollToTop(){
		if (null != lzLikeNotifications && lzLikeNotifications.size() > 0) {
			supportListView.setSelection(0);
		}
	};

	/**
	 * Builds each row as a CiyuanNotificationItemView, reusing a recycled view when the list
	 * passes one in, and rebinds it to the notification at that position; getItem and getItemId
	 * are not used to identify rows.
	 */
	class SupportAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return lzLikeNotifications.size();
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
				convertView = new CiyuanNotificationItemView(context);
			}
			((CiyuanNotificationItemView) convertView)
					.setLikeNotification(lzLikeNotifications.get(position));
			return convertView;
		}

	}

	/**
	 * Allows pull-up only while more pages remain: a next cursor of "0" leaves pull-down only, and
	 * any other value such as "25" enables both directions.
	 */
	private void changeListViewMode() {
		// a next cursor of "0" means there are no more pages
		if (lzLikeNotificationData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
	
	/**
	 * Handles first-page results: the indicator is stopped on every response, but the data, the
	 * list and the pull mode change only when the response is not null.
	 */
	private NotificationManager.GetLikeNotificationsCallback refreshHandle = new NotificationManager.GetLikeNotificationsCallback() {

        @Override
        public void onResponse(LZLikeNotificationData responseData) {
            // clear() sets this view to null, so a response that arrives after clearing returns
            // without touching released views.
            if (pullToRefreshListView == null) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            if (null != responseData) {
                lzLikeNotificationData = responseData;
                lzLikeNotifications = responseData.getLikeNotifications();
                supportAdpter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData responseError) {
            if (pullToRefreshListView == null) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(R.string.getinfo_fail);
        }
    };

    /**
     * Handles further pages: the stored data object is kept, and only its cursor is updated and
     * the new notifications are appended to it.
     */
    private NotificationManager.GetLikeNotificationsCallback loadMoreHandle = new NotificationManager.GetLikeNotificationsCallback() {

        @Override
        public void onResponse(LZLikeNotificationData responseData) {
            if (pullToRefreshListView == null) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            if (null != responseData) {
                lzLikeNotificationData.setNextCursor(responseData.getNextCursor());
                lzLikeNotificationData.addNotificationList(responseData.getLikeNotifications());
                supportAdpter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData responseError) {
            if (pullToRefreshListView == null) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(R.string.getinfo_fail);
        }
    };
    
    /**
     * Views are released first, then the context and both callback references, so late responses
     * find pullToRefreshListView null and stop early.
     */
    public void clear() {
        clearViews();
        clearData();
    }

    private void clearViews() {
        ((ViewParent) supportView.getRootView()).clearChildFocus(supportListView);

        ListView listView = pullToRefreshListView.getRefreshableView();

        if (pullToRefreshListView != null) {
            pullToRefreshListView.releaseViews();
            pullToRefreshListView = null;
        }
        supportListView = null;
        supportView = null;
        supportAdpter = null;
    }

    private void clearData() {
        context = null;
        refreshHandle = null;
        loadMoreHandle = null;
    }

    /**
     * This hook and the next two are left empty; memory here is released only through clear().
     */
    @Override
    public void clearMemory(boolean flag) {

    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

}
