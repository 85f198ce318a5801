/*
 * Shows and manages one group chat's info screen: name, description, source topic, member grid,
 * member count and a no-disturb switch, plus quit and disband actions. onCreate registers a
 * refresh receiver, reads the group id and binds views, then loads the group from NewsManager;
 * each load, and each refresh broadcast, runs onGroupChatLoaded. That method caches the result in
 * groupChatData and topic, writes it to the local database and refreshes every view. The member
 * grid, topic link and invite screen all read those two cached fields. Quit and disband both mark
 * the group as leaving on the app object before sending the request, and clear that mark if the
 * request fails.
 */
package com.melrerex.im.groupchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.manager.IMManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the invite listener of the first cell in the member grid, so tapping that cell reaches
 * onInviteClick here.
 */
public class GroupChatInfoActivity extends BaseActivity implements GroupChatSingleUserItemView.OnInviteClickListener {

    private TextView memberCountView;
    private TextView descriptionView;
    private TextView quitButton;
    private TextView nameView;
    private TextView topicView;
    private TextView dismissButton;
    private ToggleButton disturbToggle;
    private LinearLayout memberLayout;

    private LinearLayout memberCountLayout;

    /**
     * Read from the launching intent and defaulting to 0. It is turned into a string for every
     * NewsManager request.
     */
    private long groupId;
    private LZProgressDialog progressDialog;

    /**
     * Holds the cells built by the latest showMembers call; it is cleared and refilled on each
     * load.
     */
    private List<GroupChatSingleUserItemView> memberViews = new ArrayList<GroupChatSingleUserItemView>();
    /**
     * When true, the next no-disturb change event is swallowed and the flag resets itself, so it
     * skips exactly one event.
     */
    private boolean suppressToggle = false;
    /**
     * Source topic of the group. It keeps its previous value when a load carries no topic, and it
     * gates the topic link, the member list and the invite screen.
     */
    private LZTopic topic;

    private RefreshReceiver receiver;

