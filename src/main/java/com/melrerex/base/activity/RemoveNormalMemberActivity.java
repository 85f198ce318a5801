/*
 * Lists a topic's members and lets the user remove them one at a time, on top of
 * LoadAndSearchTopicMemberBaseActivity. The base class supplies topic, followers and searchUsers,
 * and it gets the two adapters here through the overridden getters. A tap on a row's remove
 * control stores the user in operationUser and sends a kick request. On success the user is
 * recorded in removedUsers and dropped from both lists. fliterList hides the topic manager and any
 * users passed in the cannotRemoveUsers extra. finish hands removedUsers back to the caller when
 * it is not empty.
 */
package com.melrerex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.utils.ListUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoveNormalMemberActivity extends
        LoadAndSearchTopicMemberBaseActivity {
    private MemberAdapter adapter = new MemberAdapter();
    private SearchMemberAdapter searchMemberAdapter = new SearchMemberAdapter();
    /**
     * Shows the progress dialog and sends a kick request for the tapped user. The dialog is hidden
     * again in either branch of the callback.
     */
    private UserItemView.RemoveMemberListener removeMemberListener = new UserItemView.RemoveMemberListener() {

        @Override
        public void onRemove(LZUser user) {
            showOrDimissDialogInBase(progressDialog, true);
            // Only one pending user is remembered, so the callback applies its result to whichever
            // user was set last.
            operationUser = user;
            TopicManager.getInstance().kickoutMember(
                    String.valueOf(topic.getId()),
                    String.valueOf(user.getId()), operationIsSuccessCallback);

        }
    };
    private LZUser operationUser;
    private TopicManager.TopicMemberCallback operationIsSuccessCallback = new TopicManager.TopicMemberCallback() {

        @Override
        public void onResponse(boolean flag) {
            showOrDimissDialogInBase(progressDialog, false);
            // On success the user is recorded for the result and taken out of both the member list
            // and the search list, and both adapters redraw without it.
            if (flag) {
                removedUsers.add(operationUser);
                ListUtil.removeUserFromList(operationUser, followers);
                ListUtil.removeUserFromList(operationUser, searchUsers);
                adapter.notifyDataSetChanged();
                searchMemberAdapter.notifyDataSetChanged();
            } else {
                UIHelper.ToastMessage(R.string.toast_action_finish);
            }

        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            showOrDimissDialogInBase(progressDialog, false);
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData
                    .getErrors().get(0)));
        }
    };

    private LZProgressDialog progressDialog;
    /**
     * Collected across all successful removals and sent back in finish.
     */
    private List<LZUser> removedUsers = new ArrayList<LZUser>();
    private List<LZUser> cannotRemoveUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This extra is optional. Without it, only the topic manager is kept out of the list.
        if (getIntent().hasExtra("cannotRemoveUsers")) {
            cannotRemoveUser = (List<LZUser>) getIntent().getSerializableExtra(
                    "cannotRemoveUsers");
        }
        progressDialog = new LZProgressDialog(this);
        setTitle(getResources().getString(R.string.delete_member));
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
        // With no manager on the topic and no protected users, no members are filtered.
        if(topic.getManager() == null && (null == cannotRemoveUser || cannotRemoveUser.size() == 0)){
            return;
        }
        // the topic manager and protected users cannot be removed
        Iterator<LZUser> iter = list.iterator();
        // Entries are dropped in place through the iterator while walking the list. For example,
        // with manager id 5 and protected id 9, members 5, 7 and 9 leave only 7.
        while (iter.hasNext()) {
            LZUser user = iter.next();
            if ((topic.getManager() != null && user.getId() == topic.getManager().getId())
                    || isInTheCannotRemoveUserList(user)) {
                iter.remove();
            }
        }
    }
    
    /**
     * Linear search by id. It returns false for a null or empty protected list.
     */
    private boolean isInTheCannotRemoveUserList(LZUser user){
        if(null == cannotRemoveUser || cannotRemoveUser.size() == 0){
            return false;
        }
        for (int i = 0; i < cannotRemoveUser.size(); i++) {
            if(user.getId() == cannotRemoveUser.get(i).getId()){
                return true;
            }
        }
        return false;
    }

    /**
     * Rows for the full member list held by the base activity. Each row reports taps on its remove
     * control to removeMemberListener.
     */
    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (null == followers) {
                return 0;
            }
            return followers.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The remove control is made visible only when a row is first created. Recycled rows
            // keep that setting and are just re-bound to a user and the listener.
            if (null == convertView) {
                convertView = new UserItemView(
                        RemoveNormalMemberActivity.this, true);
                ((UserItemView) convertView)
                        .setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
            }
            UserItemView userItemView = (UserItemView) convertView;

            userItemView.setUser(followers.get(position), topic);
            userItemView.setRemoveMemberListener(removeMemberListener);
            return convertView;
        }

    }

    /**
     * Same row setup as MemberAdapter, but over the search results.
     */
    private class SearchMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (null == searchUsers) {
                return 0;
            }
            return searchUsers.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = new UserItemView(
                        RemoveNormalMemberActivity.this, true);
                ((UserItemView) convertView)
                        .setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
            }
            UserItemView userItemView = (UserItemView) convertView;
            userItemView.setUser(searchUsers.get(position), topic);
            userItemView.setRemoveMemberListener(removeMemberListener);
            return convertView;
        }

    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void finish() {
        // A result is set only when at least one member was removed, so otherwise the caller gets
        // the default canceled result. The list travels as a Serializable under removedUsers.
        if (removedUsers.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("removedUsers", (Serializable) removedUsers);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }
    
    @Override
    public void onTitleLeftClick() {
        // The title bar's left button goes through finish so that removals are still reported.
        finish();
    }
}
