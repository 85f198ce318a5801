/*
 * Shows the members of a group chat, passed in through the launching Intent, as a list that can be
 * narrowed by nickname and switched into a mode where rows offer removal instead of chat. The
 * member list, topic and group id are read once in onCreate. Two BaseAdapters draw rows as
 * UserItemView: one over the full list, and one over filteredMembers, which FilterMembersTask
 * refills off the main thread from the current keyword. Both adapters read removeMode on every
 * getView, so after it changes both are notified to redraw. The right title button is set and
 * shown only when the first member's id equals the stored uid, and finish broadcasts a group chat
 * info refresh once selectedMember is set.
 */
package com.melrerex.im;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.base.helper.CiyuanRemoveGroupchatMemberPopupHelper;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserItemView;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SearchViewGroup;
import com.melrerex.widget.popup.PopupRemoveGroupChatMember;

import java.util.ArrayList;
import java.util.List;

public class ListGroupChatMemberActivity extends BaseActivity
{

	ListView						memberListView;

	ListGroupChatMemberActivity.MemberAdapter		memberAdapter;

	ListGroupChatMemberActivity.FilteredMemberAdapter	filteredAdapter;

	/**
	 * Taken from the "members" extra and may be null; the count, founder and filter code guard
	 * against null, and getView only runs for positions below getCount.
	 */
	List<LZUser>					members;

	/**
	 * Results of the latest filter run, replaced on the main thread in onPostExecute, so the
	 * adapter never reads a list that is still being filled.
	 */
	List<LZUser>					filteredMembers	= new ArrayList<LZUser>();

	private LZTopic					topic;

	private SearchView				searchView;

	private SearchViewGroup			searchViewGroup;

	/**
	 * Substring each nickname is matched against with a case-sensitive contains.
	 */
	String							keyword			= "";

	boolean							pendingRefresh	= false;
	/**
	 * True from a FilterMembersTask's onPreExecute until its onPostExecute.
	 */
	boolean							filtering		= false;

	/**
	 * When non-null at finish, a group chat info refresh is broadcast.
	 */
	LZUser							selectedMember;

	LZProgressDialog				progressDialog;

	/**
	 * While true, each row hides its chat icon and shows the remove label; toggled back off by the
	 * right title button.
	 */
	boolean							removeMode		= false;

	/**
	 * Read from the "groupId" extra, 0 when the extra is absent.
	 */
	long							groupId;

	@Override
	protected void clearMemory()
	{
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The extras are cast unchecked, and a missing "members" extra leaves members null, which
		// the checks in initViews treat as an empty group.
		members = (List<LZUser>) getIntent().getSerializableExtra("members") ;
		topic = (LZTopic) getIntent().getSerializableExtra("topic") ;
		groupId = getIntent().getLongExtra("groupId", 0L);
		// The layout must be set before init, because initViews finds its views in it.
		setContentView(R.layout.list_group_chat_member_view);
		init();
	}

	private void init()
	{
		initViews();
		
	}

	private void initViews()
	{
		searchViewGroup = (SearchViewGroup) this.findViewById(R.id.search_view_group);

		memberListView = (ListView) findViewById(R.id.member_listview);
		progressDialog = new LZProgressDialog(ListGroupChatMemberActivity.this);
		memberAdapter = new MemberAdapter();
		filteredAdapter = new FilteredMemberAdapter();
		// Only the full-list adapter is attached here; filteredAdapter gets its data and change
		// notices separately.
		memberListView.setAdapter(memberAdapter);

		searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
		searchView.setHintText("\u641c\u7d22\u6210\u5458");
		searchView.setNeedCancleChange(0);
		searchView.refresh();
		// With 12 members, "12" fills the %1$s slot of the title format below.
		int memberCount = members == null ? 0 : members.size();
		long ownUid = AppSettings.getLong("uid", 0L);
		// The first entry counts as the founder: if its id equals the uid stored in settings (0
		// when unset), this user gets the more-options button. A null or empty list gives false.
		boolean isFounderOfTheGroupChat =  members != null && members.size() > 0 && members.get(0).getId() == ownUid ;
		setTitleText(String.format("\u7fa4\u804a\u6210\u5458(%1$s)", String.valueOf(memberCount)));
		if (isFounderOfTheGroupChat)
		{
			setTitleBarMode(0);
			
			titleBar.setRightButtonDrawable(R.drawable.ciyuan_item_dot_more);
			titleBar.showRightButton();
		}
		else
		{
			setTitleBarMode(1);
		}
		
		searchView.setContentChangeListener(new MemberSearchListener(this));

	}

