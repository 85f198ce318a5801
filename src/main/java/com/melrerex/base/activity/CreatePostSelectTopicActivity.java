/*
 * Shows a pinned-section list for picking a topic, and returns the picked topic to the caller.
 * Pull-down reloads the user's followed topics from cursor "0" into `datas` under a "my" header.
 * Pull-up loads the next page into the same list through `loadMoreHandle`. When the followed
 * cursor comes back as "0", `changeListViewMode` appends a recommended header, and later pages
 * come from editor topics. `datas`, `followTopicData` and the two flags are shared by the
 * callbacks, the adapter and the mode switch. Tapping a topic row puts it in the result Intent and
 * finishes.
 */
package com.melrerex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.GetItemTypeable;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class CreatePostSelectTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	
	protected void clearMemory() {}
	protected void reLoadAfterMemory() {}
	/**
	 * Holds only the latest page from a refresh; pages from load more are added to
	 * `followTopicData` and `datas` instead.
	 */
	private List<LZTopic> topics = new ArrayList<LZTopic>();
	private LZProgressDialog	mLZProgressDialog;
	/**
	 * Set once the short-list automatic load has fired, so `changeListViewMode` triggers it at
	 * most once per refresh; `refresh()` clears it.
	 */
	private boolean isAutoLoadData = false;
	private PullToRefreshPinnedSectionListView pullToRefreshListView;
	private ListView followTopicListView;
	private FollowTopicAdapter followTopicAdapter;
	/**
	 * Adapter rows in display order: section marker objects and `LZTopic` entries, each reporting
	 * its row type through `getItemType`.
	 */
	private List<GetItemTypeable> datas = new ArrayList<GetItemTypeable>(); //看上面FollowTopicAdapter需要传回的参数类型
	private long myUserId;
	/**
	 * Carries the next-page cursor: a refresh replaces it, load more only advances its cursor and
	 * appends topics, and "0" means the current source is exhausted.
	 */
	private TopicData followTopicData;
	
	/** section项 */
	private GetItemTypeable followSectionItemType = new GetItemTypeable(){
		@Override
		public void setItemType(int type) {}
		@Override
		public int getItemType() {
			return FollowTopicAdapter.MY_FOLLOW_SECTION_ITEM_TYPE;
		}
	};

	/** section项 */
	private GetItemTypeable recommendSectionItemType = new GetItemTypeable(){
		@Override
		public void setItemType(int type) {}
		@Override
		public int getItemType() {
			return FollowTopicAdapter.RECOMMEND_SECTION_ITEM_TYPE;
		}
	};
	

	
	// 是否已经加载精选圈子
	private boolean loadRecommendTopiced = false;
	
	private BaseResponseCallBack<TopicData> refreshHandle = new BaseResponseCallBack<TopicData>(getCallbackPool()) {

		@Override
		public void onResponse(TopicData response) {
			// Returns early if the list view was never set up; otherwise the pull indicator is
			// ended before the data changes.
			if (null == pullToRefreshListView) return;
			pullToRefreshListView.onRefreshComplete();
			if (response != null) {
				followTopicData = response;
				topics = response.getTopicList();
				setAllTopicItemType(topics);
				// A refresh rebuilds the rows from scratch: the "my" header, then the followed
				// topics, which are tagged first so `getItemViewType` picks the topic layout.
				datas.clear();
				datas.add(followSectionItemType);
				datas.addAll(topics);
				followTopicAdapter.notifyDataSetChanged();
				
				// Runs after the rows change, so an exhausted cursor appends the recommended
				// section right away.
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorResponse) {
			if (null == pullToRefreshListView) return;
			pullToRefreshListView.onRefreshComplete();
			// Shows the tip for the first error in the response.
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) errorResponse.getErrors().get(0)));
		}
	};

	private BaseResponseCallBack<TopicData> loadMoreHandle = new BaseResponseCallBack<TopicData>(getCallbackPool()) {

		@Override
		public void onResponse(TopicData response) {
			if (null == pullToRefreshListView) return;
			// The progress dialog is only shown by the automatic load in `changeListViewMode`; it
			// is dismissed here on both success and error.
			showOrDimissDialogInBase(mLZProgressDialog, false);
			pullToRefreshListView.onRefreshComplete();
			if (response != null) {
				// Appends instead of replacing, so editor topics land after the recommended header
				// that was already added.
				followTopicData.setNextCursor(response.getNextCursor());
				followTopicData.addTopicList(response.getTopicList());
				setAllTopicItemType(response.getTopicList());
				datas.addAll(response.getTopicList());
				followTopicAdapter.notifyDataSetChanged();
				
				changeListViewMode();
			}
		}
		@Override
		public void onErrorResponse(ErrorData errorResponse) {

			if (null == pullToRefreshListView) return;
			showOrDimissDialogInBase(mLZProgressDialog, false);
			pullToRefreshListView.onRefreshComplete();
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) errorResponse.getErrors().get(0)));
		}
	};
	
	private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {

		@Override
		public void onSelect(LZTopic topic) {

			Intent data = new Intent();
			data.putExtra("topic", topic);
			// -1 is `Activity.RESULT_OK`; the caller reads the chosen topic from the "topic"
			// extra.
			setResult(-1, data);
			finish();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_post_select_topic_activity_view);
		init();
}
	
	private void init() {
		// -- init datas
		myUserId = AppSettings.loadLongPreferenceByKey("uid", 0L);	
		
		initViews();
		
		initData();
	}
	
	private void initViews() {
		pullToRefreshListView = (PullToRefreshPinnedSectionListView)this.findViewById(R.id.follow_topic_listview);
		// Set a listener to be invoked when the list should be refreshed.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		// The inner `ListView` is the one that receives the adapter.
		followTopicListView = pullToRefreshListView.getRefreshableView();
		
		 mLZProgressDialog = new LZProgressDialog(CreatePostSelectTopicActivity.this);
		 mLZProgressDialog.setMessage("正在加载");
		
		setTitle("选择次元");
		if (null != titleBar) {
			titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
		}
	}
	
	@Override
	public void onTitleLeftClick() {
		super.onTitleLeftClick();
		finish();
	}
	
	private void initData() {
		followTopicAdapter = new FollowTopicAdapter();
		followTopicListView.setAdapter(followTopicAdapter);
		
		// The adapter has to be attached first, because the refresh response calls
		// `notifyDataSetChanged` on it.
		pullToRefreshListView.setRefreshing();
	}
	
	private void refresh() {
		// Resetting both flags makes a refresh start again from followed topics and allows another
		// automatic load.
		loadRecommendTopiced = false;
		isAutoLoadData = false;
		TopicManager.getInstance().getFollowedTopics(myUserId, "0", TopicData.DEFAULT_PAGE_COUNT, refreshHandle);
	}
	
	private void loadMore() {
		// Pages through followed topics until the recommended section exists. After that, the
		// cursor, which was "0" when followed topics ran out, pages through editor topics 50 at a
		// time.
		if (!loadRecommendTopiced) {
			TopicManager.getInstance().getFollowedTopics(myUserId, followTopicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadMoreHandle);
		} else {
			TopicManager.getInstance().getEditorTopicsPaged(followTopicData.getNextCursor(), 50, loadMoreHandle);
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
	
	private void changeListViewMode() {
		// With cursor "0" and no recommended section yet, the header is added and pull-up stays
		// on. With cursor "0" after the recommended section, both sources are done and only
		// pull-down remains.
		if (followTopicData.getNextCursor().equals("0")) {
			if (!loadRecommendTopiced) {
				loadRecommendTopiced = true;
				datas.add(recommendSectionItemType);
				followTopicAdapter.notifyDataSetChanged();
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				
				//少于10条自动加载
				if (null != datas && datas.size() < 10) {
					// For example, 3 followed topics give 1 header + 3 + 1 header = 5 rows, below
					// 10, so editor topics load at once behind the dialog.
					if (!isAutoLoadData) {
						showOrDimissDialogInBase(mLZProgressDialog, true);
						loadMore();
						isAutoLoadData = true;
					}
				}
			} else {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			// More pages remain, so both pull directions are enabled.
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
	
	/**
	 * Reads `datas` directly, with three row types; the two section types stay pinned while
	 * scrolling.
	 */
	private class FollowTopicAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		public static final int MY_FOLLOW_SECTION_ITEM_TYPE = 0;
		public static final int RECOMMEND_SECTION_ITEM_TYPE = 1;
		public static final int TOPIC_ITEM_TYPE = 2;
		
		@Override
		public int getCount() {
			return datas.size();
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
		public int getViewTypeCount() {
			// Must cover every value `getItemViewType` can return, 0 through 2.
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			return datas.get(position).getItemType();
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			if (viewType == MY_FOLLOW_SECTION_ITEM_TYPE || viewType == RECOMMEND_SECTION_ITEM_TYPE) {
				return true;
			}
			return false;
		}
		
		@Override
		public View getView(int position, View contentView, ViewGroup viewGroup) {
			View view = null;
			int itemViewType = getItemViewType(position);
			// The list recycles views by view type, so a reused view matches the casts below just
			// as a new one from `createViewByItemType` does.
			if (null == contentView) {
				view = createViewByItemType(itemViewType);
			} else {
				view = contentView;
			}
			switch (itemViewType) {
			case MY_FOLLOW_SECTION_ITEM_TYPE:
				((SectionHeadView)view).setHeadIndex("我的次元");
				break;
			case RECOMMEND_SECTION_ITEM_TYPE:
				((SectionHeadView)view).setHeadIndex("精选次元");
				break;
			case TOPIC_ITEM_TYPE:
				TopicListviewItemView itemView = (TopicListviewItemView) view;
				itemView.setTopic((LZTopic) datas.get(position));
				itemView.setOnSelectTopicListener(onSelectTopicListener);
				// Sets up the row for picking: join button hidden, member count and description
				// shown, and a tap goes to `onSelectTopicListener`.
				itemView.showJoinButton(false);
				itemView.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
				itemView.setTopicDescriptionVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			return view;
		}
		
		
		private View createViewByItemType(int type) {
			View createView = null;
			switch (type) {
			case MY_FOLLOW_SECTION_ITEM_TYPE:
				createView = new SectionHeadView(CreatePostSelectTopicActivity.this);
				break;
			case RECOMMEND_SECTION_ITEM_TYPE:
				createView = new SectionHeadView(CreatePostSelectTopicActivity.this);
				break;
			case TOPIC_ITEM_TYPE:
				createView = new TopicListviewItemView(CreatePostSelectTopicActivity.this);
				break;
			default:
				break;
			}
			// Stays null for any type other than the three constants.
			return createView;
		}
	}
	
	/**
	 * 给所有TopicItemType
	 * @param topics
	 */
	private void setAllTopicItemType(List<LZTopic> topics) {
		// Nothing to tag when there are no topics.
		if (ToolUtil.isListEmpty(topics)) {
			return;
		}
		for (LZTopic topic : topics) {
			// This tag is what `getItemViewType` returns for topic rows.
			topic.setItemType(FollowTopicAdapter.TOPIC_ITEM_TYPE);
		}
	}
}
