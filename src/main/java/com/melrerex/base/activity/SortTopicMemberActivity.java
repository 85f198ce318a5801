/*
 * Lets the user reorder a topic's core members by dragging, then submits the new order and hands
 * it back to the calling screen. onCreate reads the member list and the topic from the intent
 * extras. Each drop reorders that same list in place, and the adapter draws its rows straight from
 * it. The title bar's right button turns the list into a comma-separated id string in list order
 * and sends it through TopicManager. On success the callback puts the reordered list in the result
 * intent and finishes.
 */
package com.melrerex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;
import com.mobeta.android.dslv.DragSortListView;

import java.io.Serializable;
import java.util.List;

public class SortTopicMemberActivity extends BaseActivity {
	private DragSortAdapter adapter;
	private DragSortListView dragSortListView;
	private List<LZUser> needSortUsers;
	private LZTopic topic;
	private LZProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// needSortUsers is the one shared model: drops change it, the adapter reads it, and the
		// success callback returns it.
		needSortUsers = (List<LZUser>) this.getIntent().getSerializableExtra("needSortUsers");
		topic = (LZTopic) this.getIntent().getSerializableExtra("topic");
		setContentView(R.layout.sort_topic_member_view);

		init();

	}

	private void init() {
		initViews();
	}

	private void initViews() {
		progressDialog = new LZProgressDialog(this);
		dragSortListView = (DragSortListView) this.findViewById(R.id.drag_sort_list_view);
		// set onDrop
		dragSortListView.setDropListener(onDrop);
		// set scroll attribute
		dragSortListView.setDragScrollProfile(ssProfile);
		// set Title and Title visible mode
		setTitle("核心成员排序");
		titleBar.setRightButtonText("完成");
		setTitleMode(0);
		// set adapter
		adapter = new DragSortAdapter();
		dragSortListView.setAdapter(adapter);
	}

	/**
	 * DragSortListview拖动时触发的函数
	 * 
	 * @param from
	 *            拖动时的原始位置
	 * @param to
	 *            拖动时释放的位置
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Removing first and then inserting at the target gives a move. For example, [A,B,C]
			// with from 0 and to 2 becomes [B,C] after the removal and [B,C,A] after the insert.
			LZUser user = needSortUsers.remove(from);
			needSortUsers.add(to, user);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * DragSortListview拖动时滑动速度改变的函数
	 */
	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {

		@Override
		public float getSpeed(float w, long t) {
			// Near the drag edge (w above 0.8) the speed is the item count divided by 0.001, so 20
			// rows give 20000. Below that the speed grows linearly with w, so w = 0.5 gives 5.
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return ((float) adapter.getCount()) / 0.001f;
			} else {
				return 10.0f * w;
			}
		}

	};

	@Override
	public void onTitleRightClick() {
		// An empty or missing list sends no request and leaves the screen open.
		if (needSortUsers == null || needSortUsers.size() == 0) {
			return;
		}
		// 显示进度条
		showOrDimissDialogInBase(progressDialog, true);
		StringBuilder sequence = new StringBuilder();
		// A comma goes only between ids, never after the last one, so ids 7, 3 and 9 give "7,3,9".
		for (int i = 0; i < needSortUsers.size(); i++) {
			sequence.append(String.valueOf(needSortUsers.get(i).getId()));
			if (i != needSortUsers.size() - 1) {
				sequence.append(",");
			}
		}

		// 发出排序请求
		TopicManager.getInstance().orderCoreMembers(String.valueOf(topic.getId()), sequence.toString(), orderIsSuccessCallback);
	}

	/**
	 * Both callbacks dismiss the progress dialog first. Only a successful response finishes the
	 * screen; a failure just shows a toast, so the user can press the button again.
	 */
	private TopicManager.TopicMemberCallback orderIsSuccessCallback = new TopicManager.TopicMemberCallback() {

		@Override
		public void onResponse(boolean success) {
			showOrDimissDialogInBase(progressDialog, false);
			if (success) {
				UIHelper.ToastGoodMessage(R.string.toast_action_successed);
				Intent intent = new Intent();
				// The cast is needed because putExtra takes a Serializable. What is sent under
				// coreMemberList is the list in its dragged order.
				intent.putExtra("coreMemberList", (Serializable)needSortUsers);
				SortTopicMemberActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				UIHelper.ToastBadMessage(R.string.toast_action_failed);
			}
		}

		@Override
		public void onErrorResponse(ErrorData response) {
			showOrDimissDialogInBase(progressDialog, false);
			// Only the first error in the response picks the toast text.
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(response.getErrors().get(0)));
		}

	};

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	/**
	 * Rows come only from getView indexing into needSortUsers. getItem and getItemId return fixed
	 * placeholder values.
	 */
	private class DragSortAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return needSortUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/*
		 * 返回一个用户的View
		 * 
		 * @param position
		 * 当前所在的位置
		 * @param convertView
		 * @param parent
		 * @return
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row view is built only when no recycled view is passed in, and its drag handle
				// is made visible once at that point. Recycled rows keep the handle and are only
				// rebound to the user at the new position.
				convertView = new UserItemView(SortTopicMemberActivity.this, false);
				((UserItemView) convertView).setDragHandleViewVisibility(View.VISIBLE);
			}

			((UserItemView) convertView).setUser(needSortUsers.get(position), topic);
			return convertView;
		}
	}
}
