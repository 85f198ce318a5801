/*
 * Lists the users passed in the "users" extra for one topic, in a mode chosen by the "type" extra.
 * In remove mode each row asks TopicManager to remove that core member, and on success the user is
 * dropped from the in-memory list. In edit mode each row opens the title-setting screen, and the
 * returned title is copied onto the matching user. The same users list is mutated in place by both
 * flows and handed back as "coreMemberList" in finish(), so the caller sees every change.
 */
package com.melrerex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.CiYuanCommonEmptyView;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;

import java.io.Serializable;
import java.util.List;

public class CoreMemberEditOrRemoveActivity extends BaseActivity {

    /**
     * Mutated in place by removals and title edits, and returned to the caller in finish().
     */
    private List<LZUser> users ;
    private MemberAdapter adapter ;
    private LZTopic topic ;
    private ListView memberListView ;
    /**
     * Any value other than the two constants leaves the title unset and gives rows with neither
     * button, because neither switch has a default.
     */
    private int currentType = 0 ; // 0 移除核心成员 1 编辑成员头衔
    /**
     * Holds only the latest user whose removal was requested; removeCallback removes whichever
     * user it holds when the response arrives.
     */
    private LZUser operationUser ; // 正在操作的用户

    private CiYuanCommonEmptyView emptyView ;
    public static final int REMOVE_CORE_MEMBER_TYPE = 0 ;
    public static final int EDIT_CORE_MEMBER_TYPE = 1 ;
    /**
     * Must match the code passed to the title-setting screen in editMemberListener and checked in
     * onActivityResult.
     */
    public static final int SET_USER_TOPIC_TITLE_REQUEST_CODE = 10 ;

    private LZProgressDialog progressDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        users = (List<LZUser>) getIntent().getSerializableExtra("users") ;
        topic = (LZTopic) getIntent().getSerializableExtra("topic") ;
        currentType = getIntent().getIntExtra("type",REMOVE_CORE_MEMBER_TYPE) ;
        setContentView(R.layout.member_edit_or_remove_view);
        init() ;
    }

    private void init() {
        initViews() ;
    }

    private void initViews(){
        progressDialog = new LZProgressDialog(this) ;
        memberListView = (ListView) findViewById(R.id.lv_member) ;
        setTitleMode(1);
        switch (currentType){
            case REMOVE_CORE_MEMBER_TYPE:
                setTitle("移除核心成员");
                break;
            case EDIT_CORE_MEMBER_TYPE:
                setTitle("编辑成员tag");
                break;
        }
        adapter = new MemberAdapter() ;
        memberListView.setAdapter(adapter);
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void finish() {
        // The result is set only when a list arrived, and it carries the possibly edited list
        // rather than a copy.
        if (users != null){
            Intent data = new Intent() ;
            data.putExtra("coreMemberList",(Serializable)users) ;
            setResult(RESULT_OK,data);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if (requestCode == SET_USER_TOPIC_TITLE_REQUEST_CODE){
                // The result extra is read without a null check on data, and only an intent
                // carrying "setTopicTitleUser" changes anything.
                if (data.hasExtra("setTopicTitleUser")) {
                    LZUser setTopicUser = (LZUser) data.getSerializableExtra("setTopicTitleUser");
                    // 替换成员数据
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getId() == setTopicUser.getId()) {
                            users.get(i).setTopicTitle(setTopicUser.getTopicTitle());
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class MemberAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null users list shows an empty list instead of failing.
            return users == null ? 0 : users.size();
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
            // A row's button and listener are fixed when the view is first created. Recycled views
            // keep them, which holds because currentType does not change after onCreate.
            if (convertView == null){
                convertView = new UserItemView(CoreMemberEditOrRemoveActivity.this,true) ;
                switch (currentType){
                    case REMOVE_CORE_MEMBER_TYPE:
                        ((UserItemView)convertView).setRemoveMemberTextViewVisibilityAndCheckIsMe(View.VISIBLE);
                        ((UserItemView)convertView).setRemoveMemberListener(removeMemberListener);
                        break;
                    case EDIT_CORE_MEMBER_TYPE:
                        ((UserItemView)convertView).setEditMemberTextViewVisibility(View.VISIBLE);
                        ((UserItemView)convertView).setEditMemberListener(editMemberListener);
                        break;
                }
            }

            ((UserItemView)convertView).setUser(users.get(position),topic);

            return convertView;
        }
    }

    private UserItemView.RemoveMemberListener removeMemberListener = new UserItemView.RemoveMemberListener() {
        @Override
        public void onRemove(final LZUser user) {
            operationUser = user ;
            showOrDimissDialogInBase(progressDialog,true);
            // Topic and user ids are sent as strings, and the outcome arrives in removeCallback.
            TopicManager.getInstance().removeCoreMember(String.valueOf(topic.getId()),String.valueOf(user.getId()),removeCallback) ;
        }
    } ;

    private UserItemView.EditMemberListener editMemberListener = new UserItemView.EditMemberListener() {
        @Override
        public void onEdit(LZUser user) {
            // The edited user comes back through onActivityResult under
            // SET_USER_TOPIC_TITLE_REQUEST_CODE.
            ActivityLauncher.startToSetUserTopicTitleActivityWithResult(CoreMemberEditOrRemoveActivity.this,user,topic,1,SET_USER_TOPIC_TITLE_REQUEST_CODE) ;
        }
    } ;

    private TopicManager.TopicMemberCallback removeCallback = new TopicManager.TopicMemberCallback() {
        @Override
        public void onResponse(boolean succ) {
            showOrDimissDialogInBase(progressDialog,false);
            if (succ){
                // List.remove(Object) drops the first element equal to operationUser.
                users.remove(operationUser) ;
                // The empty view is attached only once the list runs out and is cleared otherwise.
                if (users.size() == 0){
                    memberListView.setEmptyView(emptyView);
                }else {
                    memberListView.setEmptyView(null);
                }
                adapter.notifyDataSetChanged();
            }else {
                UIHelper.ToastBadMessage(R.string.toast_remove_failed);
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            showOrDimissDialogInBase(progressDialog,false);
            // Only the first error in the list picks the tip text shown.
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) errorData.getErrors().get(0)));
        }
    } ;
}
