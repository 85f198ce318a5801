/*
 * Shows the pending applications for the topic passed in the intent as "topic", in a
 * pull-to-refresh list where each row can confirm or reject one. A pull down runs refresh, which
 * asks TopicManager for the first page with cursor "0", and a pull up runs loadMore, which passes
 * the cursor saved from the last response. Both callbacks stop the spinner, store or extend
 * topicApplicationData, redraw the adapter and let changeListViewMode decide whether pull-up stays
 * available. While a row's confirm or reject is running the progress dialog is shown, and its
 * success triggers a full refresh.
 */
package com.melrerex.topic.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicApplication;
import com.melrerex.model.LZTopicApplicationData;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 次元申请列表
 */
public class ApplicationListActivity extends BaseActivity  implements PullToRefreshBase.OnRefreshListener2<ListView>{

	/**
	 * Rows the adapter draws; each refresh response replaces this with the list from that
	 * response.
	 */
	private List<LZTopicApplication> applications = new ArrayList<LZTopicApplication>();
	private PullToRefreshListView pullToRefreshListView;
	private ListView applicationListView;
	private ApplicationAdapter adapter;
	/**
	 * Paging state from the server: set by a refresh, then its cursor and list are extended by
	 * load-more responses; null until the first refresh succeeds.
	 */
	private LZTopicApplicationData topicApplicationData;
	private LZProgressDialog progressDialog;
	private LZTopic topic;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.application_list_view);
		// Precondition: the intent must carry "topic", because refresh and loadMore call getId()
		// on it.
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		init();
	}
	
	/**
	 * Views must exist before initData, since it attaches the adapter to the list view and starts
	 * the first load.
	 */
	private void init(){
		initViews();
		initData();
	}
	
	private void initData() {
		adapter = new ApplicationAdapter();
		applicationListView.setAdapter(adapter);
		// Puts the list into its refreshing state without a gesture; no other line here starts the
		// first load, so the initial data depends on this reaching onPullDownToRefresh.
		pullToRefreshListView.setRefreshing();
	}

	private void initViews() {
		progressDialog = new LZProgressDialog(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.application_listview);
		// Starts as pull-down only; changeListViewMode enables pull-up once a response carries a
		// cursor other than "0".
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		applicationListView = pullToRefreshListView.getRefreshableView();
		setTitleMode(1);
		setTitle("审核申请");
	}
	
	@Override
	public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}
	
	private void refresh() {
		// Cursor "0" asks for the first page; refreshCallback then replaces the whole list.
		TopicManager.getInstance().getTopicApplications(String.valueOf(topic.getId()),  "0", refreshCallback);
	}
	
	private TopicManager.TopicApplicationCallback refreshCallback = new TopicManager.TopicApplicationCallback() {
		
		@Override
		public void onResponse(LZTopicApplicationData topicApplicationData) {
			// Skips all UI work when the list view was never bound.
			if(pullToRefreshListView != null){
				pullToRefreshListView.onRefreshComplete();
				if(topicApplicationData != null){
					ApplicationListActivity.this.topicApplicationData = topicApplicationData;
					// The adapter reads this field, so it is swapped before notifyDataSetChanged.
					applications = topicApplicationData.getApplications();
					adapter.notifyDataSetChanged();
					changeListViewMode();
				}
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			if(pullToRefreshListView != null){
				pullToRefreshListView.onRefreshComplete();
				// Only the first error code is turned into a message.
				UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
			}
		}
	};
	
	private void loadMore() {
		// Needs topicApplicationData to be set; pull-up is only enabled by changeListViewMode
		// after a successful response has stored it.
		TopicManager.getInstance().getTopicApplications(String.valueOf(topic.getId()), topicApplicationData.getNextCursor() , loadMoreCallback);
	}
	
	private TopicManager.TopicApplicationCallback loadMoreCallback = new TopicManager.TopicApplicationCallback() {
		
		@Override
		public void onResponse(LZTopicApplicationData topicApplicationData) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				if (topicApplicationData != null) {
					// Unlike refresh, the saved data object is kept: its cursor moves forward for
					// the next loadMore and the new applications are added to it.
					ApplicationListActivity.this.topicApplicationData.setNextCursor(topicApplicationData.getNextCursor());
					ApplicationListActivity.this.topicApplicationData.addApplications(topicApplicationData.getApplications());
					adapter.notifyDataSetChanged();
					changeListViewMode();
				}
			}
			
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
				UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
			}
		}
	};
	
	private class ApplicationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return applications.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Placeholder values; rows are bound by position in getView instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new item view is made only when none is offered, and every call
			// rebinds the application, topic and callback so a reused view shows the current
			// position.
			if (convertView == null) {
				convertView = new TopicApplicationItemView(ApplicationListActivity.this);
			}
			((TopicApplicationItemView) convertView).setTopicApplication(applications.get(position), topic);
			((TopicApplicationItemView) convertView).setConfirmOrRejectTopicApplicationCallback(confirmOrRejectTopicApplicationCallback);
			return convertView;
		}
		
	}
	
	private TopicApplicationItemView.ConfirmOrRejectTopicApplicationCallback confirmOrRejectTopicApplicationCallback = new TopicApplicationItemView.ConfirmOrRejectTopicApplicationCallback() {
		
		@Override
		public void onConfrimOrRejectSuccess(LZTopic topic,LZTopicApplication topicApplication) {
			// Hides the dialog shown at start, then reloads from the first page to show the
			// updated list.
			showOrDimissDialogInBase(progressDialog, false);
			refresh();
		}
		
		@Override
		public void onConfrimOrRejectStart() {
			showOrDimissDialogInBase(progressDialog, true);
		}
	};
	
	
	/**
	 * Example: nextCursor "0" leaves pull-down only, while "15" switches to BOTH so loadMore can
	 * fetch the next page; a null data object or cursor leaves the mode unchanged.
	 */
	private void changeListViewMode() {
		if (topicApplicationData != null && topicApplicationData.getNextCursor() != null) {
			if (topicApplicationData.getNextCursor().equals("0")) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}
	
	/**
	 * No memory handling is done on either memory hook.
	 */
	@Override
	protected void clearMemory() {
		
	}

	@Override
	protected void reLoadAfterMemory() {
		
	}

}
