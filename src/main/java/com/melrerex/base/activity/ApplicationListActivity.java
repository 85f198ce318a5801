/*
 * Shows the pending requests to join a topic and lets the owner confirm or reject each one, with
 * pull-down refresh and pull-up paging. Pages come from TopicManager by topic id and cursor.
 * refresh asks for cursor "0" and replaces the list, while loadMore asks for the stored next
 * cursor and appends to the stored page data. After each reply, changeListViewMode turns pull-up
 * on only while the server's next cursor is not "0". A confirm or reject in a row shows a progress
 * dialog and, on success, reloads from the first page.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicApplication;
import com.melrerex.model.LZTopicApplicationData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.TopicApplicationItemView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请加入话题成员列表
 */
public class ApplicationListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>
{
	private PullToRefreshListView pullToRefreshListView;

	private ListView applicationListView;

	/**
	 * Topic read from the intent; its id is sent with every page request, and each row also
	 * receives it.
	 */
	private LZTopic topic;

	/**
	 * The list the adapter reads; a refresh swaps it for the new page's list.
	 */
	private List<LZTopicApplication> applications = new ArrayList<LZTopicApplication>();

	private ApplicationAdapter adapter;

	/**
	 * Last page data, holding the next cursor; null until the first successful refresh.
	 */
	private LZTopicApplicationData topicApplicationData;
	private LZProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_list_view);

		this.topic = (LZTopic) getIntent().getSerializableExtra("topic");

		init();
	}

	@Override
	protected void clearMemory()
	{
	}

	@Override
	protected void reLoadAfterMemory()
	{
	}

	private void init()
	{
		initViews();
		initData();
	}

	private void initData()
	{
		adapter = new ApplicationAdapter();
		applicationListView.setAdapter(adapter);

		// No other code here requests the first page: refresh runs only from onPullDownToRefresh
		// and after a confirm or reject.
		pullToRefreshListView.setRefreshing();
	}

	private void initViews()
	{
		progressDialog = new LZProgressDialog(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.application_listview);
		// Starts with pull-down only, because loadMore needs the cursor from a first reply.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		applicationListView = pullToRefreshListView.getRefreshableView();

		setTitleMode(1);
		setTitle("审核申请");
	}

	private class ApplicationAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return applications.size();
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
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = new TopicApplicationItemView(ApplicationListActivity.this);
			}

			LZTopicApplication application = applications.get(position);
			TopicApplicationItemView itemView = (TopicApplicationItemView) convertView;
			itemView.setTopicApplication(application, topic);
			itemView.setConfirmOrRejectTopicApplicationCallback(confirmOrRejectTopicApplicationCallback);
			return convertView;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView)
	{
		loadMore();
	}

	private void refresh()
	{
		TopicManager.getInstance().getTopicApplications(String.valueOf(topic.getId()), "0", refreshCallback);
	}

	/**
	 * Reachable only after changeListViewMode has switched the mode to BOTH, which requires
	 * topicApplicationData to be set.
	 */
	private void loadMore()
	{
		TopicManager.getInstance().getTopicApplications(String.valueOf(topic.getId()),
				topicApplicationData.getNextCursor(), loadMoreCallback);
	}

	/**
	 * A reply with next cursor "0" leaves pull-down only, while a cursor such as "20" enables both
	 * directions. Null data or a null cursor leaves the current mode unchanged.
	 */
	private void changeListViewMode()
	{
		if (topicApplicationData == null || topicApplicationData.getNextCursor() == null)
		{
			return;
		}

		if (topicApplicationData.getNextCursor().equals("0"))
		{
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		else
		{
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}

	}

	private TopicManager.TopicApplicationCallback refreshCallback = new TopicManager.TopicApplicationCallback()
	{
		@Override
		public void onResponse(LZTopicApplicationData applicationData)
		{
			// The list view is assigned in initViews; without it there is no spinner to stop and
			// no list to update.
			if (pullToRefreshListView == null)
			{
				return;
			}

			// The spinner is stopped before the null check so it never stays visible after an
			// empty reply.
			pullToRefreshListView.onRefreshComplete();

			if (applicationData != null)
			{
				topicApplicationData = applicationData;
				applications = applicationData.getApplications();

				adapter.notifyDataSetChanged();

				changeListViewMode();
			}

		}

		@Override
		public void onErrorResponse(ErrorData errorData)
		{
			if (pullToRefreshListView == null)
			{
				return;
			}

			pullToRefreshListView.onRefreshComplete();
			// Only the first error in the reply is shown, and the current list stays as it was.
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) errorData.getErrors().get(0)));
		}
	};

	private TopicManager.TopicApplicationCallback loadMoreCallback = new TopicManager.TopicApplicationCallback()
	{

		@Override
		public void onResponse(LZTopicApplicationData applicationData)
		{
			if (pullToRefreshListView == null)
			{
				return;
			}

			pullToRefreshListView.onRefreshComplete();

			if (applicationData != null)
			{
				// Keeps the first page's data object and moves its cursor to the new page's value,
				// so the next pull-up continues from there.
				topicApplicationData.setNextCursor(applicationData.getNextCursor());
				topicApplicationData.addApplications(applicationData.getApplications());

				adapter.notifyDataSetChanged();

				changeListViewMode();
			}

		}

		@Override
		public void onErrorResponse(ErrorData errorData)
		{
			if (pullToRefreshListView == null)
			{
				return;
			}

			pullToRefreshListView.onRefreshComplete();
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) errorData.getErrors().get(0)));
		}
	};

	private TopicApplicationItemView.ConfirmOrRejectTopicApplicationCallback confirmOrRejectTopicApplicationCallback = new TopicApplicationItemView.ConfirmOrRejectTopicApplicationCallback()
	{

		@Override
		public void onConfrimOrRejectSuccess(LZTopic topic, LZTopicApplication topicApplication)
		{
			// Dismisses the dialog and reloads the list from cursor "0" to show the server's state
			// after the change.
			showOrDimissDialogInBase(progressDialog, false);
			refresh();

		}

		@Override
		public void onConfrimOrRejectStart()
		{
			// Shown while the row's confirm or reject request is running.
			showOrDimissDialogInBase(progressDialog, true);
		}
	};

}
