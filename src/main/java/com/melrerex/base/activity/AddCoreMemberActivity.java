/*
 * Lets a topic owner pick extra core members from the topic's member list or from search results,
 * both shown as UserItemView rows. fliterList removes users who are already in the incoming core
 * member list, matching them by id. Tapping a row opens the set-user-topic-title screen for that
 * user. When that screen returns OK with a user, the user is added to coreMemberList once and the
 * activity finishes. finish hands the whole list back to the caller under the same
 * "coreMemberList" key it was read from.
 */
package com.melrerex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.base.bean.LZUser;
import com.melrerex.erciyuan.News.view.UserItemView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddCoreMemberActivity extends LoadAndSearchTopicMemberBaseActivity
{
	public static final int SET_USER_TOPIC_TITLE_REQUEST_CODE = 0;

	private AddCoreMemberAdapter adapter = new AddCoreMemberAdapter();

	private SearchAdapter searchAdapter = new SearchAdapter();

	/**
	 * Core members passed in by the caller and grown in onActivityResult; stays null when the
	 * intent has no such extra and nothing is picked.
	 */
	private List<LZUser> coreMemberList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("coreMemberList"))
		{
			coreMemberList = (List<LZUser>) getIntent().getSerializableExtra("coreMemberList");
		}

		setTitle("添加核心成员");
		setTitleMode(1);
	}

	@Override
	protected void clearMemory()
	{
	}

	@Override
	protected void reLoadAfterMemory()
	{
	}

	@Override
	protected BaseAdapter getBaseMemberBaseAdapter()
	{
		return adapter;
	}

	@Override
	protected BaseAdapter getBaseMemberSearchAdapter()
	{
		return searchAdapter;
	}

	/**
	 * Removes from originalUsers every user whose id matches a core member, so people already
	 * chosen are not offered again. For core ids 5 and 9 and loaded ids 3, 5, 7, only 5 is
	 * removed, leaving 3 and 7. The break stops after the first match, so later copies of a
	 * duplicate id stay in the list.
	 */
	@Override
	protected void fliterList(List<LZUser> originalUsers)
	{
		// With nothing to remove or nothing to remove from, the list is left as it is.
		if (coreMemberList == null || coreMemberList.size() == 0 || originalUsers == null || originalUsers.size() == 0)
		{
			return;
		}

		for (int i = 0; i < coreMemberList.size(); i++)
		{
			LZUser coreMember = coreMemberList.get(i);

			Iterator<LZUser> userIterator = originalUsers.iterator();
			while (userIterator.hasNext())
			{
				LZUser originalUser = userIterator.next();

				if (originalUser.getId() == coreMember.getId())
				{
					userIterator.remove();
					break;
				}
			}
		}

	}


	@Override
	public void onTitleLeftClick()
	{
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK)
		{
			return;
		}

		switch (requestCode)
		{
			case SET_USER_TOPIC_TITLE_REQUEST_CODE:
			{
				// A result without the chosen user changes nothing and keeps this screen open.
				if (!data.hasExtra("setTopicTitleUser"))
				{
					return;
				}

				if (coreMemberList == null)
				{
					coreMemberList = new ArrayList<LZUser>();
				}

				LZUser coreMember = (LZUser) data.getSerializableExtra("setTopicTitleUser");
				boolean exist = false;

				// Linear id check so the same user is never added twice, even if picked again.
				for (int i = 0; i < coreMemberList.size(); i++)
				{
					LZUser member = coreMemberList.get(i);
					if (member.getId() == coreMember.getId())
					{
						exist = true;
						break;
					}
				}

				if (!exist)
				{
					coreMemberList.add(coreMember);
				}

				finish();
			}
				break;
			default:
				break;
		}
	}


	@Override
	public void finish()
	{
		// With no core members no result is set, so the caller gets the default cancelled result.
		// Otherwise the list goes back even when nothing was added, for example when leaving
		// through the title's left button.
		if (coreMemberList != null && coreMemberList.size() > 0)
		{
			Intent data = new Intent();
			data.putExtra("coreMemberList", (Serializable) coreMemberList);
			setResult(RESULT_OK, data);
		}

		super.finish();
	}


	private class AddCoreMemberAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			if (followers == null)
			{
				return 0;
			}
			else
			{
				return followers.size();
			}
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// The ListView reuses rows: a new UserItemView is built only when none is
				// recycled, and every row is rebound below.
				convertView = new UserItemView(AddCoreMemberActivity.this, true);
			}

			UserItemView userItemView = (UserItemView) convertView;
			userItemView.setUser(followers.get(position), topic);
			userItemView.setSelectUserListener(selectUserListener);

			return convertView;
		}

	}


	private class SearchAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			if (searchUsers == null)
			{
				return 0;
			}
			else
			{
				return searchUsers.size();
			}
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = new UserItemView(AddCoreMemberActivity.this, true);
			}

			UserItemView userItemView = (UserItemView) convertView;
			userItemView.setUser(searchUsers.get(position), topic);
			userItemView.setSelectUserListener(selectUserListener);

			return convertView;
		}
	}

	/**
	 * Shared by both adapters; the request code lets onActivityResult recognise the result this
	 * launch produces.
	 */
	private UserItemView.SelectUserListener selectUserListener = new UserItemView.SelectUserListener()
	{
		@Override
		public void onSelectUser(LZUser user)
		{
			ActivityLauncher.startToSetUserTopicTitleActivityWithResult(AddCoreMemberActivity.this, user, topic,
					SET_USER_TOPIC_TITLE_REQUEST_CODE);
		}
	};


}
