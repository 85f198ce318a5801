package com.melrerex.im;

import android.text.TextUtils;

import com.melrerex.base.view.SearchView;

/**
 * The member search box of ListGroupChatMemberActivity: an empty box shows every member, any other
 * text shows the members whose nickname contains it.
 */
class MemberSearchListener implements SearchView.OnContentChangeListener {

	private final ListGroupChatMemberActivity activity;

	MemberSearchListener(ListGroupChatMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onContentChange(String content) {
		if (TextUtils.isEmpty(content)) {
			activity.memberListView.setAdapter(activity.memberAdapter);
			return;
		}
		if (activity.memberListView.getAdapter() != activity.filteredAdapter) {
			activity.memberListView.setAdapter(activity.filteredAdapter);
		}
		// A change that arrives while a filter pass runs is dropped; the list keeps the earlier
		// keyword's members.
		if (activity.filtering || activity.members == null) {
			return;
		}
		activity.keyword = content;
		activity.filterMembers();
	}
}
