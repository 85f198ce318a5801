/*
 * Shows a topic's members, lets the user remove them one at a time on the server, and hands the
 * removed users back to the caller when the screen closes. The inherited member lists are first
 * filtered by fliterList, which drops the topic manager and anyone passed in the
 * "cannotRemoveUsers" extra. Both adapters render these inherited lists and attach the same remove
 * listener, which records the chosen user in operationUser and calls TopicManager. The callback
 * then adds that user to removedUsers, deletes it from both lists and refreshes both adapters, and
 * finish() returns removedUsers.
 */
package com.melrerex.topic.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.base.activity.LoadAndSearchTopicMemberBaseActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.ListUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoveNormalMemberActivity extends LoadAndSearchTopicMemberBaseActivity {

	/**
	 * Renders the inherited full member list; the search adapter below renders the search results.
	 */
	private MemberAdapter adapter = new MemberAdapter();
	private SearchMemberAdapter searchMemberAdapter = new SearchMemberAdapter();
	
	/**
	 * Collects every user whose removal the server confirmed, in confirmation order; finish()
	 * returns it.
	 */
	private List<LZUser> removedUsers = new ArrayList<LZUser>();
	/**
	 * Stays null when the caller passed no "cannotRemoveUsers" extra, which
	 * isInTheCannotRemoveUserList treats the same as an empty list.
	 */
	private List<LZUser> cannotRemoveUser;
	private LZProgressDialog progressDialog;
	/**
	 * Holds the user from the most recent onRemove call so the response callback knows whom to
	 * drop from the lists.
	 */
	private LZUser operationUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getIntent().hasExtra("cannotRemoveUsers"))
			cannotRemoveUser = (List<LZUser>)getIntent().getSerializableExtra("cannotRemoveUsers");
		
		progressDialog = new LZProgressDialog(this);
		
		setTitle(getResources().getString(R.string.delete_member));
	}

	@Override
	protected void clearMemory() {
	}

	@Override
	protected BaseAdapter getBaseMemberBaseAdapter() {
		return adapter;
	}

	@Override
	protected BaseAdapter getBaseMemberSearchAdapter() {
		return searchMemberAdapter;
	}

	@Override
	protected void fliterList(List<LZUser> list) {
		// When the topic has no manager, nothing is filtered, not even users on the cannot-remove
		// list.
		if (topic.getManager() != null) {
			// Removing through the iterator lets entries be deleted mid-loop without a
			// ConcurrentModificationException.
			for (Iterator<LZUser> i = list.iterator(); i.hasNext();) {
				LZUser user = i.next();
				if (user.getId() == topic.getManager().getId() || isInTheCannotRemoveUserList(user)) {
					i.remove();
				}
			}
		}
	}

	/**
	 * Linear scan by id. For example, with ids 3 and 8 on the list, a user with id 8 returns true
	 * and a user with id 5 returns false.
	 */
	private boolean isInTheCannotRemoveUserList(LZUser u) {
		if (cannotRemoveUser == null || cannotRemoveUser.size() == 0)
			return false;

		for (int i = 0; i < cannotRemoveUser.size(); i++) {
			if (u.getId() == cannotRemoveUser.get(i).getId())
				return true;
		}
		return false;
	}

	@Override
	protected void reLoadAfterMemory() {
	}

	@Override
	public void finish() {
		// The result is set only when at least one removal succeeded; otherwise the caller
		// receives the default canceled result with no data.
		if(removedUsers.size()>0){
			Intent intent = new Intent();
			// The cast works because the list is an ArrayList, which is Serializable.
			intent.putExtra("removedUsers", (Serializable) removedUsers);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	public void onTitleLeftClick() {
		finish();
	}

	private class MemberAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return followers == null ? 0 : followers.size();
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
			UserItemView userItemView;
			// A recycled row keeps its remove control from creation, so only new rows need it made
			// visible.
			if (convertView == null) {
				userItemView = new UserItemView(RemoveNormalMemberActivity.this, true);
				userItemView.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
				view = userItemView;
			} else {
				view = convertView;
			}

			userItemView = (UserItemView) view;
			// The user and listener are reapplied on every call because a recycled row may still
			// show a different member.
			userItemView.setUser(followers.get(position), topic);
			userItemView.setRemoveMemberListener(removeMemberListener);
			
			return view;
		}
	}

	private class SearchMemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchUsers == null ? 0 : searchUsers.size();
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
			UserItemView userItemView;
			if(convertView == null){
				userItemView = new UserItemView(RemoveNormalMemberActivity.this, true);
				userItemView.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
				view = userItemView;
			}else{
				view = convertView;
			}
			
			userItemView = (UserItemView) view;
			userItemView.setUser(searchUsers.get(position), topic);
			userItemView.setRemoveMemberListener(removeMemberListener);
			return view;
		}
		
	}
	

	private UserItemView.RemoveMemberListener removeMemberListener = new UserItemView.RemoveMemberListener() {

		@Override
		public void onRemove(LZUser u) {
			// The progress dialog stays up until one of the callback methods below dismisses it.
			showOrDimissDialogInBase(progressDialog, true);
			operationUser = u;
			TopicManager.getInstance().removeTopicMember(String.valueOf(topic.getId()), String.valueOf(u.getId()), operationIsSuccessCallback);
		}
	};

	private TopicManager.FollowApplyCallback operationIsSuccessCallback = new TopicManager.FollowApplyCallback() {

		@Override
		public void onResponse(boolean isSuccessed) {
			showOrDimissDialogInBase(progressDialog, false);
			if (isSuccessed) {
				removedUsers.add(operationUser);
				// 刷新adapter
				ListUtil.removeUserFromList(operationUser, followers);
				ListUtil.removeUserFromList(operationUser, searchUsers);
				adapter.notifyDataSetChanged();
				searchMemberAdapter.notifyDataSetChanged();
			} else {
				// A false response keeps the user in both lists and only shows a toast.
				UIHelper.ToastMessage(R.string.toast_action_finish);
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			showOrDimissDialogInBase(progressDialog, false);
			// Only the first entry of the error list is shown.
			UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) error.getErrors().get(0)));
		}
	};
}
