/*
 * Lists the recent conversations that are not topic chats, so the user can pick one to share a
 * post, a user card, a topic or a picture into. The "type" extra picks what is shared, and the
 * other extras carry the item. The adapter puts a create row at position 0, a section header at 1
 * and conversations from 2 onward. Picking a conversation, or a user picker returning under
 * GET_SHARE_USERS_CODE, opens an LZShareInCiyuanDialogHelper with the item and the recipients. A
 * receiver registered in onCreate and removed in onDestroy reloads the list or closes the screen.
 */
package com.melrerex.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.LZConversation;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.Picture;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.share.LZShareInCiyuanDialogHelper;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.RecentCreateItemView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.IM.conversation.ChatConversationItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class RecentChatActivity extends BaseActivity {

    /**
     * onActivityResult only acts on this request code together with RESULT_OK.
     */
    public static final int GET_SHARE_USERS_CODE = 10;

    /**
     * These are values of the "type" extra that choose what is shared; without the extra,
     * FOR_SHARE_POST applies.
     */
    public static final int FOR_SHARE_POST = 2001;
    public static final int FOR_SHARE_TOPIC = 2002;
    public static final int FOR_SHARE_PICTURE = 2003;

    /**
     * These are row view types. getViewTypeCount returns 3, so each must stay within 0 to 2.
     */
    private static final int CREATE_TYPE = 0;
    private static final int CHAT_TYPE = 1;
    private static final int SECTION_TYPE = 2;

    private LZNews news;
    private LZTopic topic;
    private LZUser lzUser;

    private PullToRefreshListView pullToRefreshListView;
    private ListView conversationListView;
    private ConversationAdapter adapter;

    private RefreshMessageReceiver receiver;

    /**
     * getConversation replaces this list whole. The adapter reads the field on every call, so
     * notifyDataSetChanged picks up the new list.
     */
    private List<LZConversation> conversations = new ArrayList<LZConversation>();
    private int currentForType = FOR_SHARE_POST;
    private Picture sharePicture;

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("news")) {
            news = (LZNews) getIntent().getSerializableExtra("news");
            // The topic comes from the news here, but a "topic" extra read further down overrides
            // it.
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

        // 动态注册广播
        receiver = new RefreshMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiverMessage");
        intentFilter.addAction("closeRecentChatAndAtPeopleAction");
        // Both actions go to RefreshMessageReceiver. onDestroy unregisters it, and a matching
        // unregister must stay there or the registration outlives the activity.
        registerReceiver(receiver, intentFilter);
        setContentView(R.layout.recent_chat_view);
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        setTitle("最近聊天");
        setTitleMode(1);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.recent_chat_listview);
        // Pull-to-refresh is turned off, so the list changes only through the "receiverMessage"
        // broadcast.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        conversationListView = pullToRefreshListView.getRefreshableView();

    }

    private void initData() {
        getConversation();
        initConversationListView();

    }

    // 获取会话列表数据
    public void getConversation() {
        conversations = DatabaseControl.getNonTopicConversations();
        // On the first call from initData, the adapter does not exist yet;
        // initConversationListView creates it afterwards and reads the loaded list.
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
            // Two extra rows, the create row and the header, sit above the conversations, so an
            // empty list still shows 2 rows.
            return conversations.size() + 2;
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
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (0 == position) {
                return CREATE_TYPE;
            } else if (1 == position) {
                return SECTION_TYPE;
            } else {
                return CHAT_TYPE;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);
            // ListView hands back recycled views of the same view type only, so the casts below
            // match the row created for that type.
            if (null == convertView) {
                convertView = createViewByItemType(type);
            }

            switch (type) {
                case CREATE_TYPE:
                    // Only post and topic modes fill the create row; in picture mode it is
                    // returned as created.
                    switch (currentForType) {
                        case FOR_SHARE_POST:
                            RecentCreateItemView createView = (RecentCreateItemView) convertView;
                            createView.setNews(news);
                            createView.setCurrentType(0);

                            break;

                        case FOR_SHARE_TOPIC:
                            RecentCreateItemView createView2 = (RecentCreateItemView) convertView;
                            createView2.setTopic(topic);
                            createView2.setCurrentType(1);
                            break;
                        default:
                            break;
                    }

                    break;
                case SECTION_TYPE:
                    SectionHeadView view = (SectionHeadView) convertView;
                    view.setHeadIndex("最近聊天");
                    break;
                case CHAT_TYPE:
                    ChatConversationItemView view2 = (ChatConversationItemView) convertView;
                    // Conversations start after the two fixed rows, so position 2 shows
                    // conversations.get(0).
                    view2.setConversation(conversations.get(position - 2));
                    // The conversation view reports taps to onSelectConversationCallback instead
                    // of handling them itself.
                    view2.setInterruptOnClickListenerAndChangeView(onSelectConversationCallback);
                    break;
                default:
                    break;

            }
            return convertView;
        }

        private View createViewByItemType(int type) {
            switch (type) {
                case CREATE_TYPE:
                    return new RecentCreateItemView(RecentChatActivity.this);
                case SECTION_TYPE:
                    return new SectionHeadView(RecentChatActivity.this);
                case CHAT_TYPE:
                    return new ChatConversationItemView(RecentChatActivity.this);
                default:
                    break;
            }
            // This is reached only for a type outside 0 to 2, which getItemViewType never returns.
            return null;
        }
    }

    private ChatConversationItemView.OnSelectConversationCallback onSelectConversationCallback = new ChatConversationItemView.OnSelectConversationCallback() {

        @Override
        public void onSelect(LZConversation conversation, LZUser user) {
            // A tap that carries no conversation is ignored.
            if (null == conversation) {
                return;
            }

            // The recipient list holds the tapped user when one is given, and is otherwise empty.
            List<LZUser> users = new ArrayList<LZUser>();
            if (null != user) {
                users.add(user);
            }

            switch (currentForType) {
                case FOR_SHARE_POST:

                    // A news without a user card shares the post, and a user card without news
                    // shares the user. When both are set or both are null, no dialog opens.
                    if (news != null && lzUser == null) {

                        if ((news != null)) {
                            // The eighth argument is 0 for post or user, 1 for topic and 2 for
                            // picture. The last is 11 when the conversation's group id is non-zero
                            // and 10 otherwise.
                            new LZShareInCiyuanDialogHelper(RecentChatActivity.this, null, news, null, null, users, conversation, 0, conversation.getGroupId() != 0 ? 11 : 10).show();
                        } else {
                            UIHelper.ToastBadMessage(R.string.toast_empty_card);
                        }

                    }

                    if ((news == null) && (lzUser != null)) {
                        new LZShareInCiyuanDialogHelper(RecentChatActivity.this, null, null, lzUser, null, users, conversation, 0, conversation.getGroupId() != 0 ? 11 : 10).show();
                    }
                    break;
                case FOR_SHARE_TOPIC:

                    if (topic != null) {
                        new LZShareInCiyuanDialogHelper(RecentChatActivity.this, topic, null, null, null, users, conversation, 1, conversation.getGroupId() != 0 ? 11 : 10).show();
                    } else {
                        // A missing topic or picture gives a toast instead of a dialog.
                        UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                    }
                    break;
                case FOR_SHARE_PICTURE:

                    if (sharePicture != null) {

                        new LZShareInCiyuanDialogHelper(RecentChatActivity.this, null, null, null, sharePicture, users, conversation, 2, conversation.getGroupId() != 0 ? 11 : 10).show();

                    } else {
                        UIHelper.ToastBadMessage(R.string.toast_empty_url);
                    }

                    break;
                default:
                    break;

            }

        }
    };

    private class RefreshMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("closeRecentChatAndAtPeopleAction")) {
                finish();
            } else if (intent.getAction().equals("receiverMessage")) {
                getConversation();
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a non-empty user list from the picker opens a dialog. Here the conversation is
        // null, and the last argument is always 10.
        if (RESULT_OK == resultCode && requestCode == GET_SHARE_USERS_CODE) {

            if (data.hasExtra("users")) {

                // This is an unchecked cast of the serialized extra; a list of another element
                // type would fail only when an item is used.
                List<LZUser> matchingUsers = (List<LZUser>) data.getSerializableExtra("users");
                if (matchingUsers != null && matchingUsers.size() != 0) {

                    switch (currentForType) {
                        case FOR_SHARE_POST:
                            if (news != null && lzUser == null) {
                                new LZShareInCiyuanDialogHelper(RecentChatActivity.this, null, news, null, null, matchingUsers, null, 0, 10).show();
                            }

                            if ((news == null) && (lzUser != null)) {
                                new LZShareInCiyuanDialogHelper(RecentChatActivity.this, null, null, lzUser, null, matchingUsers, null, 0, 10).show();
                            }
                            break;
                        case FOR_SHARE_TOPIC:

                            if (topic != null) {
                                new LZShareInCiyuanDialogHelper(RecentChatActivity.this, topic, null, null, null, matchingUsers, null, 1, 10).show();

                            }
                            break;
                        case FOR_SHARE_PICTURE:

                            if (sharePicture != null) {
                                new LZShareInCiyuanDialogHelper(RecentChatActivity.this, null, null, null, sharePicture, matchingUsers, null, 2, 10).show();

                            }
                            break;
                        default:
                            break;

                    }

                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field keeps a repeated call from unregistering twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
