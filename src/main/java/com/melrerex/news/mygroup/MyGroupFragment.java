/*
 * Shows a feed of user activities grouped into rows, with pull-down refresh and pull-up paging. It
 * loads either the current user's feed or the feed of the user given by the "userId" argument,
 * depending on the "type" argument. A refresh rebuilds groupActivities from the first page.
 * Load-more groups only the new page and appends those groups. The cursor kept in activityData
 * decides whether paging stays enabled. GroupActivityAdapter reads groupActivities directly.
 * MyGroupActivity calls release() before it removes this fragment.
 */
package com.melrerex.news.mygroup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZActivity;
import com.melrerex.model.LZActivityData;
import com.melrerex.model.LZGroupActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.UnderLinePullToRefreshListView;
import com.melrerex.util.UIHelper;
import com.melrerex.view.TitleBarView;
import com.melrerex.view.Recyclable;

import java.util.ArrayList;
import java.util.List;

public class MyGroupFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        TitleBarView.OnTitleBarItemClickListener
{
	private View rootView;

	private Context context;

	private TitleBarView titleBar;

	private UnderLinePullToRefreshListView refreshListView;
	private ListView listView;

	private GroupActivityAdapter adapter;

	/**
	 * Activity list from the last refresh; scrollToTop checks it rather than the grouped rows.
	 */
	private List<LZActivity> activities = new ArrayList<LZActivity>();

	/**
	 * Backing list of the adapter; each entry holds all activities of one (type, user id) pair.
	 */
	private List<LZGroupActivity> groupActivities = new ArrayList<LZGroupActivity>();

	/**
	 * Scratch list reused for each load-more page before it is appended to groupActivities.
	 */
	private List<LZGroupActivity> newGroupActivities = new ArrayList<LZGroupActivity>();

	private LZActivityData activityData;

	/**
	 * Read only when sourceType is 11; otherwise it stays 0.
	 */
	private long userId;

	// 滑动状态（停止或者滑动）
	private boolean scrolling = false;

	/**
	 * Read only in initTitleBarAndList, so setHideTitleBar must be called before onCreateView.
	 */
	private boolean hideTitleBar = false;

	private int reserveCount = 0;
	private int reserveOffset = 0;

	// 页面来源：10 自己的动态，11 指定用户的动态
	private int sourceType = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.context = getActivity();

		if (getArguments() != null)
		{
			Bundle data = getArguments();
			if (data.containsKey("type"))
			{
				sourceType = data.getInt("type");
			}
			if (data.containsKey("userId"))
			{
				userId = data.getLong("userId");
			}
		}

		rootView = inflater.inflate(R.layout.my_group_view, null);

		setupViews();

