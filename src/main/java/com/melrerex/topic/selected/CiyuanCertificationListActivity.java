/*
 * Shows certification topics in a pull-to-refresh list that starts with one request from onCreate
 * and is later refreshed by pulling down or extended by pulling up. Both callbacks store the
 * latest TopicData, whose next cursor is the only paging state kept between requests, and pass its
 * list to InnerAdapter. After each response, changeListViewMode decides whether pull-up is
 * allowed. Pull-up starts off, so loading more can only happen after some response has set
 * topicData.
 */
package com.melrerex.topic.selected;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.base.adapter.BaseListAdapter;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.data.TopicData;
import com.melrerex.manager.TopicManager;
import com.melrerex.topic.TopicListviewItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.util.TopicAndNewsPrivacyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity representing a pull-to-refresh list of topics.
 */
public class CiyuanCertificationListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	/**
	 * List handed to InnerAdapter when it is built; the callbacks change the rows through the
	 * adapter, not through this field.
	 */
	private List<LZTopic> datas;
	/**
	 * Latest non-null response from either callback; its next cursor is what a pull-up sends.
	 */
	private TopicData topicData;
	private PullToRefreshListView pullToRefreshListView;
	private InnerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_topics_certifcation);
		
		setTitle(R.string.certification_ciyuan);
		// The title bar is optional, so it is null-checked before its back button drawable is set.
		setTitleBarMode(1);
		if(titleBar != null) {
			titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
		}
		
		// Must exist before initView, which passes it to the adapter.
		datas = new ArrayList<LZTopic>();
		
		initView();
		initReq();
	}
	
	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.common_pull_to_refreshview);
		pullToRefreshListView.setOnRefreshListener(this);
		// Pull-up stays off until a response brings a cursor other than "0", so onPullUpToLoadMore
		// never runs while topicData is still null.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new InnerAdapter(this, datas);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
	}
	
	private void initReq() {
		// Same first-page request as a pull-down, starting from cursor "0" and answered by
		// refreshCallback.
		TopicManager.getInstance().getCertificationTopics("0", TopicData.DEFAULT_PAGE_COUNT, refreshCallback);
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		TopicManager.getInstance().getCertificationTopics("0", TopicData.DEFAULT_PAGE_COUNT, refreshCallback);
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Continues from the cursor of the last response, whether it came from a refresh or from
		// an earlier load-more.
		TopicManager.getInstance().getCertificationTopics(topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadmoreCallback);
	}
	
	/**
	 * Field initializer, so it is built with the activity instance before onCreate runs.
	 */
	private ResponseCallback<TopicData> refreshCallback = new ResponseCallback<TopicData>(getCallbackPool()) {

		@Override
		public void onResponse(TopicData response) {
			if(response!=null) {
				topicData = response;
				// A refresh hands the page to update, while load-more uses addMore.
				adapter.update(topicData.getTopicList());
				changeListViewMode(topicData,pullToRefreshListView);
			}
			// Runs even for a null response so the pull indicator always stops; topicData and the
			// adapter are then left as they were.
			pullToRefreshListView.onRefreshComplete();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			super.onErrorResponse(errorData);
			pullToRefreshListView.onRefreshComplete();
		}
	};
	
	private ResponseCallback<TopicData> loadmoreCallback = new ResponseCallback<TopicData>(getCallbackPool()) {

		@Override
		public void onResponse(TopicData response) {
			if(response!=null){
				topicData = response;
				adapter.addMore(topicData.getTopicList());
				changeListViewMode(topicData,pullToRefreshListView);
			}
			pullToRefreshListView.onRefreshComplete();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			super.onErrorResponse(errorData);
			pullToRefreshListView.onRefreshComplete();
		}
	};
	
	/**
	 * A next cursor of "0" marks the last page, so only pull-down stays on; any other cursor also
	 * turns on pull-up. Nothing changes without a cursor.
	 */
	private void changeListViewMode(TopicData data, PullToRefreshListView listView) {
		if (data == null || data.getNextCursor() == null) {
			return;
		}
		if (data.getNextCursor().equals("0")) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	/**
	 * Gives every row the same setup: followed state, member count and description shown, and one
	 * shared select listener.
	 */
	class InnerAdapter extends BaseListAdapter<LZTopic, TopicListviewItemView> {
		
		public InnerAdapter(Context context, List<LZTopic> datas) {
			super(context, datas);
		}

		@Override
		public View getView(Context context, ViewGroup parent) {
			return new TopicListviewItemView(context);
		}

		@Override
		public void onBindView(int position, LZTopic data, TopicListviewItemView view) {
			
			view.setTopic(data);
			view.setFollowState(true);
			view.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
			view.setTopicDescriptionVisibility(View.VISIBLE);
			view.setOnSelectTopicListener(onSelectTopicListener);
		}
		
		/**
		 * One listener instance serves every row; the tapped topic arrives as the argument.
		 */
		private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {

			@Override
			public void onTopicSelected(LZTopic topic) {
				//跳转Topic详情页
				TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(CiyuanCertificationListActivity.this, topic.getId(), false, "");
			}
		};
	}
}
