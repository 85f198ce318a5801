/*
 * Lets the user pick a topic from a list, or create a new one named after the search keyword, and
 * hands the choice back to the caller as the "topic" extra of a RESULT_OK intent before finishing.
 * By default the list shows recent and followed topics. Once a search starts, refresh and loadMore
 * go to the search endpoint instead. Every load goes through TopicManager with a cursor. One of
 * four callbacks then replaces or extends topicList, which the adapter reads directly. The mutable
 * state that ties these paths together is isSearching, keyword, topicData and topicList.
 */
package com.melrerex.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.logger.Logger;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectTopicActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener,
		SearchView.OnSearchListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private TitleBarView titleBarView;
	private LinearLayout searchLinearLayout;
	private ListView topicListView;
	private PullToRefreshPinnedSectionListView pullToRefreshListView;
	private View headerView;
	private SearchView searchView;
	private LinearLayout noTopicLinearLayout;
	private ImageView picImageView;
	private TextView introTextView;
	private ScrollView noTopicScrollView;
	private TextView createTopicTextView;
	
	/**
	 * Rows of mixed item types (0 section, 1 topic, 2 create) that drive the adapter; stays null
	 * until the first response, which getCount treats as zero rows.
	 */
	private List<LZTopic> topicList;
	/**
	 * Last page response; its next cursor feeds loadMore and changeListViewMode, so it must be set
	 * by a refresh before any load-more runs.
	 */
	private TopicData topicData;
	
	private SelectTopicAdapter selectTopicAdapter;
	
	private String keyword;
	/**
	 * Chooses whether refresh and loadMore call searchTopics or getFollowedTopics.
	 */
	private boolean isSearching = false;
	/**
	 * Read once in initData and put ahead of the followed topics on every non-search refresh.
	 */
	private List<LZTopic> recentTopics;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_topic_view);
        initView();
        initData();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }

    
    private void initView() {
    	titleBarView = (TitleBarView)findViewById(R.id.title_bar_view);
    	titleBarView.setMode(TitleBarView.MODE_LEFT);
    	titleBarView.setTitle(getResources().getString(R.string.event_tag));
    	searchLinearLayout = (LinearLayout)findViewById(R.id.ll_search);
    	noTopicLinearLayout = (LinearLayout)findViewById(R.id.ll_no_topic);
    	introTextView = (TextView)findViewById(R.id.tv_intro);
    	noTopicScrollView = (ScrollView)findViewById(R.id.sl_no_topic);
    	createTopicTextView = (TextView)findViewById(R.id.tv_create_topic);
    	titleBarView.setOnItemClickListener(this);
    	pullToRefreshListView = (PullToRefreshPinnedSectionListView)findViewById(R.id.topic_listview);
    	pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	pullToRefreshListView.setOnRefreshListener(this);
    	topicListView = pullToRefreshListView.getRefreshableView();
    	topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Positions count list header views first, so they are subtracted before indexing
				// topicList; section rows (type 0) fall through and do nothing.
				if (position >= topicListView.getHeaderViewsCount()) {
					LZTopic topic = topicList.get(position - topicListView.getHeaderViewsCount());
					if (topic.getItemType() == 2) {
						createNewTopic();
					} else if (topic.getItemType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("topic", topicList.get(position - topicListView.getHeaderViewsCount()));
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
    	
    	createTopicTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createNewTopic();
			}
		});
    	
    	initNotopicLinearLayout();
    	
    	// The search bar goes into searchLinearLayout above the list, not into the list as a
    	// header, so it does not shift list positions.
    	headerView = LayoutInflater.from(this).inflate(R.layout.search_view, null);
    	searchView = (SearchView)headerView.findViewById(R.id.search_bar_view);
    	searchView.setOnTextChangedSearch(true);
    	searchView.setHintText("在这里可以搜索或创建次元噢");
    	searchView.setNeedCancleChange(0);
    	searchView.setOnSearchListener(SelectTopicActivity.this);
    	searchLinearLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * Returns a topic with id -1 and the current keyword as its title, under the same "topic"
     * extra a picked topic uses.
     */
    private void createNewTopic() {
    	
    	LZTopic topic = new LZTopic();
		topic.setId(-1L);
		topic.setTitle(keyword);
		Intent intent = new Intent();
		intent.putExtra("topic", topic);
		setResult(RESULT_OK, intent);
		finish();
    }
    
    private void initNotopicLinearLayout() {
    	picImageView = (ImageView)findViewById(R.id.iv_pic);
    	// The picture is made square at four ninths of the screen width; for example, a width of
    	// 1080 gives 480 by 480.
    	float formatWidth = Define.widthPx / 9 * 4;
    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) picImageView.getLayoutParams();
    	layoutParams.width = (int) formatWidth;
    	layoutParams.height = (int) formatWidth;
    }

	@Override
	public void onTitleBarItemClick(int index) {
		
		switch (index) {
		// Index 1 is the title bar item that closes the screen without setting a result.
		case 1:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void startSearch() {
		isSearching = true;
	}

	@Override
	public void doSearch(String keyword) {
		// The keyword is stored before refresh, because the search call and the create row both
		// read the field.
		this.keyword = keyword;
		refresh();
	}

	@Override
	public void stopSearch() {
		isSearching = false;
		// Leaving search hides the empty-result panel and reloads followed topics directly,
		// without showing the pull indicator.
		noTopicScrollView.setVisibility(View.GONE);
		getFollowTopic();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}
	
	private void initData() {
		
		// The adapter is attached while topicList is still null, so it shows no rows until a
		// callback fills the list.
		selectTopicAdapter = new SelectTopicAdapter();
		topicListView.setAdapter(selectTopicAdapter);
		recentTopics = TopicManager.getInstance().getRecentTopics();
		pullToRefreshListView.setRefreshing();
	}
	
	private void getFollowTopic() {
		// Falls back to -1 when no uid is saved; the first page is always requested with cursor
		// "0".
		long uid = AppSettings.loadLongPreferenceByKey("uid", -1L);
		TopicManager.getInstance().getFollowedTopics(uid, String.valueOf(0), TopicData.DEFAULT_PAGE_COUNT,
				getFollowCallback);
	}
	
	private void getMoreFollowTopic() {
		long uid = AppSettings.loadLongPreferenceByKey("uid", -1L);
		TopicManager.getInstance().getFollowedTopics(uid, topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT,
				loadMoreFollowCallback);
	}
	
	private void refresh() {
		if (isSearching) {
			TopicManager.getInstance().searchTopics(keyword, String.valueOf(0), TopicData.DEFAULT_PAGE_COUNT,
					searchCallback);
		} else {
			getFollowTopic();
		}
	}
	
	private void loadMore() {
		if (isSearching) {
			TopicManager.getInstance().searchTopics(keyword, topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT,
					searchLoadMoreCallback);
		} else {
			getMoreFollowTopic();
		}
	} 
	
	class ViewHolder {
		TextView followersCountTextView;
		TextView postsCountTextView;
		TextView titleTextView;
		LinearLayout itemLayout;
		View dividerView;
	}

	
	
	
	/**
	 * Row types come from each topic's item type; type 0 rows are pinned, so a section title stays
	 * at the top while its rows scroll.
	 */
	class SelectTopicAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		@Override
		public int getCount() {
			return topicList == null ? 0 : topicList.size();
		}

		@Override
		public Object getItem(int position) {
			return topicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return topicList.get(position).getId();
		}

		// item types: 0 = section header, 1 = topic, 2 = "create topic" entry
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			int itemViewType = getItemViewType(position);
			if (convertView == null) {
				// A view is only recycled for the same view type, so the type 1 fields set here
				// are present whenever a type 1 row is bound later.
				vh = new ViewHolder();
				if (itemViewType == 0) {
					convertView = LayoutInflater.from(SelectTopicActivity.this).inflate(R.layout.select_topic_section_view, null);
				} else if (itemViewType == 1) {
					convertView = LayoutInflater.from(SelectTopicActivity.this).inflate(R.layout.select_topic_item_view, null);
					vh.dividerView = convertView.findViewById(R.id.divider_view);
					vh.followersCountTextView = (TextView)convertView.findViewById(R.id.tv_followers_count);
					vh.postsCountTextView = (TextView)convertView.findViewById(R.id.tv_posts_count);
				} else {
					convertView = LayoutInflater.from(SelectTopicActivity.this).inflate(R.layout.select_topic_add_item_view, null);
				}
				vh.itemLayout = (LinearLayout)convertView.findViewById(R.id.ll_topic_item);
				vh.titleTextView = (TextView)convertView.findViewById(R.id.tv_title);
				convertView.setTag(vh);
			}
			vh = (ViewHolder)convertView.getTag();
			if (getItemViewType(position) == 0) {
				
				vh.titleTextView.setText(topicList.get(position).getSectionText());
			} else if (getItemViewType(position) == 1) {
		
				vh.titleTextView.setText(topicList.get(position).getTitle());
				vh.postsCountTextView.setText("发布:" + topicList.get(position).getPostsCount());
				vh.followersCountTextView.setText("入驻:" + topicList.get(position).getFollowersCount());
				// The divider is hidden when the next row starts a new section, so a section never
				// begins under a line; the last row keeps whatever state its view already had.
				if (position + 1 < getCount()) {
					int nextItemViewType = getItemViewType(position + 1);
					if (nextItemViewType == 0) {
						vh.dividerView.setVisibility(View.GONE);
					} else {
						vh.dividerView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				
				// The create row is hidden as a whole when some row's title equals the keyword
				// exactly, so the user cannot create a topic that already appears.
				boolean isAlreadyExist = false;
				for (int i = 0; i < topicList.size(); i++) {

					String title = topicList.get(i).getTitle() == null ? "" : topicList.get(i).getTitle();
					if (keyword.equals(title)) {
						isAlreadyExist = true;
						break;
					}
				}
				if (isAlreadyExist) {
					convertView.findViewById(R.id.ll_whole_topic_item).setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.ll_whole_topic_item).setVisibility(View.VISIBLE);
				}
				int timelineTopColor = getResources().getColor(R.color.timeline_top);
				String content = getResources().getString(R.string.create_ciyuan);
				if (TextUtils.isEmpty(keyword)) {
					content = String.format(content, "N");
					vh.itemLayout.setVisibility(View.GONE);
				} else {
					// The span assumes the keyword starts at character 2 of the formatted text;
					// for the keyword "猫" it colors characters 2 to 3.
					content = String.format(content, keyword);
					int startSpan = 2;
					int length = keyword.length();
					SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(timelineTopColor);
					spannableStringBuilder.setSpan(foregroundColorSpan, startSpan, startSpan + length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					vh.titleTextView.setText(spannableStringBuilder);
					vh.itemLayout.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			
			return topicList.get(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			
			// Must stay 3 to match the three item types, or recycled views could be bound to the
			// wrong layout.
			return 3;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 0;
		}
	}
	
	private void changeListViewMode() {
		
		// Cursor "0" means no further page, so only pull-down stays enabled; any other cursor also
		// enables pull-up to load more.
		if (topicData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
	
	private void sortTopicList() {

		// Titles are sorted by length, shortest first, and a null title counts as 0.
		// Collections.sort is stable, so titles of equal length keep the order the server sent.
		// Lengths are never negative, so left - right cannot overflow.
		// Only the entries after the last section header or create row are sorted, so anything
		// before them keeps its position.
		int start = 0;
		for (int i = 0; i < topicList.size(); i++) {
			if (topicList.get(i).getItemType() != 1) {
				start = i + 1;
			}
		}
		Collections.sort(topicList.subList(start, topicList.size()), new Comparator<LZTopic>() {

			@Override
			public int compare(LZTopic topic1, LZTopic topic2) {
				int left = topic1.getTitle() == null ? 0 : topic1.getTitle().length();
				int right = topic2.getTitle() == null ? 0 : topic2.getTitle().length();
				return left - right;
			}
		});
	}

	/**
	 * Replaces the list with the first page of followed topics, adds a section row, sorts, and
	 * then puts recent topics in front. For example, recent [R] and server [X "abcd", Y "ab"]
	 * become [H, X, Y], then [H, Y, X], then [R, H, Y, X].
	 */
	private TopicManager.GetTopicListCallback getFollowCallback = new TopicManager.GetTopicListCallback() {

		@Override
		public void onResponse(TopicData data) {
			pullToRefreshListView.onRefreshComplete();
			if (data != null) {
				topicData = data;
				topicList = topicData.getTopicList();
				if (topicList != null && topicList.size() > 0) {
					
					LZTopic topic = new LZTopic(0, "我入驻的次元");
					// The section entry is inserted at the top, and sorting leaves it there as
					// the head of the followed topics.
					topicList.add(0, topic);
					sortTopicList();
				}
				// Recent topics are added after sorting, so they keep their stored order ahead of
				// the section row.
				if (recentTopics != null) {
					if (topicList == null) {
						topicList = new ArrayList<LZTopic>();
					}
					
					topicList.addAll(0, recentTopics);
				}
				selectTopicAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			// On error the indicator is stopped and the current list is left as it was.
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};

	private TopicManager.GetTopicListCallback loadMoreFollowCallback = new TopicManager.GetTopicListCallback() {

		@Override
		public void onResponse(TopicData data) {
			pullToRefreshListView.onRefreshComplete();
			if (data != null) {
				
				// The cursor is updated before changeListViewMode so the pull mode matches the new
				// page state.
				topicData.setNextCursor(data.getNextCursor());
				topicData.addTopicList(data.getTopicList());
				// Sorting again places the appended topics among those after the last section or
				// create row.
				sortTopicList();
				selectTopicAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshListView.onRefreshComplete();
		}

	};

	/**
	 * Replaces the list with search results, with a type 2 create row at the top. When there are
	 * no results, it shows the empty panel instead.
	 */
	private TopicManager.GetTopicListCallback searchCallback = new TopicManager.GetTopicListCallback() {

		@Override
		public void onResponse(TopicData data) {
			
			pullToRefreshListView.onRefreshComplete();
			if (data != null) {
				
				topicData = data;
				topicList = topicData.getTopicList();
				
				if (topicList != null && topicList.size() > 0) {
					
					// This row has type 2, so the adapter draws it as the create entry built from
					// the keyword, and tapping it calls createNewTopic.
					LZTopic topic = new LZTopic(2, "我入驻的次元");
					topicList.add(0, topic);
					noTopicScrollView.setVisibility(View.GONE);
					sortTopicList();
				}
				// The row added above keeps a non-empty list non-empty, so this branch runs only
				// when the server returned no topics.
				if (topicList == null || topicList.size() == 0) {
					
					noTopicScrollView.setVisibility(View.VISIBLE);
					String introStringBase = "第一个吃螃蟹的人一定是勇士！\n\n马上创建 %s次元";
					String introString = String.format(introStringBase, keyword);
					int topicColor = getResources().getColor(R.color.topic_tag_bg);
					SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(introString);
					// The colored span starts at a fixed offset in the formatted intro and covers
					// the keyword length plus one character.
					spannableBuilder.setSpan(new ForegroundColorSpan(topicColor), 19 + 1, 19 + 1 + keyword.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					introTextView.setText(spannableBuilder);
				}
				
				// Each result path ends by notifying the adapter and updating the pull mode from
				// the new cursor.
				selectTopicAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};

	/**
	 * Appends a further search page to the existing topicData and re-sorts it, just as the
	 * followed-topic load-more does.
	 */
	private TopicManager.GetTopicListCallback searchLoadMoreCallback = new TopicManager.GetTopicListCallback() {

		@Override
		public void onResponse(TopicData data) {
			pullToRefreshListView.onRefreshComplete();
			if (data != null) {
				
				topicData.setNextCursor(data.getNextCursor());
				topicData.addTopicList(data.getTopicList());
				sortTopicList();
				selectTopicAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			// The list stays unchanged on failure; only the indicator stops and the error is
			// logged.
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};
}
