/*
 * Lists a topic's followers, and search results, so that one can be made a core member. Existing
 * core members arrive in the "coreMemberList" extra, and fliterList removes them from the loaded
 * list. Picking a user opens the screen for setting that user's topic title. When that screen
 * returns OK with the user, the user is added to the core list once (matched by id) and this
 * screen closes, returning the list through finish.
 */
package com.melrerex.topic.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.base.activity.LoadAndSearchTopicMemberBaseActivity;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.base.bean.LZUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddCoreMemberActivity extends LoadAndSearchTopicMemberBaseActivity{
	
	/**
	 * Matched in onActivityResult to recognise the result from the title-setting screen.
	 */
	public static final int SET_USER_TOPIC_TITLE_REQUEST_CODE = 0;
	
	/**
	 * Null unless the caller passed the extra or a user has been added. finish returns it only
	 * when it is non-empty.
	 */
	private List<LZUser> coreMemberList;
	private AddCoreMemberAdapter adapter = new AddCoreMemberAdapter();
	private SearchAdapter searchAdapter = new SearchAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("coreMemberList")) {
			coreMemberList = (List<LZUser>) getIntent().getSerializableExtra("coreMemberList");
		}
        setTitle("添加核心成员");
        setTitleMode(1);
	}
	

	@Override
	protected BaseAdapter getBaseMemberBaseAdapter() {
		return adapter;
	}

	@Override
	protected BaseAdapter getBaseMemberSearchAdapter() {
		return searchAdapter;
	}

	@Override
	protected void fliterList(List<LZUser> list) {
		if (coreMemberList == null || coreMemberList.size() == 0) {
			return;
		}
		
		if (list == null || list.size() == 0) {
			return;
		}
		
		for (int i = 0; i < coreMemberList.size(); i++) {
			LZUser coreMember = coreMemberList.get(i);
			Iterator<LZUser> iterator = list.iterator();
			while (iterator.hasNext()) {
				LZUser follower = iterator.next();
				if (follower.getId() == coreMember.getId()) {
					iterator.remove();
					break;
				}
			}
		}
	};
	

	@Override
	public void onTitleLeftClick() {
		finish();
	}
	
	
	private class AddCoreMemberAdapter extends BaseAdapter {
		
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = new UserItemView(AddCoreMemberActivity.this, true);
			} else {
				view = convertView;
			}
			
			((UserItemView) view).setUser(followers.get(position), topic);
			((UserItemView) view).setSelectUserListener(selectUserListener);
			return view;
		}
		
	}
	
	private UserItemView.SelectUserListener selectUserListener = new UserItemView.SelectUserListener() {
		
		@Override
		public void onSelectUser(LZUser user) {
			// The picked user is not added here. It is added only when the title screen returns
			// RESULT_OK with a user.
			ActivityLauncher.startToSetUserTopicTitleActivityWithResult(AddCoreMemberActivity.this, user, topic, SET_USER_TOPIC_TITLE_REQUEST_CODE);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SET_USER_TOPIC_TITLE_REQUEST_CODE:
				if (data.hasExtra("setTopicTitleUser")) {
					if (coreMemberList == null) {
						coreMemberList = new ArrayList<LZUser>();
					}
					
					LZUser lzUser = (LZUser) data.getSerializableExtra("setTopicTitleUser");
					
					// Matching by id keeps the list free of duplicates: choosing a user who is
					// already a core member adds nothing, and the screen still closes.
					boolean isContainer = false;
					for (int i = 0; i < coreMemberList.size(); i++) {
						if (coreMemberList.get(i).getId() == lzUser.getId()) {
							isContainer = true;
							break;
						}
					}
					if (!isContainer) {
						coreMemberList.add(lzUser);
					}
					
					// Returns right after a single selection. If the result has no user extra, the
					// screen stays open.
					finish();
				}
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void finish() {
		// RESULT_OK is set only when there is at least one core member. With an empty or null
		// list, the caller gets the platform default result, which is RESULT_CANCELED. Pressing
		// back with a non-empty incoming list returns that list unchanged as OK.
		if (coreMemberList != null && coreMemberList.size() > 0) {
			Intent intent = new Intent();
			intent.putExtra("coreMemberList", (Serializable) coreMemberList);
			setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}
	
	
	
	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {
		
	}
	

	/**
	 * Same row binding as AddCoreMemberAdapter, but it reads the search results, and selecting a
	 * user leads to the same title flow.
	 */
	private class SearchAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = new UserItemView(AddCoreMemberActivity.this, true);
			} else {
				view = convertView;
			}
			
			((UserItemView) view).setUser(searchUsers.get(position), topic);
			((UserItemView) view).setSelectUserListener(selectUserListener);
			return view;
		}
	}
}
