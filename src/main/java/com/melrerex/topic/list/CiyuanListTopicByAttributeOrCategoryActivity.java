/*
 * Lists topics matching one key, read as an attribute or a category according to the intent extras
 * "key", "type" and "title". A pull down runs refresh and a pull up runs loadMore; both pick the
 * same TopicManager request from currentType and key and differ only in starting at cursor "0" or
 * at the saved next cursor. For CATEGORY_TYPE the keys "最热" and "最新" switch to the hot and newest
 * lists in place of a category query. The two ResponseCallback handlers stop the spinner, replace
 * or extend followTopicData, redraw and update the pull mode, and tapping a row opens that topic's
 * detail screen.
 */
package com.melrerex.topic.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据标签列表次元
 */
public class CiyuanListTopicByAttributeOrCategoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private ListView followTopicListView;
	private FollowTopicAdapter followTopicAdapter;
	private List<LZTopic> topics = new ArrayList<LZTopic>();
	private PullToRefreshListView pullToRefreshListView;
	private TopicData followTopicData;
	/**
	 * Stays empty unless the intent has "key"; used as the attribute value, the category name, or
	 * one of the two special category keys.
	 */
	private String key = "";
	/**
	 * Values of the "type" extra; any other value makes refresh and loadMore send no request at
	 * all.
	 */
	public final static int ATTRIBUTE_TYPE = 0;
	public final static int CATEGORY_TYPE = 1;
	/**
	 * Attribute mode is used when the intent has no "type".
	 */
	private int currentType = ATTRIBUTE_TYPE;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_topic_by_attribute_or_category_view);
		if (getIntent().hasExtra("key")) {
			key = getIntent().getStringExtra("key");
		}
		if (getIntent().hasExtra("type")) {
			currentType = getIntent().getIntExtra("type", 0);
		}
		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		init();
	}
	
	private void init() {
		initViews();
		initData();
	}
	
	private void initViews() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		followTopicListView = pullToRefreshListView.getRefreshableView();
		setTitleMode(1);
		// lastActivityName and titleBar come from BaseActivity; the back button shows
		// lastActivityName only when it is non-empty.
		if (!TextUtils.isEmpty(lastActivityName)) {
			titleBar.setLeftButtonText(lastActivityName);
		}
		titleBar.setVisibility(View.VISIBLE);
		setTitle(title );
		titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
	}
	
	private void initData() {
		followTopicAdapter = new FollowTopicAdapter();
		followTopicListView.setAdapter(followTopicAdapter);
		// Enters the refreshing state without a gesture; no other line here starts the first load,
		// so the initial data depends on this reaching onPullDownToRefresh.
		pullToRefreshListView.setRefreshing();
	}
	
	private void refresh() {
		
		// Example: type 1 with key "最新" calls getNewestTopicList("0", DEFAULT_PAGE_COUNT, ...),
		// type 1 with any other plain key queries that category, and type 0 always queries by type
		// "attribute".
		switch (currentType) {
		case ATTRIBUTE_TYPE:
			TopicManager.getInstance().getTopicListByType("0", "attribute", key, refreshHandle);
			break;
		case CATEGORY_TYPE:
			if (key.equals("最热")) {
				TopicManager.getInstance().getHotTopicList("0", refreshHandle);
			} else if (key.equals("最新")) {
				TopicManager.getInstance().getNewestTopicList("0", TopicData.DEFAULT_PAGE_COUNT, refreshHandle);
			} else {
				TopicManager.getInstance().getTopicListByCategory("0", key, refreshHandle);
			}
			break;
		default:
			break;
		}
	}
	
	private void loadMore() {
		// Must branch exactly like refresh, so the saved cursor pages through the same list it
		// came from; followTopicData is set because pull-up is only enabled after refreshHandle
		// stored a response.
		switch (currentType) {
		case ATTRIBUTE_TYPE:
			TopicManager.getInstance().getTopicListByType(followTopicData.getNextCursor(), "attribute", key, loadMoreHandle);
			break;
		case CATEGORY_TYPE:
			if (key.equals("最热")) {
				TopicManager.getInstance().getHotTopicList(followTopicData.getNextCursor(), loadMoreHandle);
			} else if (key.equals("最新")) {
				TopicManager.getInstance().getNewestTopicList(followTopicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadMoreHandle);
			} else {
				TopicManager.getInstance().getTopicListByCategory(followTopicData.getNextCursor(), key , loadMoreHandle);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void clearMemory() {
		
	}

	@Override
	protected void reLoadAfterMemory() {
		
	}
	
	/**
	 * One listener shared by all rows; the adapter attaches it again on every bind.
	 */
	private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {
		
		@Override
		public void onSelect(LZTopic topic) {
			TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(CiyuanListTopicByAttributeOrCategoryActivity.this,
					topic.getId(), false, "");
		}
	};
	
	private class FollowTopicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return topics.size();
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
			// Every bind reapplies the topic, the listener and the display options, so a recycled
			// view keeps nothing from an earlier row; in this list the join button, member count
			// and description are always shown.
			if (convertView == null) {
				convertView = new TopicListviewItemView(CiyuanListTopicByAttributeOrCategoryActivity.this);
			}
			((TopicListviewItemView) convertView).setTopic(topics.get(position));
			((TopicListviewItemView) convertView).setOnSelectTopicListener(onSelectTopicListener);
			((TopicListviewItemView) convertView).showJoinButton(true);
			((TopicListviewItemView) convertView).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
			((TopicListviewItemView) convertView).setTopicDescriptionVisibility(View.VISIBLE);
			
			return convertView;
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
	 * As a field initializer this runs while the activity object is constructed, so
	 * getCallbackPool() is called before onCreate.
	 */
	private ResponseCallback<TopicData> refreshHandle = new ResponseCallback<TopicData>(
            getCallbackPool()) {
        @Override
        public void onResponse(TopicData topicData) {
            pullToRefreshListView.onRefreshComplete();
            if (topicData != null) {
                followTopicData = topicData;
                // The adapter reads topics, so the reference is swapped before
                // notifyDataSetChanged.
                topics = topicData.getTopicList();
                followTopicAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            // Every failure shows the same generic message; the error details are not used.
            UIHelper.ToastBadMessage(R.string.getinfo_fail);
        }
    };
    
    private ResponseCallback<TopicData> loadMoreHandle = new ResponseCallback<TopicData>(
            getCallbackPool()) {
        @Override
        public void onResponse(TopicData topicData) {
            pullToRefreshListView.onRefreshComplete();
            if (topicData != null) {
            	// Keeps the first page's data object and extends it, moving its cursor forward for
            	// the next loadMore.
            	followTopicData.setNextCursor(topicData.getNextCursor());
            	followTopicData.addTopicList(topicData.getTopicList());
                followTopicAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(R.string.getinfo_fail);
        }
    };
    
    
	
	/**
	 * Example: cursor "0" leaves pull-down only, while any other value such as "20" enables BOTH;
	 * unlike the other screens this reads followTopicData and its cursor with no null check, and
	 * both callers reach it only after a non-null response.
	 */
	private void changeListViewMode() {
        if (followTopicData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

}
