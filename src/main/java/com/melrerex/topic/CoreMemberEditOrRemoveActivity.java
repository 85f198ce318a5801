/*
 * Lets the user either remove core members of a topic or edit their tags, with the mode chosen by
 * the Intent's "type" extra (0 remove, 1 edit). The member list and topic arrive as serializable
 * extras, and the list is shown through an adapter whose rows get remove or edit actions depending
 * on that mode. Edits made in a tag screen come back through onActivityResult and are written into
 * the matching member. On finish the same list object, changed in place, is returned to the caller
 * under "coreMemberList".
 */
package com.melrerex.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserItemView;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.CiYuanCommonEmptyView;

import java.io.Serializable;
import java.util.List;

/**
 * 群核心成员编辑
 */
public class CoreMemberEditOrRemoveActivity extends BaseActivity {

    LZTopic topic;
    List<LZUser> members;
    ListView memberListView;
    CoreMemberAdapter adapter;
    LZUser currentUser;
    LZProgressDialog progressDialog;// 提示dialog
    CiYuanCommonEmptyView emptyView;

    /**
     * Values other than 0 and 1 leave the title unset and give rows neither action.
     */
    private int editType = 0;// 标识编辑成员tag,还是删除成员 0:删除 1:编辑

    private UserItemView.UserItemActionListener removeCallback = new RemoveCoreMemberListener(this);

    TopicManager.MemberSortCallback memberCallback = new CoreMemberSortCallback(this);

    private UserItemView.UserItemEditListener editCallback = new EditCoreMemberListener(this);

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked, and members stays null when the extra is absent; getCount and
        // finish both handle that null.
        members = (List<LZUser>) getIntent().getSerializableExtra("users");
        topic = (LZTopic) getIntent().getSerializableExtra("topic");
        // A missing "type" extra falls back to 0, the remove mode.
        editType = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.member_edit_or_remove_view);
        initUi();
    }

    private void initUi() {
        initMemberList();
    }

    private void initMemberList() {
        progressDialog = new LZProgressDialog(this);
        memberListView = (ListView) findViewById(R.id.lv_member);
        setTitleBarMode(1);
        switch (editType) {
            case 0:
                setTitleText("移除核心成员");
                break;
            case 1:
                setTitleText("编辑成员tag");
                break;
        }
        if (null != emptyView) {
            emptyView.setEmptyButtonVisibility(View.GONE);
        }
        adapter = new CoreMemberAdapter();
        memberListView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        // With no member list no result is set, so the caller receives the default Android result,
        // RESULT_CANCELED, with no data.
        if (members != null) {
            Intent intent = new Intent();
            // The cast holds at runtime because the list was itself read back from a serializable
            // extra.
            intent.putExtra("coreMemberList", (Serializable) members);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; any other result leaves the list untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    if (data.hasExtra("setTopicTitleUser")) {
                        LZUser user = (LZUser) data.getSerializableExtra("setTopicTitleUser");
                        // The first member whose id equals the returned user's id takes the new
                        // title and the loop stops; with no match the list is unchanged, though
                        // the adapter is still notified.
                        for (int index = 0; index < members.size(); index++) {
                            if (members.get(index).getId() == user.getId()) {
                                members.get(index).setTopicTitle(user.getTopicTitle());
                                break;
                            }
                        }
                        // Redraws the rows so the new tag text is shown.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    class CoreMemberAdapter extends BaseAdapter {

        /**
         * A null member list shows no rows.
         */
        @Override
        public int getCount() {
            return members == null ? 0 : members.size();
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
        public View getView(int position, View contentView, ViewGroup parent) {
            if (contentView == null) {
                contentView = new UserItemView(CoreMemberEditOrRemoveActivity.this, true);
                // The action setup runs only when a row is first created; editType is fixed for
                // the activity's life, so recycled rows already carry the right action and
                // listener.
                switch (editType) {
                    case 0:
                        ((UserItemView) contentView).setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
                        ((UserItemView) contentView).setUserItemActionListener(removeCallback);
                        break;
                    case 1:
                        ((UserItemView) contentView).setEditMemberTextViewVisibility(View.VISIBLE);
                        ((UserItemView) contentView).setUserItemEditListener(editCallback);
                        break;
                }

            }
            ((UserItemView) contentView).setUser(members.get(position), topic);
            return contentView;
        }

    }


    /**
     * Nothing is released or rebuilt in these memory hooks.
     */
    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

}
