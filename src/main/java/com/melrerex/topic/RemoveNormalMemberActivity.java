/*
 * A topic member screen where each ordinary member or search hit can be removed. Loading,
 * searching, topic, userList and searchUserList come from the base class, and this class supplies
 * the two adapters it asks for. A tap on a row's remove action sends TopicManager.removeMember. On
 * success the user is dropped from both lists and recorded, and finish hands the recorded users
 * back to the caller under "removedUsers".
 */
package com.melrerex.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.erciyuan.base.LoadAndSearchTopicMemberBaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserItemView;
import com.melrerex.view.LZProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoveNormalMemberActivity extends LoadAndSearchTopicMemberBaseActivity {
    /**
     * Both adapters are built when the field is initialised, so they already exist whenever the
     * base class asks for them.
     */
    SearchResultAdapter searchAdapter = new SearchResultAdapter(); // Search user result adapter
    MemberListAdapter memberAdapter = new MemberListAdapter(); // Ordinary member adapter
    /**
     * Holds the user for the single request in flight. A second tap before the result arrives
     * overwrites it, and the callback then records that later user.
     */
    LZUser selectedUser;
    LZProgressDialog progressDialog;
    /**
     * Collects every successful removal made in this session, so the caller receives all of them
     * at once in finish.
     */
    List<LZUser> removedUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new LZProgressDialog(this);
        setTitleText("移除成员");
        setTitleBarMode(1);
    }

    @Override
    protected BaseAdapter createSearchAdapter() {
        return searchAdapter;
    }

    @Override
    protected BaseAdapter createMemberAdapter() {
        return memberAdapter;
    }

    // 将群主从普通成员列表中移除
    @Override
    protected void populateMembers(List<LZUser> users) {
        // With no manager, the list is left unchanged.
        if (topic.getManager() == null) {
            return;
        }
        Iterator<LZUser> userIterator = users.iterator();
        while (userIterator.hasNext()) {
            // Only the first user whose id matches the manager's is removed, and the loop stops
            // there. For example, [A, Manager, B] becomes [A, B].
            if (userIterator.next().getId() == topic.getManager().getId()) {
                userIterator.remove();
                return;
            }
        }
    }

    @Override
    public void finish() {
        // The result is set only after at least one removal. Otherwise the caller gets Android's
        // default cancelled result with no data.
        if (removedUsers.size() > 0) {
            Intent result = new Intent();
            // The ArrayList behind removedUsers is Serializable, so the whole list goes into the
            // extra as one value.
            result.putExtra("removedUsers", (Serializable) removedUsers);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    protected void initData() {

    }

    protected void initListeners() {

    }

    private UserItemView.UserItemActionListener memberOpListener = new UserItemView.UserItemActionListener() {
        @Override
        public void onRemoveMember(View view, LZUser user) {
            // The user is stored before the request goes out so that the success callback knows
            // whom to remove from the lists.
            selectedUser = user;
            TopicManager.getInstance().removeMember(topic.getId(), user.getId(), removeListener);
            progressDialog.show();
        }
    };

    TopicManager.MemberSortCallback removeListener = new TopicManager.MemberSortCallback() {

        @Override
        public void onResult() {
            // The dialog is dismissed in both outcomes, so it never stays on screen after a reply.
            progressDialog.dismiss();
            removedUsers.add(selectedUser);
            if (userList != null) {
                // userList is matched by object equality, while searchUserList below is matched by
                // id.
                userList.remove(selectedUser);
            }
            if (searchUserList != null) {
                for (LZUser u : searchUserList) {
                    if (u.getId() == selectedUser.getId()) {
                        searchUserList.remove(u);
                        // The loop breaks right after the removal, because going on with a
                        // for-each after changing the list would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
            // Both adapters are refreshed because the same user may have left either list.
            searchAdapter.notifyDataSetChanged();
            memberAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String resultMsg, int errorCode) {
            // On failure the lists and removedUsers stay unchanged, so the row stays visible and
            // can be tried again.
            progressDialog.dismiss();
        }
    };

    public void onBackClick() {
        finish();
    }

    class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchUserList == null ? 0 : searchUserList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            UserItemView view;
            // A new row is created only when there is nothing to reuse. The remove action is made
            // visible once at creation, since every row in this list shows it.
            if (convertView == null) {
                view = new UserItemView(RemoveNormalMemberActivity.this, true);
                view.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
            } else {
                view = (UserItemView) convertView;
            }
            view.setUser(searchUserList.get(i), topic);
            // The listener is set on every bind, so reused rows act on the user they now show.
            view.setUserItemActionListener(memberOpListener);
            return view;
        }
    }

    /**
     * Mirrors SearchResultAdapter but reads from userList, the loaded member list with the manager
     * filtered out.
     */
    class MemberListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userList == null ? 0 : userList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            UserItemView view;
            if (convertView == null) {
                view = new UserItemView(RemoveNormalMemberActivity.this, true);
                view.setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
            } else {
                view = (UserItemView) convertView;
            }
            view.setUser(userList.get(i), topic);
            view.setUserItemActionListener(memberOpListener);
            return view;
        }
    }
}
