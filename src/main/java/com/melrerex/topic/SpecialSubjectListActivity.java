/*
 * Paged list of special subjects. A pull-down asks TopicManager for the first page with cursor
 * "0". A pull-up asks for the next page with the cursor from the latest response. data keeps that
 * latest response, and subjects keeps the rows shown, which are replaced by a first page and
 * extended by later pages. updateRefreshMode turns on pull-up only while the cursor is not "0".
 * The adapter shows one SpecialSubjectItemView per subject.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.TopicManager.SubjectListCallback;
import com.melrerex.model.LZResponse;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.bean.LZSpecialSubjectData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.MemoryUtil;
import com.melrerex.view.Recyclable;

import java.util.List;

public class SpecialSubjectListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{


	/**
	 * This is the first page's own list object, and later pages are appended to it.
	 */
	List<LZSpecialSubject> subjects;
	/**
	 * Latest response. Its next cursor drives requestNextPage and updateRefreshMode.
	 */
	LZSpecialSubjectData data;

	SubjectListAdapter adapter;

	PullToRefreshListView refreshListView;
	private ListView listView;
	
	@Override
	protected void clearMemory() {
		if (listView != null && listView.getChildCount() > 0) {
			for (int i = 0; i < listView.getChildCount(); i++) {
				View view = listView.getChildAt(i);
				if (view instanceof Recyclable) {
					((Recyclable) view).recycle(true);
				}
			}
		}
		// 取消拉动刷新的监听器，销毁拉动刷新的ListView
		if (refreshListView != null) {
			refreshListView.releaseViews();
			refreshListView = null;
		}
		// 释放ListView
		if (listView != null) {
			listView.setAdapter(null);
			listView.clearFocus();
			listView = null;
		}
		// With subjects null, getCount returns 0, and next pages are ignored until a first page
		// arrives.
		if (subjects!=null) {
			subjects.clear();
			subjects=null;
		}
		adapter=null;
		titleBar=null;
		MemoryUtil.fixInputMethodManagerLeak(this);
	}

	@Override
	protected void reLoadAfterMemory() {
		// Runs onCreate again with no saved state, which rebuilds the views and starts a new
		// refresh.
		this.onCreate(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.special_subject_list_view);
		this.initViews();
	}

	private void initViews() {
		this.setupViews();
		this.setupAdapter();
	}

	private void setupAdapter() {
		adapter=new SubjectListAdapter();
		listView.setAdapter(adapter);
		// 自动刷新数据
		refreshListView.setRefreshing();
	}

	private void setupViews() {
		this.setTitleBarMode(1);
		this.setTitleText("专题");
		if (!TextUtils.isEmpty(this.leftButtonText)) {
			this.titleBar.setLeftButtonText(this.leftButtonText);
		}
		refreshListView = (PullToRefreshListView) this.findViewById(R.id.special_subject_listview);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
		listView = refreshListView.getRefreshableView();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.requestFirstPage();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		this.requestNextPage();
	}

	private void requestFirstPage(){
		// "0" asks for the first page. The same value marks the end in updateRefreshMode.
		TopicManager.getInstance().getSpecialSubjectList("0", firstPageCallback);
	}
	
	private void requestNextPage(){
		// This needs data from an earlier response. Pull-up is turned on only by
		// updateRefreshMode, which runs after data is set.
		TopicManager.getInstance().getSpecialSubjectList(data.getNextCursor(), nextPageCallback);
	}
	
	private SubjectListCallback  firstPageCallback= new SubjectListCallback(){

		@Override
		public void onGetSubjectList(LZSpecialSubjectData specialSubjectData,
				ErrorData error) {
			if (error == null && specialSubjectData != null) {
				// data is stored even for an empty page. The rows and refresh mode change only for
				// a non-empty page, so an empty first page keeps the old rows.
				data = specialSubjectData;
				if (adapter != null && refreshListView != null && data.getSubjects().size() > 0) {
					// The list is replaced, which drops any pages appended before.
					subjects = specialSubjectData.getSubjects();
					updateRefreshMode();
					adapter.notifyDataSetChanged();
				}
			}
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
			}
		}
	};
	
	private SubjectListCallback   nextPageCallback=new SubjectListCallback(){

		@Override
		public void onGetSubjectList(LZSpecialSubjectData specialSubjectData,
				ErrorData error) {
			if (error == null && specialSubjectData != null) {
				data = specialSubjectData;
				// Appending needs a first-page list. After clearMemory, subjects is null and the
				// page is dropped.
				if (adapter != null && refreshListView != null && subjects != null
						&& data.getSubjects().size() > 0) {
					subjects.addAll(specialSubjectData.getSubjects());
					updateRefreshMode();
					adapter.notifyDataSetChanged();
				}
			}
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
			}
			
		}
		
	};

	/**
	 * 根据data.getNextCursor()判断数据是否已经加载完毕, 确认刷新模式
	 */
	final void updateRefreshMode() {
		// For example, a next cursor of "0" allows only pull-down, and any other value, such as
		// "20", also allows pull-up.
		if (data.getNextCursor().equals("0")) {
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		
	}
	
	class SubjectListAdapter extends BaseAdapter{

		private SubjectListAdapter() {
		}

		@Override
		public int getCount() {
			// The list is empty until the first non-empty page arrives.
			return subjects==null?0:subjects.size();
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
			if (convertView==null) {
				convertView=new SpecialSubjectItemView(SpecialSubjectListActivity.this);
			}
			((SpecialSubjectItemView)convertView).bindSubject(subjects.get(position));
			return convertView;
		}
		
	}
	
	


}
