package com.melrerex.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.api.NotificationApi;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.data.NotificationData;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZNotification;
import com.melrerex.model.LZUnReadNotification;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RefreshLoadingGroupView;

import java.util.ArrayList;
import java.util.List;

public class CiyuanNotificationFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

	private PullToRefreshListView pullToRefreshListView;
	private 	NotificationAdapter notificationAdapter;
	private Context context;
	private NotificationData notificationData, tempNotificationData;
	
	private RefreshLoadingGroupView refreshLoadingGroupView;
	
	private View notificationView;
	private ListView notificationListView;	
	
	private List<LZNotification> lzNotifications = new ArrayList<LZNotification>();
	
	private int markUnreadLikeCount = 0;
	
	private CiyuanNotificationItemView.OnReplyListener onReplyListener;
	
	private LZUnReadNotification unReadNotification;
	
	private boolean isRefreshing = false;
	private boolean isGetUnreadComplete = false;
	
	private static final int  UNREAD_ITEM_TYPE = 0;
	private static final int  NORMAL_ITEM_TYPE = 1;
	private static final int  OFFICIALS_ITEM_TYPE = 2;
	private static final int  OFFICIALS_LIKE_TYPE = 3;//收到赞
	public CiyuanNotificationFragment(){}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		notificationView = inflater.inflate(R.layout.notification, null);
		init();
		return notificationView;
	}
	private void init(){
		initViews();
		setListviewData();
	}
	
	private void setListviewData()
	{
		refreshLoadingGroupView.start();
		notificationAdapter = new NotificationAdapter();
		notificationListView.setAdapter(notificationAdapter);
		pullToRefreshListView.setRefreshing();
	}
	
	private void refresh()
	{
		if (context!=null&&context instanceof LycheeActivity)
		{
			((LycheeActivity)context).refreshNotification(false,true,false);
		}else
		{
			Intent intent = new Intent();
			intent.setAction("refreshNotificationAction");
			intent.putExtra("refreshParam", new boolean[]{false,true,false});
			ErCiYuanApp.getInstance().sendBroadcast(intent);
		}
		isRefreshing = true;
		isGetUnreadComplete = false;
		NotificationApi.getInstance().getNotifications("0", NewsData.DEFAULT_PAGE_COUNT, refreshHandle);
		NotificationApi.getInstance().getUnReadNotification(unreadCountCallback);
	}
	
	private void loadMore()
	{
		NotificationApi.getInstance().getNotifications(notificationData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, loadMoreHandle);
	}
	
	private NotificationApi.NotificationDataListener refreshHandle = new NotificationApi.NotificationDataListener() {
		
		@Override
		public void onResponse(NotificationData notificationData) {
			if(pullToRefreshListView!=null){
				isRefreshing = false;
				tempNotificationData = notificationData;
				checkIsAllComplete();
			}
			
		}
		
		@Override
		public void onErrorResponse(ErrorData error) {
			if(pullToRefreshListView!=null){
				isRefreshing = false;
				pullToRefreshListView.onRefreshComplete();
				UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error.getErrors().get(0)));
			}
			
		}
	};
	
	private void checkIsAllComplete()
	{
		if (pullToRefreshListView != null)
		{
		if (!isRefreshing&&isGetUnreadComplete)
			{
			pullToRefreshListView.onRefreshComplete();
			pullToRefreshListView.setIgnoreSizeChange(true);
				if(tempNotificationData!=null)
				{
					notificationData = tempNotificationData;
					lzNotifications = tempNotificationData.getNotificationList();
					notificationAdapter.notifyDataSetChanged();
					changeListViewMode();
					
				}
			}
			refreshLoadingGroupView.stop();
		}
	}
	
	
	private NotificationApi.NotificationDataListener loadMoreHandle = new NotificationApi.NotificationDataListener() {

		@Override
		public void onResponse(NotificationData notificationData) {
			if(pullToRefreshListView!=null){
				pullToRefreshListView.onRefreshComplete();
				if (notificationData != null)
				{
					CiyuanNotificationFragment.this.notificationData.setNextCursor(notificationData.getNextCursor());
					CiyuanNotificationFragment.this.notificationData.addNotificationList(notificationData.getNotificationList());
					notificationAdapter.notifyDataSetChanged();
					changeListViewMode();
					
				}
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			if(pullToRefreshListView!=null){
				pullToRefreshListView.onRefreshComplete();
				UIHelper.ToastBadMessage(R.string.getinfo_fail);
			}
			
		}
	};
	
	
	private void changeListViewMode()
	{
		if (notificationData != null && notificationData.getNextCursor() != null)
		{
			if (notificationData.getNextCursor().equals("0"))
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			else
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
	private void initViews() 
	{
		refreshLoadingGroupView = (RefreshLoadingGroupView) notificationView.findViewById(R.id.refresing);
		pullToRefreshListView = (PullToRefreshListView) notificationView.findViewById(R.id.mygroup_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		notificationListView = pullToRefreshListView.getRefreshableView();
		notificationListView.setSelector(R.color.transparent);
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
			}
		});
		notificationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_FLING&&onReplyListener!=null) 
				{
					onReplyListener.onHideCommentBoxView();
				}
			}
		});
		
	}
	

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	public int getMarkUnreadLikeCount() {
		return markUnreadLikeCount;
	}

	public void setMarkUnreadLikeCount(int markUnreadLikeCount) {
		this.markUnreadLikeCount = markUnreadLikeCount;
		if (notificationAdapter != null) 
		{
			notificationAdapter.notifyDataSetChanged();
		}
	} 

	
	public void refreshData() 
	{
		if (!isRefreshing && pullToRefreshListView != null) 
		{
			pullToRefreshListView.setRefreshing();
		}
	}
	
	@Override
	public void clearMemory(boolean clearAll)
	{
		clear();
		
	}
	private void clear() 
	{
		clearViews();
		clearData();
	}
	
	private void clearViews() 
	{
		((ViewParent)notificationView.getRootView()).clearChildFocus(notificationListView);
		ListView lv = pullToRefreshListView.getRefreshableView();
		if (pullToRefreshListView != null) {
			pullToRefreshListView.releaseViews();
			pullToRefreshListView = null;
		}
		notificationListView = null;
		notificationView = null;
		notificationAdapter = null;
	}
	
	private void clearData() 
	{
		context = null;
	}

	
	public void scrollToTop() 
	{		
		if (lzNotifications!=null&&lzNotifications.size()>0) 
		{
			UIHelper.smoothScrollToTop(notificationListView);
		}
	}

	@Override
	public void releaseMemoryOnPause() {
		
	}

	@Override
	public void reloadMemoryOnResume() {
		
	}
	
	private NotificationApi.CallBack unreadCountCallback = new NotificationApi.CallBack() {
		
		@Override
		public void onResponse(LZUnReadNotification unReadNotification) {
			isGetUnreadComplete = true;
			refreshGetUnReadNotification = unReadNotification;
			checkIsAllComplete();
		}
		
		@Override
		public void onErrorResponse(ErrorData error) {
			isGetUnreadComplete = true;
			checkIsAllComplete();
		}
	};
	
	private LZUnReadNotification refreshGetUnReadNotification;

	public LZUnReadNotification getUnReadNotification() {
		return unReadNotification;
	}

	public void setUnReadNotification(LZUnReadNotification unReadNotification) {
		this.unReadNotification = unReadNotification;
	}

	public CiyuanNotificationItemView.OnReplyListener getOnReplyListener() {
		return onReplyListener;
	}

	public void setOnReplyListener(CiyuanNotificationItemView.OnReplyListener onReplyListener) {
		this.onReplyListener = onReplyListener;
	}
	
	
	private class NotificationAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() 
		{
			return lzNotifications!=null&&(lzNotifications.size()!=0||!isRefreshing)?lzNotifications.size()+2:0;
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
		public int getItemViewType(int position) 
		{
			return position==0?OFFICIALS_ITEM_TYPE:position==1?OFFICIALS_LIKE_TYPE:NORMAL_ITEM_TYPE;
		}
		
		@Override
		public int getViewTypeCount() 
		{
			return 4;
		}
		
		private View createItemView(int itemViewType)
		{
			View itemView;
			switch (itemViewType) 
			{
				case UNREAD_ITEM_TYPE:
					itemView = new UnreadItemView(context,readedCallback);
					break;
				case NORMAL_ITEM_TYPE:
					itemView = new CiyuanNotificationItemView(context);
					break;
				case OFFICIALS_ITEM_TYPE:	
					itemView = new CiyuanOfficialsNotificationItemView(context);
					break;
				case OFFICIALS_LIKE_TYPE:	
					itemView = new CiyuanOfficialsNotificationItemView(context);
					break;
				default:
					itemView = null;
					break;
			}
			return itemView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			int itemViewType = getItemViewType(position);
			View itemView;
			if (convertView == null) 
			{
				itemView = createItemView(itemViewType);
			}else {
				itemView = convertView;
			}
			
			if (markUnreadLikeCount>0) 
			{
			}
			switch (itemViewType) 
			{
				case UNREAD_ITEM_TYPE:
					((UnreadItemView)itemView).setUnReadLike(markUnreadLikeCount,unReadNotification);
					break;
				case NORMAL_ITEM_TYPE:
					((CiyuanNotificationItemView)itemView).setNeedDividerMarginLeft(true);
					((CiyuanNotificationItemView)itemView).setNotification(lzNotifications.get(position-2));
					((CiyuanNotificationItemView)itemView).setOnReplyListener(onReplyListener);
					break;
				case OFFICIALS_ITEM_TYPE:
					if (refreshGetUnReadNotification!=null) 
					{
						String content ="";
						LZUser publisher = null;
						long time = 0;
						if (refreshGetUnReadNotification.getLastOfficial()!=null) 
						{
							content =refreshGetUnReadNotification.getLastOfficial().getMessage();
							publisher =refreshGetUnReadNotification.getLastOfficial().getFrom();
							time  = refreshGetUnReadNotification.getLastOfficial().getTime();
						}
						((CiyuanOfficialsNotificationItemView)itemView).setOfficialsNotification(CiyuanOfficialsNotificationItemView.OFFICIALS_TYPE, content, refreshGetUnReadNotification.getOfficials(), publisher,time,readNotificationCallback);
					}else
					{
						((CiyuanOfficialsNotificationItemView)itemView).setOfficialsNotification(CiyuanOfficialsNotificationItemView.OFFICIALS_TYPE, "", "0", null,0, readNotificationCallback);
					}
					break;
				case OFFICIALS_LIKE_TYPE:
					if (refreshGetUnReadNotification!=null) 
					{
						String content = "";
						if (refreshGetUnReadNotification.getLastLiker()!=null) 
						{
							content =refreshGetUnReadNotification.getLastLiker().getNickName()+"赞了你";
						}
						((CiyuanOfficialsNotificationItemView)itemView).setOfficialsNotification(CiyuanOfficialsNotificationItemView.LIKE_TYPE, content, refreshGetUnReadNotification.getLikes(),null,0,readNotificationCallback);
					}else
					{
						((CiyuanOfficialsNotificationItemView)itemView).setOfficialsNotification(CiyuanOfficialsNotificationItemView.LIKE_TYPE, "", "0",null,0,readNotificationCallback);
					}
					break;
				default:
					break;
			}
			return itemView;
		}
	}
	

	private CiyuanOfficialsNotificationItemView.ReadNotificationCallback readNotificationCallback = new CiyuanOfficialsNotificationItemView.ReadNotificationCallback() {
		@Override
		public void onReadOfficials() 
		{
			if (refreshGetUnReadNotification!=null) 
			{
				refreshGetUnReadNotification.setOfficials("0");
			}
			if (context!=null&&context instanceof LycheeActivity) 
			{
				((LycheeActivity)context).refreshNotification(false,false,true);
			}else
			{
				Intent intent = new Intent();
				intent.setAction("refreshNotificationAction");
				intent.putExtra("refreshParam", new boolean[]{false,false,true});
				ErCiYuanApp.getInstance().sendBroadcast(intent);
			}
			if (notificationAdapter!=null) 
			{
				notificationAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onReadLike() {
			if (refreshGetUnReadNotification!=null) 
			{
				refreshGetUnReadNotification.setLikes("0");
			}
			if (context!=null&&context instanceof LycheeActivity) 
			{
				((LycheeActivity)context).refreshNotification(true,false,false);
			}else
			{
				Intent intent = new Intent();
				intent.setAction("refreshNotificationAction");
				intent.putExtra("refreshParam", new boolean[]{true,false,false});
				ErCiYuanApp.getInstance().sendBroadcast(intent);
			}
			if (notificationAdapter!=null) 
			{
				notificationAdapter.notifyDataSetChanged();
			}
		}
	};
	
	

	private UnreadItemView.ReadedCallback readedCallback = new UnreadItemView.ReadedCallback() {

		@Override
		public void onRead() {
			markUnreadLikeCount = 0;
			if (notificationAdapter!=null) 
			{
				notificationAdapter.notifyDataSetChanged();
			}
			if (context!=null&&context instanceof LycheeActivity) 
			{
				((LycheeActivity)context).refreshNotification(true,false,false);
			}else
			{
				Intent intent = new Intent();
				intent.setAction("refreshNotificationAction");
				intent.putExtra("refreshParam", new boolean[]{true,false,false});
				ErCiYuanApp.getInstance().sendBroadcast(intent);
			}
		}
	};
	
	
}
