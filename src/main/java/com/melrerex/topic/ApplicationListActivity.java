/*
 * Shows the pending join applications for a topic, passed in as the "topic" extra, in a
 * pull-to-refresh list. Pulling down requests the first page with cursor "0" through
 * refreshCallback. Pulling up requests the next page with applicationData's cursor through
 * loadMoreCallback. These callbacks and the per-row confirm callback are separate objects built
 * with this activity. The applications list and applicationData are left package-visible, and
 * updateRefreshMode turns pull-up on or off from the latest cursor.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicApplication;
import com.melrerex.model.LZTopicApplicationData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.LZProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class ApplicationListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	LZProgressDialog progressDialog;
	PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	ApplicationAdapter adapter;
	LZTopicApplicationData applicationData;
	private LZTopic topic;
	/**
	 * Initialised up front because getCount reads it directly with no null check.
	 */
	List<LZTopicApplication> applications = new ArrayList<LZTopicApplication>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_list_view);
		// Must be present, because every page request reads topic.getId().
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		init();
	}

	private void init() {
		findViews();
		setupAdapter();
	}

	private void setupAdapter() {
		adapter = new ApplicationAdapter();
		listView.setAdapter(adapter);
		// Refreshing starts only after the views, the listener and the adapter are all in place.
		pullToRefreshListView.setRefreshing();
	}

	private void findViews() {
		progressDialog = new LZProgressDialog(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.application_listview);
		// Starts with pull-down only. Pull-up is enabled later by updateRefreshMode, once a cursor
		// is known.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();

		setTitleBarMode(1);
		setTitleText("审核申请");
	}

	@Override
	public void onLeftButtonClick() {

	}

	@Override
	public void onRightButtonClick() {

	}

	class ApplicationAdapter extends BaseAdapter {
		private ApplicationAdapter() {
		}

		@Override
		public int getCount() {
			return applications.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TopicApplicationItemView(ApplicationListActivity.this);
			}
			((TopicApplicationItemView) convertView).bindData(applications.get(position), topic);
			((TopicApplicationItemView) convertView).setConfirmOrRejectTopicApplicationCallback(confirmCallback);
			return convertView;
		}
	}

	private TopicApplicationItemView.TopicApplicationCallback confirmCallback = new ApplicationConfirmCallback(this);

	private TopicManager.TopicApplicationCallback refreshCallback = new ApplicationRefreshCallback(this);

	/**
	 * A "0" cursor leaves only pull-down enabled, and any other cursor, such as "20", enables both
	 * directions. With no data or a null cursor, the mode is left unchanged.
	 */
	final void updateRefreshMode() {
		if (applicationData == null || applicationData.getNextCursor() == null) {
			return;
		}
		if (applicationData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	private TopicManager.TopicApplicationCallback loadMoreCallback = new ApplicationLoadMoreCallback(this);

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestFirstPage();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		requestNextPage();
	}

	/**
	 * Always starts from cursor "0".
	 */
	final void requestFirstPage() {
		TopicManager.getInstance().getTopicApplications(String.valueOf(topic.getId()), "0", refreshCallback);
	}

	/**
	 * Needs applicationData to be non-null. Pull-up, the only route here, is enabled only after
	 * data with a cursor other than "0" has been stored.
	 */
	private void requestNextPage() {
		TopicManager.getInstance().getTopicApplications(String.valueOf(topic.getId()), applicationData.getNextCursor(),
				loadMoreCallback);
	}
}
