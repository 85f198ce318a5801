/*
 * Lets the user reorder a topic's core members by dragging and saves the order on the server. The
 * needSortUsers list from the intent is the only state that matters: the drop listener reorders it
 * in place, the adapter draws rows from it, and the right title button joins its ids into a
 * comma-separated string for TopicManager. On success the same reordered list is returned to the
 * caller as "coreMemberList".
 */
package com.melrerex.topic.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.mobeta.android.dslv.DragSortListView;

import java.io.Serializable;
import java.util.List;

public class SortTopicMemberActivity extends BaseActivity {

	private DragSortAdapter adapter;
	private DragSortListView dragSortListView;
	/**
	 * Its order is the order shown, sent and returned; dragging mutates it directly.
	 */
	private List<LZUser> needSortUsers;
	private LZTopic topic;
	private LZProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		needSortUsers = (List<LZUser>) getIntent().getSerializableExtra("needSortUsers");
		topic = (LZTopic) getIntent().getSerializableExtra("topic");

		setContentView(R.layout.sort_topic_member_view);
		init();

	}

	private void init() {
		initViews();
	}

	private void initViews() {
		progressDialog = new LZProgressDialog(this);
		dragSortListView = (DragSortListView) findViewById(R.id.drag_sort_list_view);
		// The drop listener applies each finished drag to the list, and the scroll profile sets
		// auto-scroll speed while dragging near an edge.
		dragSortListView.setDropListener(onDrop);
		dragSortListView.setDragScrollProfile(ssProfile);

		setTitle("核心成员排序");
		titleBar.setRightButtonText("完成");
		setTitleMode(0);

		adapter = new DragSortAdapter();
		dragSortListView.setAdapter(adapter);
	}

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void reLoadAfterMemory() {
	}

	@Override
	public void onTitleRightClick() {
		// A null or empty list sends nothing and leaves the screen open.
		if (needSortUsers != null && needSortUsers.size() != 0) {

			showOrDimissDialogInBase(progressDialog, true);
			StringBuilder sb = new StringBuilder();
			// Builds the ids in list order with commas between them, so ids 5, 9 and 2 give
			// "5,9,2" with no trailing comma.
			for (int i = 0; i < needSortUsers.size(); i++) {
				sb.append(String.valueOf(needSortUsers.get(i).getId()));
				if (i != needSortUsers.size() - 1) {
					sb.append(",");
				}
			}

			TopicManager.getInstance().sortCoreMembers(String.valueOf(topic.getId()), sb.toString(), orderIsSuccessCallback);
		}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Removing first and then inserting at the target index moves the item. For example,
			// with [A,B,C], drop(0,2) gives [B,C] and then [B,C,A].
			LZUser item = needSortUsers.remove(from);
			needSortUsers.add(to, item);
			adapter.notifyDataSetChanged();
		}
	};

	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// Above 0.8 the speed becomes count/0.001, so 10 rows give 10000. Below that it rises
			// linearly, so w=0.5 gives 5.
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return ((float) adapter.getCount()) / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	private class DragSortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// needSortUsers must be non-null here, because unlike the right-button handler this
			// method does not check it.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				UserItemView figureDetailView = new UserItemView(SortTopicMemberActivity.this, false);
				// New rows show the drag handle; recycled rows keep it, so only the user is
				// rebound below.
				figureDetailView.setDragHandleViewVisibility(View.VISIBLE);
				view = figureDetailView;
			} else {
				view = convertView;
			}
			((UserItemView) view).setUser(needSortUsers.get(position), topic);
			return view;
		}
	}

	private TopicManager.FollowApplyCallback orderIsSuccessCallback = new TopicManager.FollowApplyCallback() {

		@Override
		public void onResponse(boolean isSuccessed) {
			showOrDimissDialogInBase(progressDialog, false);
			if (isSuccessed) {
				UIHelper.ToastGoodMessage(R.string.toast_action_successed);
				Intent intent = new Intent();
				// Returns the list in its dragged order, which is the order just sent to the
				// server.
				intent.putExtra("coreMemberList", (Serializable) needSortUsers);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				UIHelper.ToastBadMessage(R.string.toast_action_failed);
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			showOrDimissDialogInBase(progressDialog, false);
			// Only the first entry of the error list is shown, and the screen stays open.
			UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) error.getErrors().get(0)));
		}
	};
}
