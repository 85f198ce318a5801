/*
 * Shows a paged topic list chosen by the "key", "type" and "title" extras. Type 0 lists topics
 * whose "attribute" field matches key. Type 1 uses key to choose hot topics ("最热"), newest topics
 * ("最新"), or hot topics in the category named by key. Any other type sends no request. Pulling
 * down loads from cursor "0" with firstPageCallback, and pulling up continues from topicData's
 * cursor with nextPageCallback. The callbacks are separate objects built with this activity, which
 * leaves topics and topicData package-visible. updateRefreshMode switches pull-up on or off.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.data.TopicData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CiyuanListTopicByAttributeOrCategoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	
	private ListView listView;
	PullToRefreshListView pullToRefreshListView;
	
	TopicAdapter adapter;
	List<LZTopic> topics = new ArrayList<LZTopic>();
	TopicData topicData;
	
	/**
	 * These defaults apply when an extra is absent. key is never null, so the equals checks below
	 * are safe to call.
	 */
	private String key="";
	private int type=0;
	private String title="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_topic_by_attribute_or_category_view);
		
		if(getIntent().hasExtra("key")){
			key=getIntent().getStringExtra("key");
		}
		if(getIntent().hasExtra("type")){
			type=getIntent().getIntExtra("type", 0);
		}
		if(getIntent().hasExtra("title")){
			title=getIntent().getStringExtra("title");
		}
		
		init();
	}

	private void init() {
		initViews();
		initAdapter();
	}

	private void initAdapter() {
		adapter = new TopicAdapter();
		listView.setAdapter(adapter);
		// Refreshing starts only after the list views and the adapter are set up.
		pullToRefreshListView.setRefreshing();
	}

	private void initViews() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		listView = pullToRefreshListView.getRefreshableView();

		setTitleBarMode(1);
		// leftButtonText and titleBar come from the base activity. The left text is replaced only
		// when a value is set.
		if(!TextUtils.isEmpty(leftButtonText)){
			titleBar.setLeftButtonText(leftButtonText);
		}
		
		titleBar.setVisibility(View.VISIBLE);
		setTitleText(title);
		 titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
	}

	
	@Override
	public void onLeftButtonClick() {
		
	}

	@Override
	public void onRightButtonClick() {
		
	}

	class TopicAdapter extends BaseAdapter {
		private TopicAdapter() {
		}

		@Override
		public int getCount() {
			return topics.size();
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
				convertView = new TopicListviewItemView(CiyuanListTopicByAttributeOrCategoryActivity.this);
			}
			((TopicListviewItemView) convertView).setTopic(topics.get(position));
			((TopicListviewItemView) convertView).setOnSelectTopicListener(itemCallback);
			((TopicListviewItemView) convertView).setArrowVisibility(View.INVISIBLE);
			((TopicListviewItemView) convertView).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
			((TopicListviewItemView) convertView).setTopicDescriptionVisibility(View.VISIBLE);
			return convertView;
		}
	}

	private TopicListviewItemView.OnSelectTopicListener itemCallback = new TopicItemClickHandler(this);

	private BaseResponseCallBack<TopicData> firstPageCallback = new TopicFirstPageCallback(this);

	private BaseResponseCallBack<TopicData> nextPageCallback = new TopicNextPageCallback(this);
	/**
	 * Unlike a null-guarded variant, this expects topicData and its next cursor to be non-null. A
	 * "0" cursor gives pull-down only, and any other cursor enables both directions.
	 */
	final void updateRefreshMode() {
        if(topicData.getNextCursor().equals("0"))
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        else
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestFirstPage();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		requestNextPage();
	}
	
	private void requestFirstPage(){
		// Example: type 1 with key "最新" requests the newest topics with the default page size, and
		// type 1 with key "漫画" requests hot topics in that category.
		switch (type) {
		case 0:
			TopicManager.getInstance().getTopicListByField("0", "attribute", key, firstPageCallback);
			break;
			
		case 1:
			if(key.equals("最热")){
				TopicManager.getInstance().getHotTopics("0", firstPageCallback);
			}else if(key.equals("最新")){
				TopicManager.getInstance().getNewestTopics("0",TopicData.DEFAULT_PAGE_COUNT, firstPageCallback);
			}else{
				TopicManager.getInstance().getHotTopicsByCategory("0", key, firstPageCallback);
			}
			
			break;
		// Unknown types send no request, so the list stays as it was.
		default:
			break; 
		}
	}
	
	private void requestNextPage(){
		// Mirrors requestFirstPage but continues from topicData's cursor. This needs topicData,
		// which exists only after a page has loaded, because that is when pull-up is enabled.
		switch (type) {
		case 0:
			TopicManager.getInstance().getTopicListByField(topicData.getNextCursor(), "attribute", key, nextPageCallback);
			break;
			
		case 1:
			if(key.equals("最热")){
				TopicManager.getInstance().getHotTopics(topicData.getNextCursor(), nextPageCallback);
			}else if(key.equals("最新")){
				TopicManager.getInstance().getNewestTopics(topicData.getNextCursor(),TopicData.DEFAULT_PAGE_COUNT, nextPageCallback);
			}else{
				TopicManager.getInstance().getHotTopicsByCategory(topicData.getNextCursor(), key, nextPageCallback);
			}
			
			break;
		default:
			break; 
		}
	}
	
}
