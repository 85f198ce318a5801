/*
 * Lets the user pick a recent chat conversation as the target for sharing a post, a user card, a
 * topic or a picture; the content to share comes from intent extras read in onCreate. The list
 * always starts with a create row and a section header, followed by conversations read from
 * DatabaseControl. Picking a conversation, or returning users via onActivityResult, opens
 * LZShareInCiyuanDialogHelper with the chosen content. A receiver registered in onCreate and
 * removed in onDestroy reloads the list on new messages and finishes the page on the close
 * broadcast.
 */
package com.melrerex.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.db.DatabaseControl;
import com.melrerex.im.ChatConversationItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.shareinciyuan.LZShareInCiyuanDialogHelper;
import com.melrerex.model.LZConversation;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.Picture;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RecentCreateItemView;
import com.melrerex.base.view.SectionHeadView;

import java.util.ArrayList;
import java.util.List;

public class RecentChatActivity extends BaseActivity {
    private PullToRefreshListView pullToRefreshListView;
    private ListView conversationListView;
    private ConversationAdapter adapter;
    /**
     * Replaced wholesale by getConversation; the adapter reads this field on every call, so it
     * always sees the newest list.
     */
    private List<LZConversation> conversations = new ArrayList<>();
    public static final int GET_SHARE_USERS_CODE = 10;
    private RefreshMessageReceiver receiver;
    /**
     * Row types for the adapter. They must stay within 0 to 2 to match getViewTypeCount.
     */
    private static final int CREATE_TYPE = 0;
    private static final int CHAT_TYPE = 1;
    private static final int SECTION_TYPE = 2;
    private LZNews news;
    private LZUser lzUser;
    private LZTopic topic;
    private Picture sharePicture;
    /**
     * Selects which extra is shared; it is one of the FOR_SHARE_* values below.
     */
    private int currentForType;
    public static final int FOR_SHARE_POST = 2001;
    public static final int FOR_SHARE_TOPIC = 2002;
    public static final int FOR_SHARE_PICTURE = 2003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Post sharing is the default when the intent has no "type" extra.
        currentForType = FOR_SHARE_POST;
        if (getIntent().hasExtra("news")) {
            news = (LZNews) getIntent().getSerializableExtra("news");
            // A separate "topic" extra, read further down, overrides the topic taken from the
            // news.
            topic = news.getTopic();
        }
        if (getIntent().hasExtra("user")) {
            lzUser = (LZUser) getIntent().getSerializableExtra("user");
        }
        if (getIntent().hasExtra("type")) {
            currentForType = getIntent().getIntExtra("type", FOR_SHARE_POST);
        }
        if (getIntent().hasExtra("topic")) {
            topic = (LZTopic) getIntent().getSerializableExtra("topic");
        }
        if (getIntent().hasExtra("sharePicture")) {
            sharePicture = (Picture) getIntent().getSerializableExtra("sharePicture");
        }
        //开始监听接收推送消息的Receiver
        receiver = new RefreshMessageReceiver();
        // Registered before the content view exists. A message arriving early only reloads the
        // list, because notify is skipped while adapter is null.
        IntentFilter filter = new IntentFilter();
        filter.addAction("receiverMessage");
        filter.addAction("closeRecentChatAndAtPeopleAction");
        registerReceiver(receiver, filter);
        setContentView(R.layout.recent_chat_view);
        init();
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        setTitle("最近聊天");
        setTitleMode(1);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.recent_chat_listview);
        // Pull-to-refresh is turned off; the list refreshes only through the receiver.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        conversationListView = pullToRefreshListView.getRefreshableView();
    }

    private void initData() {
        // Loading before the adapter exists means the first load skips notifyDataSetChanged, and
        // the new adapter then reads the loaded list.
        getConversation();
        initConversationListView();
    }

    //收到消息时重新读取会话列表，收到关闭广播时结束页面
    private class RefreshMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("closeRecentChatAndAtPeopleAction")) {
                RecentChatActivity.this.finish();
            } else if (intent.getAction().equals("receiverMessage")) {
                getConversation();
            }
        }
    }

    /**
     * Reloads all conversations from the database and, once the adapter exists, redraws the list.
     */
    public void getConversation() {
        conversations = DatabaseControl.getConversations();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initConversationListView() {
        adapter = new ConversationAdapter();
        conversationListView.setAdapter(adapter);
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The two extra rows are the create row at 0 and the section header at 1; with 3
            // conversations this returns 5.
            return conversations.size() + 2;
        };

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
            // With three view types declared, a recycled convertView always comes from a row of
            // the same type, so the casts below match the view created for it.
            int type = getItemViewType(position);
            View view = convertView;
            if (convertView == null) {
                view = createViewByItemType(type);
            }
            switch (type) {
                case CREATE_TYPE:
                    // The create row is set up only for post and topic sharing; in picture mode it
                    // stays as created. Post passes 0 as the current type and topic passes 1.
                    switch (currentForType) {
                        case FOR_SHARE_POST:
                            ((RecentCreateItemView) view).setNews(news);
                            ((RecentCreateItemView) view).setCurrentType(CREATE_TYPE);
                            break;
                        case FOR_SHARE_TOPIC:
                            ((RecentCreateItemView) view).setTopic(topic);
                            ((RecentCreateItemView) view).setCurrentType(1);
                            break;
                        default:
                    }
                    break;
                // Conversation rows are shifted by the two leading rows, so position 2 shows
                // conversations.get(0).
                case CHAT_TYPE:
                    ((ChatConversationItemView) view).setConversation(conversations.get(position - 2));
                    ((ChatConversationItemView) view).setInterruptOnClickListenerAndChangeView(onSelectConversationCallback);
                    break;
                case SECTION_TYPE:
                    ((SectionHeadView) view).setHeadIndex("最近聊天");
                    break;
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            int type = CHAT_TYPE;
            if (position == 0) {
                type = CREATE_TYPE;
            } else if (position == 1) {
                type = SECTION_TYPE;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * 根据itemType生成相应类型的view对象
         */
        private View createViewByItemType(int type) {
            View view = null;
            switch (type) {
                case CREATE_TYPE:
                    view = new RecentCreateItemView(RecentChatActivity.this);
                    break;
                case CHAT_TYPE:
                    view = new ChatConversationItemView(RecentChatActivity.this);
                    break;
                case SECTION_TYPE:
                    view = new SectionHeadView(RecentChatActivity.this);
                    break;
            }
            return view;
        }

    }

    /**
     * Called when a conversation row is picked; a null conversation is ignored.
     */
    private ChatConversationItemView.OnSelectConversationCallback onSelectConversationCallback = new ChatConversationItemView.OnSelectConversationCallback() {

        @Override
        public void onSelect(LZConversation conversation, LZUser atUser) {
            if (conversation != null) {
                // The optional at-user becomes the sole invitee, otherwise the list stays empty.
                List<LZUser> inviteUsers = new ArrayList<>();
                if (atUser != null) {
                    inviteUsers.add(atUser);
                }

                switch (currentForType) {
                    case FOR_SHARE_POST:
                        // Post mode shares either the news or the user card: when both or neither
                        // are present, no dialog opens.
                        if (news != null && lzUser == null) {
                            if (news != null) {
                                // The last argument is 11 when getGroupId() is nonzero and 10
                                // otherwise; the number before it is 0 for post and user, 1 for
                                // topic and 2 for picture.
                                new LZShareInCiyuanDialogHelper(RecentChatActivity.this, null, news, null, null, inviteUsers, conversation, 0, conversation.getGroupId() != 0 ? 11 : 10).show();

                            } else {
                                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                            }
                        }
                        if (news == null && lzUser != null) {
                            new LZShareInCiyuanDialogHelper(RecentChatActivity.this, null, null, lzUser, null, inviteUsers, conversation, 0, conversation.getGroupId() != 0 ? 11 : 10).show();
                        }
                        break;
                    case FOR_SHARE_TOPIC:
                        if (topic != null) {
                            new LZShareInCiyuanDialogHelper(RecentChatActivity.this, topic, null, null, null, inviteUsers, conversation, 1, conversation.getGroupId() != 0 ? 11 : 10).show();
                        } else {
                            UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                        }
                        break;
                    case FOR_SHARE_PICTURE:
                        if (sharePicture != null) {
                            new LZShareInCiyuanDialogHelper(RecentChatActivity.this, null, null, null, sharePicture, inviteUsers, conversation, 2, conversation.getGroupId() != 0 ? 11 : 10).show();
                        } else {
                            UIHelper.ToastBadMessage(R.string.toast_empty_url);
                        }
                        break;
                }

            }

        }
    };

    /**
     * Handles the user list returned for GET_SHARE_USERS_CODE and opens the same share dialog,
     * with those users and no conversation.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled results are ignored.
        if (resultCode == -1) {
            switch (requestCode) {
                case GET_SHARE_USERS_CODE:
                    if (data.hasExtra("users")) {
                        List<LZUser> users = (List<LZUser>) data.getSerializableExtra("users");
                        // An empty or missing list does nothing. Missing content is also dropped
                        // silently here, without the toasts used in onSelect.
                        if (users != null && users.size() != 0) {
                            switch (currentForType) {
                                case FOR_SHARE_POST:
                                    if (news != null && lzUser == null) {
                                        // Without a conversation the last argument is always 10.
                                        new LZShareInCiyuanDialogHelper(RecentChatActivity.this, null, news, null, null, users, null, 0, 10).show();
                                    }
                                    if (news == null && lzUser != null) {
                                        new LZShareInCiyuanDialogHelper(RecentChatActivity.this, null, null, lzUser, null, users, null, 0, 10).show();
                                    }
                                    break;
                                case FOR_SHARE_TOPIC:
                                    if (topic != null) {
                                        new LZShareInCiyuanDialogHelper(RecentChatActivity.this, topic, null, null, null, users, null, 1, 10).show();
                                    }
                                    break;
                                case FOR_SHARE_PICTURE:
                                    if (sharePicture != null) {
                                        new LZShareInCiyuanDialogHelper(RecentChatActivity.this, null, null, null, sharePicture, users, null, 2, 10).show();
                                    }
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