    /**
     * Any broadcast with the refresh action reloads the whole screen from the server. It lives
     * from onCreate until onDestroy.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadGroupChatInfo();
        }
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    //异步回调
    private NewsManager.NewsResultListener exitCallback = new NewsManager.NewsResultListener() {
        // On success the group is removed from the local database, the conversation update time is
        // bumped and a conversation refresh is broadcast before the screen closes. On failure the
        // leaving mark set before the request is cleared.
        @Override
        public void onResult(boolean result) {
            hideProgress();
            if (result) {
                DatabaseControl.deleteGroupChat(groupId);
                UIHelper.ToastGoodMessage(StringUtil.getResourceString(R.string.toast_exit_group_chat_success));
                IMManager.getInstance().setConversationUpdateTime(System.currentTimeMillis());
                BroadCastUtil.refreshConversation(ErCiYuanApp.getInstance());
                finish();
            } else {
                ErCiYuanApp.getInstance().setLeavingGroupId(0l);
                UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.toast_exit_group_chat_failed));
            }
        }

        @Override
        public void onError(ErrorData errorData) {
            hideProgress();
            ErCiYuanApp.getInstance().setLeavingGroupId(0l);
            // Shows only the first error, so errorData is expected to carry at least one.
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
        }
    };

    /**
     * Mirrors exitCallback step for step and differs only in its toast messages.
     */
    private NewsManager.NewsResultListener disbandCallback = new NewsManager.NewsResultListener() {
        @Override
        public void onResult(boolean result) {
            hideProgress();
            if (result) {
                DatabaseControl.deleteGroupChat(groupId);
                UIHelper.ToastGoodMessage(StringUtil.getResourceString(R.string.toast_disband_group_chat_success));
                IMManager.getInstance().setConversationUpdateTime(System.currentTimeMillis());
                BroadCastUtil.refreshConversation(ErCiYuanApp.getInstance());
                finish();
            } else {
                ErCiYuanApp.getInstance().setLeavingGroupId(0l);
                UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.toast_disband_group_chat_failed));
            }
        }

        @Override
        public void onError(ErrorData errorData) {
            hideProgress();
            ErCiYuanApp.getInstance().setLeavingGroupId(0l);
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
        }
    };

    /**
     * Latest loaded group, or null until the first load succeeds. Toggle, member and invite
     * handlers check it before use.
     */
    private LZGroupChatData groupChatData;
    /**
     * Built during field initialisation, so the callback pool must be available before onCreate.
     */
    private ResponseCallback<LZGroupChatData> loadCallback = new ResponseCallback<LZGroupChatData>(getCallbackPool()) {
        @Override
        public void onResponse(LZGroupChatData response) {
            onGroupChatLoaded(response);
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            hideProgress();
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
        }

        // A null response leaves every view and cached field untouched, but the progress dialog is
        // still hidden.
        public void onGroupChatLoaded(LZGroupChatData data) {
            if (data != null) {
                // Must be assigned before showMembers, because the grid cells are bound with
                // groupChatData.
                groupChatData = data;
                DatabaseControl.updateGroupChat(data);
                if (data.getMembers() != null && data.getMembers().size() > 0) {
                    showMembers(data.getMembers());
                    DatabaseControl.saveGroupChatMembers(data);
                    memberCountView.setText(data.getMembers().size() + "");
                    // The disband button appears only when the topic manager's id equals this
                    // stored user id, and it stays hidden when the member list is empty.
                    long userid = AppSettings.getLong("", 0L);
                    boolean isMine = data.getTopic() != null && data.getTopic().getManager() != null && data.getTopic().getManager().getId() == userid
                            ? true : false;
                    if (isMine) {
                        dismissButton.setVisibility(View.VISIBLE);
                    } else {
                        dismissButton.setVisibility(View.GONE);
                    }
                } else {
                    dismissButton.setVisibility(View.GONE);
                    memberCountView.setText("");
                }
                // The news item's topic wins. For example, with both present, news.getTopic() is
                // used and data.getTopic() is ignored.
                if (data.getNews() != null && data.getNews().getTopic() != null) {
                    topic = data.getNews().getTopic();
                } else if (data.getTopic() != null) {
                    topic = data.getTopic();
                }
                showTopicLink();
                descriptionView.setText(data.getDescription() == null ? "" : data.getDescription());
                nameView.setText(data.getName() == null ? "" : data.getName());
                quitButton.setVisibility(View.VISIBLE);
                //no disturb模式
                if (data.isNoDisturb()) {
                    disturbToggle.setChecked(true);
                } else {
                    disturbToggle.setChecked(false);
                }
            }
            hideProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_groupchat_info_action");
        receiver = new RefreshReceiver();
        this.registerReceiver(receiver, filter);
        // Read before views are bound; loadGroupChatInfo in initViews sends it straight away.
        groupId = getIntent().getLongExtra("groupId", 0l);
        setContentView(R.layout.group_chat_info);
        // Must follow setContentView, because bindViews looks the views up in that layout.
        initViews();
    }

    private void initViews() {
        bindViews();
        loadGroupChatInfo();
    }

    private void bindViews() {
        disturbToggle = (ToggleButton) findViewById(R.id.tb_disturb);
        quitButton = (TextView) findViewById(R.id.tv_quit_group_chat);
        topicView = (TextView) findViewById(R.id.tv_come_from_topic);
        nameView = (TextView) findViewById(R.id.tv_group_chat_name);
        memberCountView = (TextView) findViewById(R.id.tv_member_count);
        descriptionView = (TextView) findViewById(R.id.tv_group_chat_description);
        dismissButton = (TextView) findViewById(R.id.tv_dismiss);
        memberLayout = (LinearLayout) findViewById(R.id.ll_memeber);
        memberCountLayout = (LinearLayout) findViewById(R.id.ll_member_count);
        setTitleBarMode(1);
        setTitleText("");
        progressDialog = new LZProgressDialog(this);
        progressDialog.setCancel(false);
        ((RelativeLayout.LayoutParams) descriptionView.getLayoutParams()).width = UIHelper.getScreenWidthPix(this) / 2;

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(GroupChatInfoActivity.this,
                        GroupChatInfoActivity.this.getResources().getString(R.string.app_name),
                        "退出后不再收到群聊消息哦", 0,
                        new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                showProgress("正在退出群聊");
                                //标志符
                                ErCiYuanApp.getInstance().setLeavingGroupId(groupId);
                                NewsManager.getInstance().quitGroupChat(groupId + "", exitCallback);
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
                alertDialogHelper.setPositiveText("");
                alertDialogHelper.setNegativeText("");
                alertDialogHelper.show();
            }
        });

        disturbToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // A suppressed change returns before the server, the cached data or the database
                // is touched.
                if (suppressToggle) {
                    suppressToggle = false;
                    return;
                }
                if (b) {
                    NewsManager.getInstance().setGroupChatNoDisturb(true, groupId + "");
                } else {
                    NewsManager.getInstance().setGroupChatNoDisturb(false, groupId + "");
                }
                // The server is told about the new state even before data has loaded. The local
                // copy is updated only once groupChatData exists.
                if (groupChatData != null) {
                    groupChatData.setNoDisturb(b);
                    DatabaseControl.updateGroupChat(groupChatData);
                }
            }
        });

        memberCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a load has provided both the topic and the group data.
                if (topic != null && groupChatData != null) ActionRouter.openGroupChatMembers(GroupChatInfoActivity.this, groupChatData.getMembers(), topic, groupId);
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(GroupChatInfoActivity.this,
                        GroupChatInfoActivity.this.getResources().getString(R.string.app_name),
                        GroupChatInfoActivity.this.getResources().getString(R.string.disband_group_chat_warning), 0,
                        new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                showProgress("正在解散群聊");
                                //标志符
                                ErCiYuanApp.getInstance().setLeavingGroupId(groupId);
                                // Same flow as quit: leaving mark, request, then disbandCallback
                                // handles the outcome.
                                NewsManager.getInstance().disbandGroupChat(groupId + "", disbandCallback);
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
                alertDialogHelper.setPositiveText(GroupChatInfoActivity.this.getResources().getString(R.string.disband));
                alertDialogHelper.setNegativeText(GroupChatInfoActivity.this.getResources().getString(R.string.cancel));
                alertDialogHelper.show();
            }
        });
    }

    /**
     * The progress dialog opens here and is closed by whichever load callback runs.
     */
    private void loadGroupChatInfo() {
        showProgress("");
        NewsManager.getInstance().getGroupChatInfo(groupId + "", loadCallback);
    }

    /**
     * Rebuilds the grid from scratch: cell 0 is always the invite cell and the rest are members.
     * At most 8 cells in rows of 4, so at most 7 members are shown.
     */
    private void showMembers(List<LZUser> users) {
        memberLayout.removeAllViews();
        memberViews.clear();
        //默认一行4个最多二行
        int ownSize = users.size() >= 8 ? 8 : users.size() + 1;
        LinearLayout lineLayout = null;
        // Examples: 3 members give 4 cells, one row. 7 members give 8 cells, two rows. With 10
        // members, ownSize is capped at 8, so the invite cell plus members 0 to 6 are shown.
        for (int i = 0; i < ownSize; i++) {
            if (i % 4 == 0) {
                lineLayout = new LinearLayout(this);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                memberLayout.addView(lineLayout);
            }
            // Integer division happens before the float conversion. For example, a 1081 px screen
            // gives 270 px per cell.
            float width = UIHelper.getScreenWidthPix(this) / 4;
            GroupChatSingleUserItemView userItemView = new GroupChatSingleUserItemView(this);
            userItemView.setWholeLayoutWidth(width);
            // Cells after the first shift by one, so cell i shows users.get(i - 1).
            if (i == 0) {
                userItemView.setInvite(groupChatData);
                userItemView.setInviteListener(this);
            } else {
                userItemView.bindUser(users.get(i - 1), groupId, groupChatData);
            }
            lineLayout.addView(userItemView, new LinearLayout.LayoutParams((int) width, LinearLayout.LayoutParams.WRAP_CONTENT));
            memberViews.add(userItemView);
        }
        memberLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Without a topic, the view keeps whatever text and listener it already had.
     */
    private void showTopicLink() {
        if (topic != null) {
            topicView.setText(topic.getTitle() == null ? "" : topic.getTitle());
            topicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the field at click time, so it opens the topic from the latest load.
                    if (topic != null) ActionRouter.openTopic(GroupChatInfoActivity.this, topic.getId(), false);
                }
            });
        }
    }

    private void showProgress(String msg) {
        // While the dialog is showing, calls are ignored, so a new message does not replace the
        // current one.
        if (progressDialog != null && !progressDialog.isShowing()) {
            if (!TextUtils.isEmpty(msg)) progressDialog.setMessage(msg);
            else progressDialog.setMessage("");
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onCloseClick() {
        this.finish();
    }

    /**
     * Request code 101 tags the invite screen's result. Nothing opens until a load has set both
     * topic and groupChatData.
     */
    @Override
    public void onInviteClick() {
        if (topic != null && groupChatData != null) {
            ActionRouter.openInviteFriends(GroupChatInfoActivity.this, topic, groupChatData, 101);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null after unregistering prevents a second unregister call.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
