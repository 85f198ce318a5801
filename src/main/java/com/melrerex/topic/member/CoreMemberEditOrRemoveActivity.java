/*
 * Lists the topic members passed in the "users" extra in one of two modes, chosen once from the
 * "type" extra, which defaults to remove. In remove mode, each row's remove action shows a
 * progress dialog and asks TopicManager to drop the member; on success the user leaves the local
 * list. In edit mode, each row opens the title-setting screen, and the returned title is copied
 * onto the user with the same id. finish hands the possibly changed list back as "coreMemberList".
 */
package com.melrerex.topic.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.view.CiYuanCommonEmptyView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import java.io.Serializable;
import java.util.List;

public class CoreMemberEditOrRemoveActivity extends BaseActivity {
	
	/**
	 * Matched in onActivityResult for results from the title-setting screen.
	 */
	public static final int SET_USER_TOPIC_TITLE_REQUEST_CODE = 10;
	
	public static final int REMOVE_CORE_MEMBER_TYPE = 0;
	public static final int EDIT_CORE_MEMBER_TYPE = 1;
	
	private int currentType = REMOVE_CORE_MEMBER_TYPE;
	
	private List<LZUser> users;
	
	private MemberAdapter adapter;
	
	private ListView memberListView;
	private CiYuanCommonEmptyView emptyView;
	
	private LZProgressDialog progressDialog;
	
	private LZTopic topic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		users = (List<LZUser>) getIntent().getSerializableExtra("users");
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		// Read before setContentView and init, because initViews and the adapter both branch on
		// it. A value other than 0 or 1 sets no title and shows neither row action.
		currentType = getIntent().getIntExtra("type", REMOVE_CORE_MEMBER_TYPE);
		setContentView(R.layout.member_edit_or_remove_view);
		init();
	};
	
	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {
		
	}
	
	
	private void init() {
		initViews();
	}
	
	private void initViews() {
		progressDialog = new LZProgressDialog(this);
		memberListView = (ListView) findViewById(R.id.lv_member);
		
		setTitleMode(1);
		switch (currentType) {
		case REMOVE_CORE_MEMBER_TYPE:
			setTitle("移除核心成员");
			break;
		case EDIT_CORE_MEMBER_TYPE:
			setTitle("编辑成员tag");
			break;
		}
		
		adapter = new MemberAdapter();
		memberListView.setAdapter(adapter);
	}
	
	
	private class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users == null ? 0 : users.size();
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
			View view = null;
			if (convertView == null) {
				UserItemView userItemView = new UserItemView(CoreMemberEditOrRemoveActivity.this, true);
				// The mode is fixed for the activity's lifetime, so only new rows are set up for
				// it. Recycled rows already carry the right action and listener and only need the
				// user rebound.
				switch (currentType) {
				case REMOVE_CORE_MEMBER_TYPE:
					userItemView.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
					userItemView.setRemoveMemberListener(removeMemberListener);
					break;
				case EDIT_CORE_MEMBER_TYPE:
					userItemView.setEditMemberTextViewVisibility(View.VISIBLE);
					userItemView.setEditMemberListener(editMemberListener);
					break;
				}
				view = userItemView;
			} else {
				view = convertView;
			}
			
			((UserItemView) view).setUser(users.get(position), topic);
			return view;
		}
		
	}
	
	/**
	 * The user of the most recent remove request. removeCallback reads it when the response
	 * arrives to know which entry to drop.
	 */
	private LZUser operationUser;
	
	private UserItemView.RemoveMemberListener removeMemberListener = new UserItemView.RemoveMemberListener() {
		
		@Override
		public void onRemove(LZUser user) {
			operationUser = user;
			// The dialog is shown before the request. Both removeCallback methods dismiss it
			// before doing anything else.
			showOrDimissDialogInBase(progressDialog, true);
			TopicManager.getInstance().removeMember(String.valueOf(topic.getId()), String.valueOf(user.getId()), removeCallback);
		}
	};
	
	private TopicManager.FollowApplyCallback removeCallback = new TopicManager.FollowApplyCallback() {
		
		@Override
		public void onResponse(boolean isSuccess) {
			showOrDimissDialogInBase(progressDialog, false);
			if (isSuccess) {
				// Only the local list changes here. The caller sees this change through finish.
				users.remove(operationUser);
				if (users.size() == 0) {
					memberListView.setEmptyView(emptyView);
				} else {
					memberListView.setEmptyView(null);
				}
				adapter.notifyDataSetChanged();
			} else {
				UIHelper.ToastBadMessage(R.string.toast_remove_failed);
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			showOrDimissDialogInBase(progressDialog, false);
			// Shows only the first reported error, so at least one error is expected.
			UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
		}
	};
	
	private UserItemView.EditMemberListener editMemberListener = new UserItemView.EditMemberListener() {
		
		@Override
		public void onEdit(LZUser user) {
			// Passes EDIT_CORE_MEMBER_TYPE as an extra argument, in addition to what
			// AddCoreMemberActivity passes for the same screen.
			ActivityLauncher.startToSetUserTopicTitleActivityWithResult(CoreMemberEditOrRemoveActivity.this, user, topic, EDIT_CORE_MEMBER_TYPE, SET_USER_TOPIC_TITLE_REQUEST_CODE);
		}
	};
	
	@Override
	public void finish() {
		// Unlike AddCoreMemberActivity, this returns RESULT_OK whenever the list exists, even if
		// nothing changed or it is now empty.
		if (users != null) {
			Intent intent = new Intent();
			intent.putExtra("coreMemberList", (Serializable) users);
			setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SET_USER_TOPIC_TITLE_REQUEST_CODE:
				if (data.hasExtra("setTopicTitleUser")) {
					LZUser user = (LZUser) data.getSerializableExtra("setTopicTitleUser");
					// Only the topic title of the first user with a matching id is updated. If no
					// id matches, nothing changes, but the list is still refreshed.
					for (int i = 0; i < users.size(); i++) {
						if (users.get(i).getId() == user.getId()) {
							users.get(i).setTopicTitle(user.getTopicTitle());
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}
}
