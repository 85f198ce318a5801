/*
 * Shows a ranked list of users for one of four ranking kinds, chosen by the "type" intent extra.
 * The kind decides both the title and the request parameter. Pulling down fetches from cursor "0"
 * and replaces the data. Pulling up fetches from the stored next cursor and appends. After each
 * successful response the list mode is switched, so pull-up is offered only while the cursor is
 * not "0".
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class CiyuanRankListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,TitleBarView.OnTitleBarItemClickListener {
	
	private ListView rankUserListView;
	private PullToRefreshListView pullToRefreshListView;
	private RankListAdapter adapter;
	private TitleBarView titleBarView;
	
	private List<LZUser> userList = new ArrayList<LZUser>();
	private UserData userData;
	
	public static final int RANK_POST_TYPE = 0;
	public static final int RANK_FOLLOWED_TYPE = 1;
	public static final int RANK_COMMENT_TYPE = 2;
	public static final int RANK_IMAGE_COMMENT_TYPE = 3;
	/**
	 * Defaults to the post ranking when the extra is missing. A value outside 0–3 leaves
	 * paramsType empty and the title unset.
	 */
	public int currentType = RANK_POST_TYPE;
	public String paramsType = "";
	
	private UserManager.GetUserListCallback getRankUserRefreshHandle = new UserManager.GetUserListCallback(){

		@Override
		public void onResponse(UserData userData) {
			// The refresh indicator is stopped before the null check, so it also stops when no
			// data arrives.
			pullToRefreshListView.onRefreshComplete();
			if(userData!=null)
			{
				CiyuanRankListActivity.this.userData = userData;
				// userList now refers to the list from userData. Load-more does not reassign
				// userList; it appends through userData instead.
				userList = userData.getUserList();
				adapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshListView.onRefreshComplete();
		}
		
	};
	
	private UserManager.GetUserListCallback getRankUserLoadMoreHandle = new UserManager.GetUserListCallback(){

		@Override
		public void onResponse(UserData data) {
			pullToRefreshListView.onRefreshComplete();
			if(data!=null)
			{
				// This relies on userData from an earlier refresh. Pull-up is enabled only after
				// changeListViewMode has run on a successful response.
				userData.setNextCursor(data.getNextCursor());
				userData.addUserList(data.getUserList());
				adapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshListView.onRefreshComplete();
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_list_view);
		
		currentType = getIntent().getIntExtra("type", CiyuanRankListActivity.RANK_POST_TYPE);
		
		getParamsType();
		
		init();
	}
	
	private void init()
	{
		initViews();
		
		initData();
	}
	
	private void getParamsType()
	{
		switch (currentType) {
		case RANK_POST_TYPE:
			paramsType = "post";
			break;
		case RANK_FOLLOWED_TYPE:
			paramsType = "followed";
			break;
		case RANK_COMMENT_TYPE:
			paramsType = "comment";
			break;
		case RANK_IMAGE_COMMENT_TYPE:
			paramsType = "image_comment";
			break;

		default:
			break;
		}
	}
	
	private void initViews()
	{
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.rank_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		rankUserListView = pullToRefreshListView.getRefreshableView();
		
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		titleBarView.setOnItemClickListener(this);
		
		switch (currentType) {
		case RANK_POST_TYPE:
			titleBarView.setTitle("发帖机器");
			break;
		case RANK_FOLLOWED_TYPE:
			titleBarView.setTitle("吸粉狂魔");
			break;
		case RANK_COMMENT_TYPE:
			titleBarView.setTitle("评论大湿");
			break;
		case RANK_IMAGE_COMMENT_TYPE:
			titleBarView.setTitle("毁图机器");
			break;
		default:
			break;
		}
		titleBarView.setVisibility(View.VISIBLE);
		
	}
	
	private void initData()
	{
		adapter = new RankListAdapter();
		
		rankUserListView.setAdapter(adapter);
		
		// This is where the first fetch starts, because init never calls refresh or loadMore
		// directly.
		pullToRefreshListView.setRefreshing();
	}
	
	private void refresh()
	{
		// Cursor "0" asks for the first page.
		TopicManager.getInstance().getRankListData("0",paramsType,getRankUserRefreshHandle);
	}
	
	private void loadMore()
	{
		TopicManager.getInstance().getRankListData(userData.getNextCursor(),paramsType,getRankUserLoadMoreHandle);
	}
	
	private void changeListViewMode()
	{
		// For example, a next cursor of "0" leaves only pull-down, while a cursor such as "20"
		// enables both directions.
		if(userData.getNextCursor().equals("0"))
		{
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		else
		{
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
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
	
	private class RankListAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; rows are built only in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null)
			{
				convertView = new RankListItemView(CiyuanRankListActivity.this);
			}
			((RankListItemView)convertView).setRankUser(String.valueOf(position+1), userList.get(position), currentType);
			return convertView;
		}
		
	}

	@Override
	public void onTitleBarItemClick(int position) {
		switch (position) {
		// Title bar item 1 closes the screen; any other position is ignored.
		case 1:
			finish();
			break;

		default:
			break;
		}
	}

}
