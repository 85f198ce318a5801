/*
 * Lists a group chat's members from the "members" intent extra, with a nickname search and, for
 * the group owner, a remove mode. The first member counts as owner when their id equals the
 * locally stored user id, and only then does the right title button appear, which either opens a
 * popup to enter remove mode or leaves it. Search runs an AsyncTask over members and swaps the
 * list's adapter between the full and filtered adapters; both adapters read the shared lists and
 * removeMode. A confirmed removal calls the server and, on success, drops the user from both
 * lists. finish sends a group chat info refresh broadcast if any removal was confirmed.
 */
package com.melrerex.im.groupchat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserItemView;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.InfoCardOpenHelper;
import com.melrerex.util.ListUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SearchViewGroup;
import com.melrerex.widget.popup.PopupRemoveGroupChatMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊打开成员列表，成员列表卡片
 */
public class ListGroupChatMemberActivity extends BaseActivity {
	private SearchViewGroup searchViewGroup;
	private SearchView searchView;
	private ListView memberListView;
	private MemberAdapter allMembersAdapter;
	private FilteredMemberAdapter filteredMembersAdapter;
	/**
	 * Taken from the intent and edited in place by removals; index 0 is treated as the owner.
	 */
	private List<LZUser> members;
	/**
	 * Search results; cleared and refilled each time a search finishes.
	 */
	private List<LZUser> filteredMembers = new ArrayList<LZUser>();
	/**
	 * Last non-empty keyword; the background search reads this field rather than a parameter.
	 */
	private String searchKeyword = "";
	private boolean searchMode = false;
	/**
	 * True from onPreExecute until results are applied; text changes arriving in that time are
	 * dropped and start no search.
	 */
	private boolean searchRunning = false;
	/**
	 * From the "groupId" extra, 0 if absent; sent with each removal request.
	 */
	private long groupId;
	/**
	 * When true, rows show the remove control instead of the chat icon.
	 */
	private boolean removeMode = false;
	/**
	 * User of the latest confirmed removal; removeMemberCallback removes this user, and finish
	 * checks it for null.
	 */
	private LZUser pendingRemoveUser;

	private LZProgressDialog progressDialog;

