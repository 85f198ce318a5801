/*
 * Lets the user pick core members for a topic, on top of a base activity that supplies topic,
 * userList and searchUserList and drives loading and searching. The caller may pass existing core
 * members as "coreMemberList". populateMembers removes those members from each loaded list so they
 * are not offered again. A pick comes back through onActivityResult with request code 0. It is
 * appended to coreMembers unless a member with the same id is already there, and then the screen
 * finishes. finish hands the list back under the same extra name.
 */
package com.melrerex.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.erciyuan.base.LoadAndSearchTopicMemberBaseActivity;
import com.melrerex.base.bean.LZUser;
import com.melrerex.model.LZTopic;
import com.melrerex.user.UserItemView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddCoreMemberActivity extends LoadAndSearchTopicMemberBaseActivity {

	/**
	 * Stays null when the caller passes no list. finish returns a result only when this list is
	 * non-empty.
	 */
	private List<LZUser> coreMembers;
	private CoreMemberAdapter coreMemberAdapter = new CoreMemberAdapter();
	private CandidateMemberAdapter candidateAdapter = new CandidateMemberAdapter();
	/**
	 * One listener instance is shared by the rows of both adapters.
	 */
	private UserItemView.UserItemClickListener itemCallback = new CoreMemberSelectListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("coreMemberList")) {
			coreMembers = (List<LZUser>) getIntent().getSerializableExtra("coreMemberList");
		}

		setTitleText("添加核心成员");
		setTitleBarMode(1);
	}

	/** The topic whose members are shown, for the row listener. */
	LZTopic getTopic() {
		return topic;
	}

	@Override
	protected BaseAdapter createMemberAdapter() {
		return coreMemberAdapter;
	}

	@Override
	protected BaseAdapter createSearchAdapter() {
		return candidateAdapter;
	}

	@Override
	public void onLeftButtonClick() {

	}

	@Override
	public void onRightButtonClick() {

	}

	@Override
	protected void populateMembers(List<LZUser> currentList) {
		// With no core members there is nothing to filter out, so the loaded list is left
		// unchanged.
		if (coreMembers == null || coreMembers.size() == 0) {
			return;
		}

		if (currentList == null || currentList.size() == 0) {
			return;
		}

		// For each core member, at most the first row with the same id is removed. Example: core
		// ids [5, 9] and loaded ids [3, 5, 9] leave [3].
		for (int i = 0; i < coreMembers.size(); i++) {
			LZUser user = coreMembers.get(i);
			for (Iterator<LZUser> iterator = currentList.iterator(); iterator.hasNext();) {
				LZUser u = iterator.next();
				if (u.getId() == user.getId()) {
					iterator.remove();
					break;
				}
			}
		}
	}

	public void onBackClick() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child results are ignored entirely.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: {
				if (data.hasExtra("setTopicTitleUser")) {
					// The list is created lazily, because the caller may not have passed one.
					if (coreMembers == null) {
						coreMembers = new ArrayList<LZUser>();
					}

					LZUser u = (LZUser) data.getSerializableExtra("setTopicTitleUser");

					boolean exist = false;
					// Duplicate picks are detected by id, so selecting an existing core member
					// again does not add a second entry.
					for (int i = 0; i < coreMembers.size(); i++) {
						LZUser user = coreMembers.get(i);
						if (user.getId() == u.getId()) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						coreMembers.add(u);
					}

					// The screen closes after a single successful pick, and finish then returns
					// the updated list.
					finish();
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void finish() {
		// With no core members, setResult is never called, so the caller receives Android's
		// default cancelled result instead of an empty list.
		if (coreMembers != null && coreMembers.size() > 0) {
			Intent intent = new Intent();
			intent.putExtra("coreMemberList", (Serializable) coreMembers);
			setResult(RESULT_OK, intent);
		}

		super.finish();
	}

	/**
	 * Binds rows for the loaded member list, userList. Its count is 0 while that list is null.
	 */
	private class CoreMemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return userList == null ? 0 : userList.size();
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
			if (convertView == null) {
				// A new row is built only when there is no view to recycle. A recycled row is
				// rebound and gets its listener again.
				convertView = new UserItemView(AddCoreMemberActivity.this, true);
			}
			((UserItemView) convertView).setUser(userList.get(position), topic);
			((UserItemView) convertView).setOnUserItemClickListener(itemCallback);
			return convertView;
		}

	}

	/**
	 * Same as the member adapter, but bound to the search results in searchUserList.
	 */
	private class CandidateMemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return searchUserList == null ? 0 : searchUserList.size();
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
			if (convertView == null) {
				convertView = new UserItemView(AddCoreMemberActivity.this, true);
			}
			((UserItemView) convertView).setUser(searchUserList.get(position), topic);
			((UserItemView) convertView).setOnUserItemClickListener(itemCallback);
			return convertView;
		}
	}
}