		return rootView;
	}

	private void setupViews()
	{
		// The order matters: initTitleBarAndList assigns listView, which initAdapter needs, and
		// the first load may respond only after the adapter exists.
		initTitleBarAndList();
		initAdapter();
		loadData();

	}

	private void initAdapter()
	{
		adapter = new GroupActivityAdapter();
		listView.setAdapter(adapter);
		// Shows the refresh header while the first load triggered by loadData is pending.
		refreshListView.setRefreshing();
	}

	private void loadData()
	{
		loadActivities();
	}

	// 初始化titlebar和list
	private void initTitleBarAndList()
	{
		titleBar = (TitleBarView) rootView.findViewById(R.id.title_bar_view);
		refreshListView = (UnderLinePullToRefreshListView) rootView.findViewById(R.id.mygroup_listview);

		refreshListView.setLineColor(UIHelper.getResourceColor(R.color.my_group_line_grey));
		// The divider starts at width 0 and is set to 2 on the first successful response, so no
		// lines show over an empty list.
		refreshListView.setLineWidth(0);
		refreshListView.setLineMarginLeft(UIHelper.dipToPx(68.0F));

		titleBar.setMode(0);
		titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
		titleBar.setTitle("\u6211\u7684\u5173\u6ce8");
		titleBar.setOnItemClickListener(this);
		if (hideTitleBar)
		{
			titleBar.setVisibility(View.GONE);
		}
		else
		{
			titleBar.setVisibility(View.VISIBLE);
		}
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);

		listView = refreshListView.getRefreshableView();

		listView.setSelector(R.color.transparent);
		// Doubling the platform friction makes flings stop sooner.
		listView.setFriction(ViewConfiguration.getScrollFriction() * 2);

		listView.setOnTouchListener(new View.OnTouchListener()
		{
			private float startY = 0;
			private long startTime = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case SCROLL_STATE_IDLE:
					scrolling = false;
					// Rebinding happens 60 ms after the list goes idle, and only if no new scroll
					// started in that time. getView then passes scrolling=false to each visible
					// MyGroupItemView. For example, a fling that stops and is touched again within
					// 40 ms skips this rebind.
					listView.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (adapter != null && scrolling == false)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}, 60);

					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					scrolling = true;
					break;
				case SCROLL_STATE_FLING:
					scrolling = true;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});

		// Type 11 hides the title bar regardless of hideTitleBar.
		switch (sourceType)
		{
		case 11:
			titleBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void updateRefreshMode()
	{
		if (refreshListView == null)
		{
			return;
		}

		// A next_cursor of "0" means no further page, so only pull-down stays on. Any other cursor
		// enables pull-up too. A null cursor or null data leaves the mode unchanged.
		if (activityData != null)
		{
			if (activityData.getNext_cursor() != null)
			{
				if (activityData.getNext_cursor().equals("0"))
				{
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				else
				{
					refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}

			}
		}
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		loadActivities();
	}

	private void loadActivities()
	{
		switch (sourceType)
		{
		case 10:
			// Cursor "0" requests the first page.
			NewsManager.getInstance().getMyGroupActivities("0", refreshCallback);
			break;
		case 11:
			NewsManager.getInstance().getUserGroupActivities("0", String.valueOf(userId), refreshCallback);
			break;
		default:
			break;
		}
	}

	/**
	 * Created during field initialization, so getCallbackPool() is called while the fragment is
	 * being constructed.
	 */
	private ResponseCallback<LZActivityData> refreshCallback = new ResponseCallback(getCallbackPool())
	{

		@Override
		public void onResponse(Object response)
		{
			handleActivityData((LZActivityData) response);
		}

		@Override
		public void onErrorResponse(ErrorData error)
		{
			// Checking getActivity avoids showing a toast after the fragment is detached.
			if (refreshListView != null && getActivity() != null)
			{
				refreshListView.onRefreshComplete();
				UIHelper.ToastBadMessage(R.string.getinfo_fail);
			}
		}

		public void handleActivityData(LZActivityData activityData)
		{
			if (refreshListView != null)
			{
				if (refreshListView.getLineWidth() == 0)
				{
					refreshListView.setLineWidth(2);
				}
				refreshListView.onRefreshComplete();
				MyGroupFragment.this.activityData = activityData;
				activities = activityData.getActivities();

				// Groups are matched across the whole page, not only adjacent items. For example,
				// [u1 likes post, u2 posts, u1 likes post] gives two rows: (0, u1) with two
				// activities and (2, u2) with one. A group's time comes from its first activity.
				groupActivities.clear();
				for (int i = 0; i < activities.size(); i++)
				{
					LZActivity activity = activities.get(i);
					int type = classifyActivity(activity);
					boolean found = false;
					for (int j = 0; j < groupActivities.size(); j++)
					{
						if (groupActivities.get(j).getType() == type
								&& groupActivities.get(j).getUser().getId() == activity.getUser().getId())
						{
							found = true;
							groupActivities.get(j).addActivity(activity);
						}
					}
					if (!found)
					{
						LZGroupActivity activity2 = new LZGroupActivity();
						activity2.setUser(activity.getUser());
						activity2.setType(type);
						activity2.setTime(activity.getTime());
						activity2.addActivity(activity);
						groupActivities.add(activity2);
					}
				}

				adapter.notifyDataSetChanged();
				updateRefreshMode();
			}
		}
	};

	// 按动作类型给动态分类，后面的条件优先
	private int classifyActivity(LZActivity activity)
	{
		int type = 0;
		if (activity.getAction().equals("like") && activity.getPost() != null)
		{
			type = 0;
		}
		if (activity.getAction().equals("like") && activity.getComment() != null)
		{
			type = 1;
		}
		if (activity.getAction().equals("post") && activity.getPost() != null)
		{
			if (activity.getPost().getReposted() == null)
			{
				type = 2;
			}
			else
			{
				type = 3;
			}
		}
		if (activity.getAction().equals("follow") && activity.getTopic() != null)
		{
			type = 4;
		}
		if (activity.getAction().equals("follow") && activity.getFollowee() != null)
		{
			type = 5;
		}
		if (activity.getAction().equals("image_comment") && activity.getUser() != null)
		{
			type = 6;
		}
		if (activity.getAction().equals("create_topic"))
		{
			type = 7;
		}
		return type;
	}

	// 上拉加载更多
	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView)
	{
		loadMoreActivities();
	}

	/**
	 * Uses the cursor from the last response. Pull-up is enabled only after updateRefreshMode has
	 * seen activityData, so activityData is set by then.
	 */
	private void loadMoreActivities()
	{
		switch (sourceType)
		{
		case 10:
			NewsManager.getInstance().getMyGroupActivities(activityData.getNext_cursor(), loadMoreCallback);
			break;
		case 11:
			NewsManager.getInstance().getUserGroupActivities(activityData.getNext_cursor(), String.valueOf(userId), loadMoreCallback);
			break;
		default:
			break;
		}
	}

	// 加载更多
	private ResponseCallback<LZActivityData> loadMoreCallback = new ResponseCallback(getCallbackPool())
	{

		@Override
		public void onResponse(Object response)
		{
			handleMoreActivityData((LZActivityData) response);
		}

		@Override
		public void onErrorResponse(ErrorData error)
		{
			if (refreshListView != null && getActivity() != null)
			{
				refreshListView.onRefreshComplete();
				UIHelper.ToastBadMessage(R.string.getinfo_fail);
			}
		}

		public void handleMoreActivityData(LZActivityData moreActivityData)
		{
			if (refreshListView != null)
			{
				refreshListView.onRefreshComplete();

				if (moreActivityData != null)
				{
					// The cursor and the merged list are stored so the next pull-up continues from
					// here. New groups are never merged with existing rows, so one user's
					// same-type activities spread over two pages produce two rows.
					activityData.setNext_cursor(moreActivityData.getNext_cursor());
					activityData.addActivitys(moreActivityData.getActivities());
					newGroupActivities.clear();
					for (int i = 0; i < moreActivityData.getActivities().size(); i++)
					{
						LZActivity activity = moreActivityData.getActivities().get(i);
						int type = classifyActivity(activity);
						boolean found = false;

						for (int j = 0; j < newGroupActivities.size(); j++)
						{
							if (newGroupActivities.get(j).getType() == type
									&& newGroupActivities.get(j).getUser().getId() == activity.getUser().getId())
							{
								found = true;
								newGroupActivities.get(j).addActivity(activity);
							}
						}
						if (!found)
						{
							LZGroupActivity activity2 = new LZGroupActivity();
							activity2.setUser(activity.getUser());
							activity2.setType(type);
							activity2.setTime(activity.getTime());
							activity2.addActivity(activity);
							newGroupActivities.add(activity2);
						}
					}
					groupActivities.addAll(newGroupActivities);
					adapter.notifyDataSetChanged();
					updateRefreshMode();
				}
			}
		}
	};

	private class GroupActivityAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return groupActivities.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Types 4 (topic follow) and 7 (create topic) use view type 1 and all others use 0,
			// which matches the count of 2 below.
			int type = groupActivities.get(position).getType();
			if (type == 4 || type == 7)
			{
				return 1;
			}
			return 0;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Both view types use MyGroupItemView, so the cast on a recycled view holds.
			if (convertView == null)
			{
				convertView = new MyGroupItemView(context);
			}
			((MyGroupItemView) convertView).bindData(groupActivities.get(position), scrolling);
			return convertView;
		}
	}

	@Override
	public void onTitleBarItemClick(int onClickItem)
	{
		switch (onClickItem)
		{
		// Item 1 finishes the host activity.
		case 1:
			getActivity().finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void clearVisibleItems(boolean isInHome)
	{
	}

	/**
	 * Calls recycle(true) on visible children that implement Recyclable; off-screen recycled views
	 * are not reached.
	 */
	public void recycleItemViews()
	{
		if (listView == null || listView.getChildCount() <= 0)
			return;
		int childCount = listView.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View childView = listView.getChildAt(i);
			if (childView instanceof Recyclable)
			{
				((Recyclable) childView).recycle(true);
			}
		}

	}

	public void release()
	{
		// Runs before listView is set to null, because recycleItemViews reads listView.
		recycleItemViews();
		ViewParent parent = (ViewParent) rootView.getRootView();
		parent.clearChildFocus(listView);
		ListView view = refreshListView.getRefreshableView();

		if (refreshListView != null)
		{
            refreshListView.releaseViews();
			refreshListView = null;
		}
		listView = null;
		context = null;
		rootView = null;
		adapter = null;
		refreshCallback = null;
		loadMoreCallback = null;
	}

	/**
	 * The emptiness check uses activities, which are replaced only on a refresh.
	 */
	public void scrollToTop()
	{
		if (activities != null && activities.size() > 0)
		{
			listView.setSelection(0);
		}
	}

	public void notifyAdapterChanged()
	{
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Has an effect only if called before the view is created.
	 */
	public void setHideTitleBar(boolean hide)
	{
		this.hideTitleBar = hide;
	}

}