	private LZTopic topic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the extra is missing, which the adapters and the search treat as zero members.
		members = (List<LZUser>) getIntent().getSerializableExtra("members");
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		groupId = getIntent().getLongExtra("groupId", 0);
		setContentView(R.layout.list_group_chat_member_view);
		initViews();
	}

	private void initViews() {
		initMemberList();
	}

	/**
	 * 初始化talk群成员列表
	 */
	private void initMemberList() {
		searchViewGroup = (SearchViewGroup) findViewById(R.id.search_view_group);
		memberListView = (ListView) findViewById(R.id.member_listview);

		progressDialog = new LZProgressDialog(this);

		allMembersAdapter = new MemberAdapter();
		filteredMembersAdapter = new FilteredMemberAdapter();

		memberListView.setAdapter(allMembersAdapter);

		searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
		searchView.setHintText("");
		searchView.setNeedCancleChange(0);
		searchView.resetSearchState();

		// 群聊成员个数
		int count = (members == null ? 0 : members.size());

		// 是否是群主
		long userId = AppSettings.getLong("", 0l);
		// A null or empty member list never counts as owner.
		boolean isMaster = (members != null && members.size() > 0 && members.get(0).getId() == userId);

		setTitleText(String.format("", String.valueOf(count)));
		// Only the owner gets the right button that leads to remove mode.
		if (isMaster) {
			setTitleBarMode(0);
			titleBar.setRightButtonDrawable(R.drawable.ciyuan_item_dot_more);
			titleBar.showRightButton();
		} else {
			setTitleBarMode(1);
		}

		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			/**
			 * @see SearchView.OnSearchListener#onSearchClosed()
			 */
			@Override
			public void onSearchClosed() {
				// Closing the search goes back to the full list; the filtered results are kept.
				searchMode = false;
				memberListView.setAdapter(allMembersAdapter);

			}

			/**
			 * @see SearchView.OnSearchListener#onSearchOpened()
			 */
			@Override
			public void onSearchOpened() {
				searchMode = true;
				memberListView.setAdapter(filteredMembersAdapter);
			}

			/**
			 * @see SearchView.OnSearchListener#onSearchTextChanged(java.lang.String)
			 */
			@Override
			public void onSearchTextChanged(String keyword) {
				// Empty keywords, a running search or null members start nothing. The keyword is
				// stored before the task starts because the task reads the field.
				if (!TextUtils.isEmpty(keyword) && !searchRunning && members != null) {
					searchKeyword = keyword;
					startSearch();
				}
			}
		});
	}

	private void startSearch() {
		new SearchMembersTask().execute();
	}

	private class MemberAdapter extends BaseAdapter {
		/**
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return (members == null ? 0 : members.size());
		}

		/**
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserItemView userItemView = null;

			if (convertView == null) {
				userItemView = new UserItemView(ListGroupChatMemberActivity.this, true);
			} else {
				userItemView = (UserItemView) convertView;
			}

			// Each bind sets both visibilities and both listeners, because a recycled row may have
			// shown another user in the other mode.
			userItemView.setUser(members.get(position), topic);
			if (removeMode){
				userItemView.setChatToImageViewVisibilityAndCheckIsMe(View.GONE);
				userItemView.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
			}else {
				userItemView.setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
				userItemView.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.GONE);
			}
			userItemView.setSelectUserListener(selectUserListener);
			userItemView.setRemoveMemberListener(removeMemberClickListener);
			
			return userItemView;
		}
	}

	private class FilteredMemberAdapter extends BaseAdapter {
		/**
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return (filteredMembers == null ? 0 : filteredMembers.size());
		}

		/**
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserItemView userItemView = null;

			if (convertView == null) {
				userItemView = new UserItemView(ListGroupChatMemberActivity.this, true);
			} else {
				userItemView = (UserItemView) convertView;
			}

			userItemView.setUser(filteredMembers.get(position), topic);
			if (removeMode){
				userItemView.setChatToImageViewVisibilityAndCheckIsMe(View.GONE);
				userItemView.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
			}else {
				userItemView.setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
				userItemView.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.GONE);
			}
			userItemView.setSelectUserListener(selectUserListener);
			userItemView.setRemoveMemberListener(removeMemberClickListener);
			return userItemView;
		}
	}

	/**
	 * doInBackground fills found off the UI thread, and onPostExecute applies it on the UI thread.
	 * found belongs to each task, so every search starts empty.
	 */
	private class SearchMembersTask extends AsyncTask<Void, Void, Void> {
		private final List<LZUser> found = new ArrayList<LZUser>();

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			searchRunning = true;
		}

		/**
		 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Case-sensitive substring match on nickname, and members without a nickname are
			// skipped. Example: keyword "an" matches "Hannah" but not "ANNA".
			for (int i = 0; members != null && i < members.size(); i++) {
				if (members.get(i).getNickName() != null) {
					if (members.get(i).getNickName().contains(searchKeyword)) {
						found.add(members.get(i));
					}
				}
			}

			return null;
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			onSearchFinished(result);
		}

		protected void onSearchFinished(Void filterResult) {
			searchRunning = false;
			filteredMembers.clear();
			// The contents are replaced rather than the list object, because the adapter reads
			// this same list.
			filteredMembers.addAll(found);

			filteredMembersAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	/*..........................Listener..........................*/

	private UserItemView.OnUserSelectListener selectUserListener = new UserItemView.OnUserSelectListener() {

		@Override
		public void onUserSelect(LZUser user) {
			// Tapping a member opens their info card by user id.
			InfoCardOpenHelper.openUserCard(ListGroupChatMemberActivity.this, user.getId());
		}

	};

	@Override
	public void onLeftButtonClick() {
		finish();
	}
	
	private PopupRemoveGroupChatMember.RemoveGroupChatMemberCallback removeModeListener = new PopupRemoveGroupChatMember.RemoveGroupChatMemberCallback() {

		@Override
		public void onRemoveMember() {
			// Both adapters are refreshed so every row, in either list, rebinds with the remove
			// control.
			removeMode=true;
			allMembersAdapter.notifyDataSetChanged();
			filteredMembersAdapter.notifyDataSetChanged();
			titleBar.setRightButtonDrawable(0);
			titleBar.setRightButtonText("");
		}
		
		@Override
		public void onCancel() {
			
		}
	};

	@Override
	public void onRightButtonClick() {
		// A tap in remove mode leaves it and restores the more icon; otherwise the popup is shown,
		// and its callback enters remove mode.
		if (removeMode) {
			removeMode = false;
			titleBar.setRightButtonText("");
			titleBar.setRightButtonDrawable(R.drawable.ciyuan_item_dot_more);
			allMembersAdapter.notifyDataSetChanged();
			filteredMembersAdapter.notifyDataSetChanged();
		} else {
			com.melrerex.helper.GroupChatMemberPopupHelper popupRemoveGroupChatMember = new com.melrerex.helper.GroupChatMemberPopupHelper(
					this);
			popupRemoveGroupChatMember.setCallback(removeModeListener);
			popupRemoveGroupChatMember.show();
		}
	}

	private NewsManager.NewsResultListener removeMemberCallback = new NewsManager.NewsResultListener() {

		@Override
		public void onResult(boolean successful) {
			// The progress dialog is hidden for both outcomes.
			showProgressDialog(progressDialog, false);

			if (successful) {
				// Removing from both lists keeps the search results in step with the full list.
				ListUtil.removeUserFromList(pendingRemoveUser, members);
				ListUtil.removeUserFromList(pendingRemoveUser, filteredMembers);
				allMembersAdapter.notifyDataSetChanged();
				filteredMembersAdapter.notifyDataSetChanged();
			} else {
				UIHelper.ToastBadMessage(R.string.toast_action_failed);
			}
		}

		@Override
		public void onError(ErrorData error) {
			showProgressDialog(progressDialog, false);

			UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error.getErrors().get(0)));
		}
	};
	
	private UserItemView.OnRemoveMemberListener removeMemberClickListener =new UserItemView.OnRemoveMemberListener() {
		@Override
		public void onRemoveMemberClick(final LZUser user) {
			// Only the positive button sends the removal request; the negative one just closes the
			// dialog.
			AlertDialogHelper alertDialogHelper = new AlertDialogHelper(ListGroupChatMemberActivity.this, getResources().getString(R.string.app_name), "是否删除群聊成员", 0, new AlertDialogHelper.AlertDialogListener() {
				
				@Override
				public void onPositiveClick() {
					showProgressDialog(progressDialog, true);
					// Stored before the request so the callback knows which user to drop; it also
					// marks that finish should broadcast.
					pendingRemoveUser = user;
					NewsManager.getInstance().removeGroupChatMember(String.valueOf(groupId), String.valueOf(user.getId()), removeMemberCallback);
				}
				
				@Override
				public void onNegativeClick() {
					
				}
			});
			alertDialogHelper.setPositiveButtonText("");
			alertDialogHelper.setNegativeButtonText("");
			alertDialogHelper.show();	
		}
	};
	
	@Override
	public void finish() {
		super.finish();
		// The broadcast is sent whenever a removal was confirmed, even if the request failed.
		if (pendingRemoveUser != null) {
			BroadCastUtil.refreshGroupchatInfo(this);
		}
	}
	
}