	/**
	 * Each call starts a new task and none is cancelled, so overlapping runs each replace
	 * filteredMembers as they finish.
	 */
	final void filterMembers()
	{
		FilterMembersTask task = new FilterMembersTask();

		task.execute();
	}

	private class FilterMembersTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Built per task on the background thread and only copied into filteredMembers in
		 * onPostExecute.
		 */
		private final List<LZUser> found = new ArrayList<LZUser>();

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			filtering = true;

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// For example, keyword "an" against nicknames "Anna", "Dan" and null keeps only "Dan":
			// contains is case-sensitive and null nicknames are skipped.
			for (int i = 0; members != null && i < members.size(); i++)
			{
				if (members.get(i).getNickName() != null && members.get(i).getNickName().contains(keyword))
				{
					found.add(members.get(i));
				}
			}
			return null;
		}

		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			filtering = false;
			// Cleared and refilled in place rather than reassigned, so filteredAdapter keeps
			// reading the same list.
			filteredMembers.clear();
			filteredMembers.addAll(found);
			filteredAdapter.notifyDataSetChanged();
		}
	}
	
	private UserItemView.UserItemClickListener memberClickListener = new MemberClickListener(this);

	private PopupRemoveGroupChatMember.RemoveGroupChatMemberCallback removeMemberListener = new MemberRemoveListener(this);

	@Override
	public void onLeftButtonClick()
	{
		finish();
	}

	@Override
	public void onRightButtonClick()
	{
		// Leaving remove mode restores the dot icon and redraws both lists, because rows only pick
		// up removeMode in getView.
		if (removeMode)
		{
			removeMode = false;
			titleBar.setRightButtonText("");
			titleBar.setRightButtonDrawable(R.drawable.ciyuan_item_dot_more);
			memberAdapter.notifyDataSetChanged();
			filteredAdapter.notifyDataSetChanged();
		}
		else
		{
			// Outside remove mode the removal popup is shown, with removeMemberListener as its
			// callback.
			CiyuanRemoveGroupchatMemberPopupHelper popup = new CiyuanRemoveGroupchatMemberPopupHelper(this);
			popup.setGroupchatMemberManagerListenerOutter(removeMemberListener);
			popup.showRemoveGroupchatMemberPopup();
		}
	}

	/**
	 * getItem returns null and getItemId returns 0, so rows are identified only by position.
	 */
	class FilteredMemberAdapter extends BaseAdapter
	{

		private FilteredMemberAdapter()
		{
		}

		@Override
		public int getCount()
		{
			return filteredMembers == null ? 0 : filteredMembers.size();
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
				convertView = new UserItemView(ListGroupChatMemberActivity.this, true);
			}

			((UserItemView) convertView).setUser(filteredMembers.get(position), topic);

			// Both visibilities are set in each branch because a recycled row keeps whatever its
			// previous position gave it.
			if (removeMode)
			{
				((UserItemView) convertView).setChatToImageViewVisibilityAndCheckIsMe(View.GONE);

				((UserItemView) convertView).setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
			}
			else
			{
				((UserItemView) convertView).setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);

				((UserItemView) convertView).setRemoveMemberTextViewVisibilityAndCheckIsMe(View.GONE);
			}
			((UserItemView) convertView).setOnUserItemClickListener(memberClickListener);

			((UserItemView) convertView).setUserItemActionListener(memberActionListener);
			
			return convertView;
		}
	}

	
	NewsManager.NewsCallback newsCallback = new MemberNewsCallback(this);

	private UserItemView.UserItemActionListener memberActionListener = new MemberActionListener(this);

	class MemberAdapter extends BaseAdapter
	{

		private MemberAdapter()
		{
		}

		@Override
		public int getCount()
		{
			return members == null ? 0 : members.size();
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
				convertView = new UserItemView(ListGroupChatMemberActivity.this, true);
			}

			((UserItemView) convertView).setUser(members.get(position), topic);

			if (removeMode)
			{
				((UserItemView) convertView).setChatToImageViewVisibilityAndCheckIsMe(View.GONE);

				((UserItemView) convertView).setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
			}
			else
			{
				((UserItemView) convertView).setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);

				((UserItemView) convertView).setRemoveMemberTextViewVisibilityAndCheckIsMe(View.GONE);
			}
			
			((UserItemView) convertView).setOnUserItemClickListener(memberClickListener);

			((UserItemView) convertView).setUserItemActionListener(memberActionListener);
			
			return convertView;
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		
		// The refresh goes out only after a member has been selected on this screen.
		if (selectedMember != null)
		{
			BroadCastUtil.refreshGroupchatInfo(this);
		}
	}
	@Override
	protected void reLoadAfterMemory()
	{
	}
	
	
}
