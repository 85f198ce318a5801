/*
 * Shows a pull-to-refresh list of special subjects that TopicManager fetches page by page using a
 * string cursor. A pull-down requests cursor "0", then replaces both the stored page data and the
 * displayed list. A pull-up requests the stored next cursor and appends the new rows. After each
 * successful response, changeListViewMode picks the allowed pull directions. clearMemory releases
 * the views and data and nulls the list view, so late callbacks return early; reLoadAfterMemory
 * rebuilds the screen by running onCreate again.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.bean.LZSpecialSubjectData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.MemoryUtil;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.base.view.SpecialSubjectItemView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;

import java.util.List;

public class SpecialSubjectListActivity extends BaseActivity implements OnRefreshListener2<ListView>{
	private PullToRefreshListView pullToRefreshListView;
	private ListView specialSubjectListView;
	private SpecialSubjectAdapter specialSubjectAdapter;
	/**
	 * Rows the adapter reads directly; null counts as zero rows.
	 */
	private List<LZSpecialSubject> specialSubjects;
	/**
	 * Page data from the last refresh; each load-more overwrites only its next cursor. Pull-up is
	 * enabled only after a refresh has set this, so loadMore never sees it unset.
	 */
	private LZSpecialSubjectData specialSubjectData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_subject_list_view);
		init();
	}

	private void init() {
		// Order matters: initData uses both list views that initViews looks up.
		initViews();
		initData();
	}

	private void initData() {
		specialSubjectAdapter = new SpecialSubjectAdapter();
		specialSubjectListView.setAdapter(specialSubjectAdapter);
		// Enters the refreshing state so the first page is requested without a manual pull.
		pullToRefreshListView.setRefreshing();
	}

	private void initViews() {
		setTitleMode(1);
		setTitle("专题");
		// lastActivityName and titleBar come from BaseActivity; the left button shows the previous
		// screen's name only when one was given.
		if(!TextUtils.isEmpty(lastActivityName)){
			titleBar.setLeftButtonText(lastActivityName);
		}
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.special_subject_listview);
		// Pull-up stays off until a first page supplies a cursor.
		pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		specialSubjectListView = pullToRefreshListView.getRefreshableView();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	private void refresh() {
		TopicManager.getInstance().getSpecialSubjects("0", refreshCallback);
	}

	private void loadMore() {
		TopicManager.getInstance().getSpecialSubjects(specialSubjectData.getNextCursor(), loadMoreCallback);
	}

	private TopicManager.SpecialSubjectListCallback refreshCallback = new TopicManager.SpecialSubjectListCallback() {
		
		@Override
		public void onResponse(LZSpecialSubjectData bean) {
			 // Once clearMemory has nulled the view, a late response is dropped.
			 if(null==pullToRefreshListView) return ;
			 // The spinner stops even when the bean is null, which keeps the old rows.
			 pullToRefreshListView.onRefreshComplete();
			 if(null!=bean){
				 specialSubjectData = bean;
				 specialSubjects=bean.getSpecialSubjects();
				 specialSubjectAdapter.notifyDataSetChanged();
				 changeListViewMode();
			 }
		}
		
		@Override
		public void onErrorResponse(ErrorData data) {
			if(null==pullToRefreshListView) return ;
			pullToRefreshListView.onRefreshComplete();
		}
	};
	
	/**
	 * Example: next cursor "0" allows only pull-down; any other value, such as "25", also enables
	 * pull-up. The cursor must not be null here.
	 */
	private void changeListViewMode() {
		if(specialSubjectData.getNextCursor().equals("0")){
			pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		}else {
			pullToRefreshListView.setMode(Mode.BOTH);
		}
	}
	
	private TopicManager.SpecialSubjectListCallback loadMoreCallback = new TopicManager.SpecialSubjectListCallback() {
		
		@Override
		public void onResponse(LZSpecialSubjectData bean) {
			if(null==pullToRefreshListView) return ;
			pullToRefreshListView.onRefreshComplete();
			if(null!=bean){
				specialSubjectData.setNextCursor(bean.getNextCursor());
				if(null!=bean.getSpecialSubjects()){
					// If the refresh brought no list, the first loaded page is adopted instead of
					// appended.
					if(null==specialSubjects){
						specialSubjects=bean.getSpecialSubjects();
					}else {
						specialSubjects.addAll(bean.getSpecialSubjects());
					}
				}
				specialSubjectAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData data) {
			if(null==pullToRefreshListView) return ;
			pullToRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * Rows are built in getView by position from specialSubjects; getItem and getItemId return
	 * fixed values.
	 */
	private class SpecialSubjectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if(null==specialSubjects) return 0;
			return specialSubjects.size();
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
			// Recycled rows are reused and only rebound to the subject at this position.
			if(null==convertView){
				convertView = new SpecialSubjectItemView(SpecialSubjectListActivity.this);
			}
			((SpecialSubjectItemView)convertView).setSpecialSubject(specialSubjects.get(position));
			return convertView;
		}
	};

	
	@Override
	protected void clearMemory() {
		// Only the currently attached child rows are visited; each one that is a ClearMemoryObject
		// releases its content.
		if (specialSubjectListView != null && specialSubjectListView.getChildCount() > 0) {
			for (int i = 0; i < specialSubjectListView.getChildCount(); i++) {
				View childView = specialSubjectListView.getChildAt(i);
				if (childView instanceof ClearMemoryObject) {
					((ClearMemoryObject) childView).clearMemory(true);
				}
			}
		}

		if (pullToRefreshListView != null) {
			pullToRefreshListView.releaseViews();
			// Nulling this makes any pending callback return early.
			pullToRefreshListView=null;
		}

		if (specialSubjectListView != null) {
			specialSubjectListView.setAdapter(null);
			specialSubjectListView.clearFocus();
			specialSubjectListView = null;
		}

		if (specialSubjects != null) {
			specialSubjects.clear();
			specialSubjects = null;
		}

		specialSubjectAdapter = null;

		titleBar = null;

		MemoryUtil.fixInputMethodManagerLeak(this);
	}

	@Override
	protected void reLoadAfterMemory() {
		// onCreate(null) sets the layout again and reruns init, which creates a new adapter and
		// starts a new refresh.
		onCreate(null);
	}

}
