/*
 * Shows the group chat members passed in the launching intent, lets the user filter them by
 * nickname, and, when the signed-in user is the first member, lets them remove members. Two
 * adapters share one row view and the same listeners, and the search listener swaps the ListView
 * between them. A background task fills searchMembers from members. The title bar's right button
 * switches remove mode through a popup; each row's remove action asks for confirmation, calls
 * NewsManager, and on success drops the user from both lists. On finish, a refresh broadcast goes
 * out if any removal was confirmed.
 */
package com.melrerex.erciyuan.IM.groupchat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.helper.CiyuanRemoveGroupchatMemberPopupHelper;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.pop.PopupRemoveGroupChatMember;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.ListUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SearchViewGroup;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class ListGroupChatMemberActivity extends BaseActivity {

	private SearchViewGroup searchViewGroup;
	private List<LZUser> members;
	/**
	 * Backing list for SearchAdapter, replaced as a whole when a search finishes and also pruned
	 * after a successful removal so the search view matches the full list.
	 */
	private List<LZUser> searchMembers = new ArrayList<LZUser>();
	private ListView memberListview;
	private MemberAdapter memberAdapter;
	private SearchAdapter searchAdapter;
	private SearchView searchView;
	/**
	 * The last accepted non-empty query, which SearchUserTask reads on its background thread.
	 */
	private String query = "";
	private boolean isSearchMode = false;
	/**
	 * True while a SearchUserTask runs; doSearch drops new queries during that time, so a query
	 * typed mid-search is ignored rather than queued.
	 */
	private boolean isSearching = false;
	private long groupId;
	private LZTopic topic;
	/**
	 * The user whose removal was last confirmed; the result callback removes this user from the
	 * lists, and finish treats non-null as a sign that the group changed.
	 */
	private LZUser operationUser;
	/**
	 * Remove mode, read by both adapters to show a remove action instead of the chat icon on each
	 * row.
	 */
	private boolean isDeleteNow = false;

	private LZProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the extra is absent; every reader of members checks for null first.
		members = (List<LZUser>) getIntent().getSerializableExtra("members");
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		// Defaults to 0 when the extra is missing; it is sent as a string in the removal request.
		groupId = getIntent().getLongExtra("groupId", 0);
		setContentView(R.layout.list_group_chat_member_view);
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		searchViewGroup = (SearchViewGroup) findViewById(R.id.search_view_group);
		memberListview = (ListView) findViewById(R.id.member_listview);
		progressDialog = new LZProgressDialog(ListGroupChatMemberActivity.this);
		memberAdapter = new MemberAdapter();
		searchAdapter = new SearchAdapter();
		memberListview.setAdapter(memberAdapter);

		searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
		searchView.setHintText("搜索成员");
		searchView.setNeedCancleChange(0);
		searchView.setTheSearchTextCenter();

		int count = 0;
		if (members != null) {
			count = members.size();
		} else {
			count = 0;
		}
		// The group counts as the user's own only when the first member's id equals the stored
		// uid.
		long myId = AppSettings.loadLongPreferenceByKey("uid", 0);
		boolean isMyGroupChat = false;
		if (members != null) {
			if (members.size() > 0) {
				if (members.get(0).getId() == myId) {
					isMyGroupChat = true;
				}
			}
		}
		// The count fills the %1$s slot, so five members put 5 in the title and a null list puts
		// 0.
		setTitle(String.format("群聊成员(%1$s)", String.valueOf(count)));
		// Only the owner gets the right-hand more drawable, which leads through onTitleRightClick
		// to remove mode.
		if (isMyGroupChat) {
			setTitleMode(0);
			titleBar.setRightButtonDrawable(R.drawable.ciyuan_item_dot_more);
			titleBar.setBothSizeViewRangeBigger();
		} else {
			setTitleMode(1);
		}

		// Entering and leaving search only swaps adapters, so the search adapter keeps showing the
		// previous results until a new search completes.
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {

			@Override
			public void stopSearch() {
				isSearchMode = false;
				memberListview.setAdapter(memberAdapter);
			}

			@Override
			public void startSearch() {
				isSearchMode = true;
				memberListview.setAdapter(searchAdapter);
			}

			@Override
			public void doSearch(String query) {
				if (TextUtils.isEmpty(query)) {
					return;
				}
				if (isSearching) {
					return;
				}
				if (members == null) {
					return;
				}
				// Stored only after the guards pass, so a rejected query never replaces the one a
				// running task may be reading.
				ListGroupChatMemberActivity.this.query = query;
				searchUser();
			}
		});
	}

	private void searchUser() {
		new SearchUserTask().execute();
	}

	private class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (members == null) {
				return 0;
			}
			return members.size();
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
			// Rows are reused when possible; every call resets the user, the visibility of both
			// actions, and both listeners, so a recycled row carries no stale state.
			if (convertView == null) {
				convertView = new UserItemView(ListGroupChatMemberActivity.this, true);
			}
			UserItemView userItemView = (UserItemView) convertView;
			userItemView.setUser(members.get(position), topic);

			// In remove mode the chat icon is hidden and the remove text shown;
			// notifyDataSetChanged on mode changes makes visible rows redraw with the new choice.
			if (isDeleteNow) {
				userItemView.setChatToImageViewVisibilityAndCheckIsMe(View.GONE);
				userItemView.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
			} else {
				userItemView.setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
				userItemView.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.GONE);
			}
			userItemView.setSelectUserListener(selectUserListener);

			userItemView.setRemoveMemberListener(removeMemberListener);

			return convertView;
		}
	};

	/**
	 * Filters on a background thread into its own list and publishes that list in onPostExecute on
	 * the UI thread, so searchMembers only changes on the UI thread. Matching is a case-sensitive
	 * substring test: query "an" matches nickname "Dana" but not "ANNA", and null nicknames are
	 * skipped.
	 */
	private class SearchUserTask extends AsyncTask<Void, Void, Void> {

		private final List<LZUser> found = new ArrayList<LZUser>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isSearching = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; members != null && i < members.size(); i++) {
				if (members.get(i).getNickName() == null) {
					continue;
				}
				if (members.get(i).getNickName().contains(query)) {
					found.add(members.get(i));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isSearching = false;
			searchMembers.clear();
			searchMembers.addAll(found);
			searchAdapter.notifyDataSetChanged();
		}

	}

	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (searchMembers == null) {
				return 0;
			}
			return searchMembers.size();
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
				convertView = new UserItemView(ListGroupChatMemberActivity.this, true);
			}
			UserItemView userItemView = (UserItemView) convertView;
			userItemView.setUser(searchMembers.get(position), topic);
			if (isDeleteNow) {
				userItemView.setChatToImageViewVisibilityAndCheckIsMe(View.GONE);
				userItemView.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
			} else {
				userItemView.setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
				userItemView.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.GONE);
			}
			userItemView.setSelectUserListener(selectUserListener);
			userItemView.setRemoveMemberListener(removeMemberListener);
			return convertView;
		}
	};

	private UserItemView.SelectUserListener selectUserListener = new UserItemView.SelectUserListener() {

		@Override
		public void onSelectUser(LZUser user) {
			// Tapping a row opens that member's info card by user id.
			InfoCardManager.openUserCard(ListGroupChatMemberActivity.this, user.getId());
		}
	};

	@Override
	public void onTitleLeftClick() {
		finish();
	}

	@Override
	public void onTitleRightClick() {
		// In remove mode the right button acts as a done button: it leaves the mode, restores the
		// more drawable, and redraws both lists. Otherwise it opens the popup, whose onDelete
		// enters the mode.
		if (isDeleteNow) {
			isDeleteNow = false;
			titleBar.setRightButtonText("");
			titleBar.setRightButtonDrawable(R.drawable.ciyuan_item_dot_more);
			memberAdapter.notifyDataSetChanged();
			searchAdapter.notifyDataSetChanged();
		} else {
			CiyuanRemoveGroupchatMemberPopupHelper helper = new CiyuanRemoveGroupchatMemberPopupHelper(ListGroupChatMemberActivity.this);
			helper.setGroupchatMemberManagerListenerOutter(groupchatMemberManagerListener);
			helper.showRemoveGroupchatMemberPopup();
		}
	}

	private PopupRemoveGroupChatMember.GroupchatMemberManagerListener groupchatMemberManagerListener = new PopupRemoveGroupChatMember.GroupchatMemberManagerListener() {

		@Override
		public void onDelete() {
			isDeleteNow = true;
			memberAdapter.notifyDataSetChanged();
			searchAdapter.notifyDataSetChanged();
			// The drawable is cleared so the text label can show in its place.
			titleBar.setRightButtonDrawable(0);
			titleBar.setRightButtonText("完成");
		}

		@Override
		public void onCancle() {

		}
	};

	private NewsManager.BooleanResultCallback operationIsSuccessCallback = new NewsManager.BooleanResultCallback() {
		@Override
		public void onResponse(boolean response) {
			// The progress dialog is dismissed on every outcome, including errors.
			showOrDimissDialogInBase(progressDialog, false);
			if (response) {
				// The user is removed from both lists because either adapter may be showing at the
				// time.
				ListUtil.removeUserFromList(operationUser, members);
				ListUtil.removeUserFromList(operationUser, searchMembers);
				memberAdapter.notifyDataSetChanged();
				searchAdapter.notifyDataSetChanged();
			} else {
				UIHelper.ToastBadMessage(R.string.toast_action_failed);
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			showOrDimissDialogInBase(progressDialog, false);
			// Only the first reported error is turned into a toast.
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) error.getErrors().get(0)));
		}
	};

	private UserItemView.RemoveMemberListener removeMemberListener = new UserItemView.RemoveMemberListener() {

		@Override
		public void onRemove(final LZUser user) {
			AlertDialogHelper alertDialogHelper = new AlertDialogHelper(ListGroupChatMemberActivity.this, getResources().getString(R.string.app_name),
					"是否删除群聊成员", 0, new AlertDialogHelper.DialogCallback() {
				@Override
				public void onPositiveClick() {
					showOrDimissDialogInBase(progressDialog, true);
					// Recorded before the request so the callback knows which user to drop, and so
					// finish sends the refresh broadcast even if the request fails.
					operationUser = user;
					NewsManager.getInstance().removeGroupChatMember(String.valueOf(groupId), String.valueOf(user.getId()), operationIsSuccessCallback);
				}

				@Override
				public void onNegativeClick() {
				}
			});
			alertDialogHelper.setNegativeText("取消");
			alertDialogHelper.setPositiveText("确定");
			alertDialogHelper.show();
		}
	};

	@Override
	public void finish() {
		super.finish();
		// The broadcast is sent only when at least one removal was confirmed in this screen.
		if (operationUser != null) {
			BroadCastUtil.refreshGroupchatInfo(this);
		}
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

}
