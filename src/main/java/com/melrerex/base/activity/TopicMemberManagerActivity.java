/*
 * Shows the members of one topic in a pull-to-refresh list and lets the manager remove members
 * from it. onCreate reads the topic from the "topic" intent extra, and init wires the list and
 * starts a refresh. refreshHandle replaces usersList with the first page and pins the manager at
 * the top, while loadMoreCallback appends later pages using the cursor kept in userData. The title
 * button flips isEditing and redraws the rows, and each row reports a kick through
 * kickoutMemberCallback. A successful reply to a kick drops that user from usersList and
 * broadcasts refreshes to other screens.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.SearchUserItemView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 圈子成员管理
 */
public class TopicMemberManagerActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView pullToRefreshListView;
    private ListView memberListView;

    private TopicMemberAdapter topicMemberAdapter;

    private LZTopic topic;                                                //正在管理的圈子
    private LZUser kickoutUser;                                                //被踢出圈子的目标用户

    private UserData userData;
    private List<LZUser> usersList = new ArrayList<LZUser>();
    /**
     * Handed to every row in getView, so toggling it only shows after notifyDataSetChanged redraws
     * the list.
     */
    private boolean isEditing = false;                            //管理模式

    /**
     * Id of the manager passed to each row; stays 0 when there is no topic or the topic has no
     * manager.
     */
    private long managerId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_member_manager_view);

        topic = (LZTopic) this.getIntent().getSerializableExtra("topic");
        if (topic != null && topic.getManager() != null) {
            // The manager id is read once here, so rows keep this value for the life of the
            // screen.
            managerId = topic.getManager().getId();
        }
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        this.setTitleMode(0);
        titleBar.setRightButtonText("管理");
        setTitle("成员管理");

        pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.topic_member_listview);
        // Only pull-down is allowed at first because loadMore reads userData, which is set by the
        // first refresh reply; changeListViewMode enables pull-up afterwards.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pullToRefreshListView.setOnRefreshListener(this);

        memberListView = pullToRefreshListView.getRefreshableView();
    }

    private void initData() {
        topicMemberAdapter = new TopicMemberAdapter();
        memberListView.setAdapter(topicMemberAdapter);
        // Putting the list into its refreshing state is what loads the first page; nothing else in
        // onCreate requests data.
        pullToRefreshListView.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private void refresh() {
        // Cursor "0" asks for the first page; the reply's next cursor is kept in userData for
        // loadMore.
        TopicManager.getInstance().searchUsersInTopic(String.valueOf(topic.getId()), "0", refreshHandle);
    }

    private void loadMore() {
        // Continues from the cursor saved by the last reply.
        TopicManager.getInstance().searchUsersInTopic(String.valueOf(topic.getId()), userData.getNextCursor(), loadMoreCallback);
    }

    private UserManager.UserDataCallback refreshHandle = new UserManager.UserDataCallback() {

        @Override
        public void onResponse(UserData response) {

            // Returns without touching the UI when the list view field is null.
            if (pullToRefreshListView == null) {
                return;
            }

            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                userData = response;
                // The new page replaces the list, then the manager is moved to the front. For
                // example, ids [5, 9, 7] with manager 9 become [5, 7] and then [9, 5, 7].
                usersList = response.getUserList();
                removeTopicManager(usersList, topic == null ? null : topic.getManager());
                if (topic != null && topic.getManager() != null) {
                    usersList.add(0, topic.getManager());
                }
                topicMemberAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {

            if (pullToRefreshListView == null) {
                return;
            }

            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    private UserManager.UserDataCallback loadMoreCallback = new UserManager.UserDataCallback() {
        @Override
        public void onResponse(UserData response) {

            if (pullToRefreshListView == null) {
                return;
            }

            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                // Only the cursor is copied from this reply. The page's users are appended after
                // the manager is taken out, because the manager already sits at index 0.
                userData.setNextCursor(response.getNextCursor());
                removeTopicManager(response.getUserList(), topic == null ? null : topic.getManager());
                userData.addUserList(response.getUserList());
                topicMemberAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {

            if (pullToRefreshListView == null) {
                return;
            }

            pullToRefreshListView.onRefreshComplete();

            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    private void changeListViewMode() {

        // A next cursor of "0" turns pull-up off so loadMore is not called again; any other value
        // enables both directions.
        if (userData.getNextCursor().equals("0")) {
            pullToRefreshListView
                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView
                    .setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onTitleRightClick() {

        // The button label always names the action the next tap will take.
        if (isEditing) {
            isEditing = false;
            titleBar.setRightButtonText("管理");
        } else {
            isEditing = true;
            titleBar.setRightButtonText("取消");
        }

        if (topicMemberAdapter != null) {
            topicMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes at most the first user whose id equals the manager's and then stops. A null list or
     * null manager leaves the list unchanged.
     */
    private void removeTopicManager(List<LZUser> usersList, LZUser topicManager) {
        if (topicManager == null || usersList == null) {
            return;
        }
        Iterator<LZUser> iterator = usersList.iterator();
        while (iterator.hasNext()) {
            LZUser user = iterator.next();
            if (user.getId() == topicManager.getId()) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Reads the usersList field on each call, so a list replaced by refreshHandle is picked up on
     * the next notify. Rows are built from usersList directly, not from getItem.
     */
    private class TopicMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return usersList.size();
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
            // Recycled rows are reused, and every row is bound again with the current edit state,
            // manager id and kick callback.
            if (convertView == null) {
                convertView = new SearchUserItemView(TopicMemberManagerActivity.this);
            }
            ((SearchUserItemView) convertView).setTopicMemberManager(usersList.get(position), isEditing, managerId, kickoutMemberCallback);
            return convertView;
        }

    }

    private TopicManager.TopicMemberCallback operationIsSuccessCallback = new TopicManager.TopicMemberCallback() {
        @Override
        public void onResponse(boolean isOperationSuccess) {
            // A reply that arrives after the target was cleared only shows a toast.
            if (kickoutUser == null) {
                UIHelper.ToastBadMessage(R.string.toast_target_delete_empty);
                return;
            }

            if (topic == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                return;
            }

            if (isOperationSuccess) {
                // Drops the stored target with List.remove(Object). The field is then cleared, so
                // a later reply without its own target hits the empty check above.
                usersList.remove(kickoutUser);
                if (topicMemberAdapter != null) {
                    topicMemberAdapter.notifyDataSetChanged();
                }
                kickoutUser = null;

                // Both broadcasts run only after a successful kick, so other screens can reload
                // the topic's data.
                BroadCastUtil.sendBroadCastRefreshTopicInfo(TopicMemberManagerActivity.this, topic.getId());

                BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(TopicMemberManagerActivity.this);

            } else {
                kickoutUser = null;
                UIHelper.ToastBadMessage(R.string.toast_action_failed);
            }

        }

        @Override
        public void onErrorResponse(ErrorData error) {
            // The target is cleared on failure too, so no stale user stays stored for a later
            // reply.
            kickoutUser = null;
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    private SearchUserItemView.KickoutMemberCallback kickoutMemberCallback = new SearchUserItemView.KickoutMemberCallback() {
        @Override
        public void onKickoutMember(LZUser kickoutUser) {

            // Without a topic there is no id to send, so no request is made.
            if (topic == null) {
                return;
            }

            // The target is kept in a field so the result callback knows which row to drop. Each
            // request carries its own target, which is stored again when its reply arrives.
            TopicMemberManagerActivity.this.kickoutUser = kickoutUser;

            //踢人操作
            TopicManager.getInstance().kickoutMember(String.valueOf(topic.getId()), String.valueOf(kickoutUser.getId()),
                    kickoutCallbackFor(kickoutUser));
        }
    };

    /**
     * The wrapper only restores its captured target into the shared field and delegates the checks
     * and the list update to operationIsSuccessCallback. If A and B are kicked before A replies,
     * A's reply sets the field back to A, and B's reply later sets it to B.
     */
    private TopicManager.TopicMemberCallback kickoutCallbackFor(final LZUser target) {
        return new TopicManager.TopicMemberCallback() {
            @Override
            public void onResponse(boolean isOperationSuccess) {
                kickoutUser = target;
                operationIsSuccessCallback.onResponse(isOperationSuccess);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                kickoutUser = target;
                operationIsSuccessCallback.onErrorResponse(error);
            }
        };
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }
}
