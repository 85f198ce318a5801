/*
 * Shows a paged list of hot posts with pull-to-refresh. refresh() asks for the page at cursor "0"
 * and replaces newsData and newsList. loadMore() asks for newsData's next cursor and appends
 * through newsData. After each successful response, changeListViewMode enables pull-up only while
 * the next cursor is not "0". Each row is an original or a forwarded post, chosen by whether the
 * post carries a reposted item, and its delete and like callbacks change newsList at the bound
 * position.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.logger.Logger;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.news.NewsForwardItemView;
import com.melrerex.news.NewsItemFooterView;
import com.melrerex.news.NewsItemView;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.TitleBarView;

import java.util.List;

/**
 * 
 * @description 热门推荐接口列表
 */
public class ExploreHotPostListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,TitleBarView.OnTitleBarItemClickListener{

	private TitleBarView titleBarView;
	private PullToRefreshListView pullToRefreshListView;
	private ListView hotPostListView;
	private List<LZNews> newsList;
	private NewsData newsData;
	private NewsAdapter newsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explore_hot_post_list);
		init();
	}
	
	private void init(){
		initViews();
		initData();
	}
	
	private void initData() {
		newsAdapter = new NewsAdapter();
		hotPostListView.setAdapter(newsAdapter);
		// Only puts the list into its refreshing state; the first page arrives through refresh()
		// and refreshNewsCallback.
		pullToRefreshListView.setRefreshing();
	}

	private void initViews(){
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.hot_post_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		titleBarView.setOnItemClickListener(this);
		titleBarView.setTitle("高能帖子");
		hotPostListView = pullToRefreshListView.getRefreshableView();
	}
	
	private void refresh(){
		NewsManager.getInstance().getExploreHotPostList("0",refreshNewsCallback);
	}
	
	private void loadMore(){
		// Pull-up is enabled only by changeListViewMode, which runs after newsData has been set,
		// so newsData is non-null whenever this can be reached.
		NewsManager.getInstance().getExploreHotPostList(newsData.getNextCursor(),loadMoreNewsCallback);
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
		// A next cursor of "0" means no further page, giving pull-down only; any other cursor,
		// e.g. "20", enables both directions.
		if (newsData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
	
	@Override
	public void onTitleBarItemClick(int position) {
		switch (position) {
		case 1:
			finish();
			break;
		}
	}
	
	private NewsManager.GetNewsListCallback refreshNewsCallback = new NewsManager.GetNewsListCallback() {

		@Override
		public void onResponse(NewsData data) {
			// The spinner is stopped first so it ends even when the response carries no data.
			pullToRefreshListView.onRefreshComplete();
			if (data != null) {
				newsData = data;
				newsList = data.getNewsList();
				newsAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};
	
	private NewsManager.GetNewsListCallback loadMoreNewsCallback = new NewsManager.GetNewsListCallback() {

		@Override
		public void onResponse(NewsData data) {
			pullToRefreshListView.onRefreshComplete();
			if (data != null) {
				// Load-more keeps the existing newsData, moving its cursor and appending the new
				// page to it instead of replacing it.
				newsData.setNextCursor(data.getNextCursor());
				newsData.addNewsList(data.getNewsList());
				newsAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};
	
	
	class NewsAdapter extends BaseAdapter {
		
		@Override
		public int getItemViewType(int position) {
			// Rows whose post has no reposted item use the original layout; all others use the
			// forward layout.
			return (newsList.get(position).getRepostedNews() == null ? 
					LZNews.NewsItemType.ORIGINAL.type : LZNews.NewsItemType.FORWARD.type);
		}

		@Override
		public int getViewTypeCount() {
			// Every type returned by getItemViewType must be below this count for ListView's
			// recycling.
			return 4;
		}

		@Override
		public int getCount() {
			return (newsList == null ? 0 : newsList.size());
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			int itemType = getItemViewType(position);
			ViewHolder viewHolder;
			// A new row gets a holder with only the field that matches its type; recycled rows
			// come back with the same type, so that field is the one set.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = createViewWithItemType(itemType);
				if (itemType == LZNews.NewsItemType.ORIGINAL.type) {
					viewHolder.newsItemView = (NewsItemView) convertView;
				} else if (itemType == LZNews.NewsItemType.FORWARD.type) {
					viewHolder.newsForwardItemView = (NewsForwardItemView) convertView;
				}
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (itemType == LZNews.NewsItemType.ORIGINAL.type) {
				//普通原创帖子
				viewHolder.newsItemView.setUpData(newsList.get(position), 
						new NewsItemFooterView.DeleteNewsCallback() {
					
					@Override
					public void onDelete(boolean isSuccess) {
						if (isSuccess) {
							// The position is the one captured when this row was bound;
							// the adapter is then told its data changed.
							newsList.remove(position);
							newsAdapter.notifyDataSetChanged();
						}
					}
				}, new NewsItemFooterView.LikeNewsCallback() {
					
					@Override
					public void onLike(boolean isLike, int likeCount) {
						// Writing the like state into the model entry means a later rebind of this
						// row shows the updated count.
						likeCallback(isLike, position, likeCount);
					}
					
				}, false, true);
			} else if (itemType == LZNews.NewsItemType.FORWARD.type) {
				//转发帖子
				viewHolder.newsForwardItemView.setUpData(newsList.get(position), 
				new NewsItemFooterView.DeleteNewsCallback() {
					
					@Override
					public void onDelete(boolean isSuccess) {
						if (isSuccess) {
							newsList.remove(position);
							newsAdapter.notifyDataSetChanged();
						}
					}
				}, new NewsItemFooterView.LikeNewsCallback() {
					
					@Override
					public void onLike(boolean isLike, int likeCount) {
						likeCallback(isLike, position, likeCount);
					}
					
				}, false);
			}
			return convertView;
		}
		
		private void likeCallback(boolean isLike, int position, int likeCount) {
			newsList.get(position).setLike(isLike);
			newsList.get(position).setLikeCount(likeCount);;
		}
		
		private View createViewWithItemType(int itemType) {
			if (itemType == LZNews.NewsItemType.ORIGINAL.type) {
				return new NewsItemView(ExploreHotPostListActivity.this);
			} else if (itemType == LZNews.NewsItemType.FORWARD.type) {
				return new NewsForwardItemView(ExploreHotPostListActivity.this);
			} 
			
			// Null is returned for any type other than original or forward.
			return null;
		}
		
	}
	
	/**
	 * Holds one row's view; only the field matching the row's type is non-null.
	 */
	class ViewHolder{
		NewsItemView newsItemView;
		NewsForwardItemView newsForwardItemView;//被转载帖子View
	}
	
}
