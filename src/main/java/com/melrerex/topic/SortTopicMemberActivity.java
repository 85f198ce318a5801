/*
 * Shows a drag-sortable list of users passed in the intent and sends their final order to the
 * server. The users list is shared by the adapter, the drop and remove listeners and
 * submitSortOrder. Dragging or swiping changes that list in place, and then the adapter is
 * notified. Tapping the right title button joins the ids in list order with commas and calls
 * TopicManager.sortTopicMembers with the topic id. The progress dialog shown before the request is
 * hidden by either sortCallback method.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.TopicManager.MemberSortCallback;
import com.melrerex.model.LZResponse;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserItemView;
import com.melrerex.view.LZProgressDialog;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

/**
 * <Li>核心成员排序</Li>
 * 
 */
public class SortTopicMemberActivity extends BaseActivity{

	private DragSortListView dragListView;
	MemberSortAdapter adapter;
	List<LZUser> users;// 排序的核心成员
	private LZTopic topic;
	LZProgressDialog progressDialog;
	

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list from the "needSortUsers" extra is edited in place by the listeners, so the
		// order submitted is the order on screen.
		users = (List<LZUser>)getIntent().getSerializableExtra("needSortUsers");
		topic = (LZTopic)getIntent().getSerializableExtra("topic");
		
		this.setContentView(R.layout.sort_topic_member_view);
		this.initView();
	}

	@Override
	protected void reLoadAfterMemory() {

	}
	

	private void initView(){
		this.setupViews();
	}

	private void setupViews() {
		progressDialog=new LZProgressDialog(this);
		this.dragListView = (DragSortListView)this.findViewById(R.id.drag_sort_list_view);
		// These two listeners are the only code that changes the users list.
		this.dragListView.setDropListener(this.dropListener);
		this.dragListView.setRemoveListener(this.removeListener);
		this.setTitleText("核心成员排序");
		this.titleBar.setRightButtonText("完成");
		this.setTitleBarMode(0);
		this.adapter = new MemberSortAdapter();
		this.dragListView.setAdapter(adapter);
	}
	
	@Override
	public void onRightButtonClick() {
		submitSortOrder();
	}

	public void submitSortOrder(){

		// With no users left, nothing is sent and no dialog is shown.
		if(users== null||users.size()==0){
			return ;
		}
		
		this.showProgressDialog(progressDialog, true);
		StringBuilder stringBuilder=new StringBuilder();
		
		// The comma is added before every id except the last. For example, ids 5, 9 and 2 give
		// "5,9,2" with no trailing comma.
		for (int i = 0; i < users.size(); i++) {

			stringBuilder.append(String.valueOf(users.get(i).getId()));

			if ( i != users.size() -1 ){
				stringBuilder.append(",");
			}
			
		}
		TopicManager.getInstance().sortTopicMembers(String.valueOf(topic.getId()),stringBuilder.toString(),sortCallback);
		
	}
	
	
	class MemberSortAdapter extends BaseAdapter{

		private MemberSortAdapter() {
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			if(convertView==null){
				convertView=new UserItemView(SortTopicMemberActivity.this,false);
				((UserItemView) convertView).setDragHandleViewVisibility(View.VISIBLE) ;  
			}

			((UserItemView)convertView).setUser(users.get(position), topic);
			return convertView;
		}
		
	}
	
	/**
	 * 拖动item完成的listener 
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				// The item is taken out and then put back at to, an index into the shortened list.
				// For example, [A,B,C] with drop(0,2) becomes [B,C] and then [B,C,A].
				LZUser temp = users.get(from);
				users.remove(from);
				users.add(to, temp);
				adapter.notifyDataSetChanged() ;
			}
		}
	};
	
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// A removed user is left out of the order that submitSortOrder sends.
			users.remove(which);
			adapter.notifyDataSetChanged() ;
		}
	};
	
	private MemberSortCallback sortCallback=new MemberSortCallback(){

		@Override
		public void onResult() {
			// Closes the dialog whether or not the request succeeded.
			adapter.notifyDataSetChanged();
			showProgressDialog(progressDialog, false);
		}

		@Override
		public void onError(String resultMsg, int errorCode) {
			// A failed request leaves the local order as the user arranged it and only hides the
			// dialog.
			adapter.notifyDataSetChanged();
			showProgressDialog(progressDialog, false);
		}
		
	};
	

	
}
