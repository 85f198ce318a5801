/*
 * Builds one list with four fixed notification-category rows first (@我的, 评论, 赞, 次元助手), followed by
 * the chat conversations. setConversations tags each conversation with CONVERSATION_TYPE, and
 * mergeData rebuilds datas. getItemViewType reads each element's tag; createView picks
 * SystemNotificationItemView or ChatConversationItemView for that tag, and getView fills the row.
 * Category counts and text are read from UnreadNotificationManager each time a row binds. Clicking
 * a category row clears its unread count, opens its screen and broadcasts a count refresh.
 * notifyConversationChanged reloads one conversation from the database and moves it to the top of
 * the conversation section.
 */
package com.melrerex.notification.merge;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.notification.UnreadNotificationManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.db.DatabaseControl;
import com.melrerex.im.ChatConversationItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.model.CacheNotificationData;
import com.melrerex.model.ContentAndCount;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZConversation;
import com.melrerex.model.LZUnReadNotification;
import com.melrerex.util.BroadCastUtil;

import java.util.ArrayList;
import java.util.List;

public class MergeNotificationAdapter extends BaseAdapter {

    /**
     * These values are both item tags and ListView view-type indices, so they must stay within
     * 0..4 to match getViewTypeCount.
     */
    private static final int AT_ME_ITEM_TYPE = 0;
    private static final int COMMENT_ITEM_TYPE = 1;
    private static final int LIKE_ITEM_TYPE = 2;
    private static final int TOPIC_AFFAIRS = 3;
    private static final int CONVERSATION_TYPE = 4;

    /**
     * 会话item第一次插入到datas中的位置.
     */
    private static final int FIRST_INSERT_POSITION = 4;

    private Context context;

    /**
     * 这四种用来做 “@我的“ 等item类型的标记.
     */
    private GetItemTypeable atMeItemType;
    private GetItemTypeable commentItemType;
    private GetItemTypeable likeItemType;
    private GetItemTypeable topicAffairsItemType;

    /**
     * 最终要给adapter返回item的list列表.
     */
    private List<GetItemTypeable> datas = new ArrayList<>();

    /**
     * Holds the same conversation objects that mergeData appends to datas, so changes to one show
     * up in the other.
     */
    private List<LZConversation> conversations;

    /**
     * 上一次通知数据改变的会话
     */
    private LZConversation lastNotifyConversation;

    public MergeNotificationAdapter(Context context) {
        this.context = context;
        initDefaultItemType();
    }

    /**
     * 定义类型标记对象
     */
    private void initDefaultItemType() {
        // Fixed markers: setItemType does nothing, so each marker always reports its own row type.
        atMeItemType = new GetItemTypeable() {
            @Override public int getItemType() {
                return AT_ME_ITEM_TYPE;
            }

            @Override public void setItemType(int itemType) {
            }
        };

        commentItemType = new GetItemTypeable() {
            @Override public int getItemType() {
                return COMMENT_ITEM_TYPE;
            }

            @Override public void setItemType(int itemType) {
            }
        };

        likeItemType = new GetItemTypeable() {
            @Override public int getItemType() {
                return LIKE_ITEM_TYPE;
            }

            @Override public void setItemType(int itemType) {
            }
        };

        topicAffairsItemType = new GetItemTypeable() {
            @Override public int getItemType() {
                return TOPIC_AFFAIRS;
            }

            @Override public void setItemType(int itemType) {
            }
        };
    }

    /**
     * 会话列表原始数据.
     */
    public List<LZConversation> getConversations() {
        return conversations;
    }

    public void setConversations(List<LZConversation> conversations) {
        if (null != conversations) {
            for (int i = 0; i < conversations.size(); i ++) {
                // Tags the caller's own conversation objects in place.
                conversations.get(i).setItemType(CONVERSATION_TYPE);
            }
        }
        this.conversations = conversations;

        // Only rebuilds datas and does not call notifyDataSetChanged, so the caller has to do
        // that.
        onDataChange();
    }

    private void onDataChange() {
        mergeData();
    }

    /**
     * 合并
     */
    private void mergeData() {
        // The four markers are added on every rebuild, even when there are no conversations. The
        // list therefore always holds at least four rows, and conversations start at index 4.
        datas.clear();

        datas.add(atMeItemType);
        datas.add(commentItemType);
        datas.add(likeItemType);
        datas.add(topicAffairsItemType);
        if (null != conversations && conversations.size() > 0) {
            datas.addAll(conversations);
        }
    }

    @Override public int getCount() {
        // Equivalent to datas.size(), since datas is never null and an empty list gives 0 either
        // way.
        return null == datas || datas.size() == 0 ? 0 : datas.size();
    }

    @Override public Object getItem(int position) {
        // Returns null for every position; row data is reached through datas in getView.
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public int getViewTypeCount() {
        // Five types: the four category rows plus conversations.
        return 5;
    }

    @Override public int getItemViewType(int position) {
        return datas.get(position).getItemType();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        View valueView = convertView;

        // ListView only hands back a recycled view of the same view type, so the casts below match
        // the view that createView built.
        if (null == convertView) {
            convertView = createView(type);
            valueView = convertView;
        }

        // Read on every bind, so counts reflect the latest cache. A null cache shows an empty
        // ContentAndCount.
        CacheNotificationData cacheNotificationData = UnreadNotificationManager.INSTANCE.getCacheNotificationData();

        switch (type) {
            case AT_ME_ITEM_TYPE: //@我的
                setSystemNotificationItem(valueView, "@我的", R.drawable.at_me_icon, null == cacheNotificationData ? new ContentAndCount() : cacheNotificationData.getAtMeContentAndCount(), atMeClickListener);
                break;
            case COMMENT_ITEM_TYPE: //评论
                setSystemNotificationItem(valueView, "评论", R.drawable.comment_icon, null == cacheNotificationData ? new ContentAndCount() : cacheNotificationData.getCommentContentAndCount(), commentClickListener);
                break;
            case LIKE_ITEM_TYPE: //赞
                ContentAndCount contentAndCount = new ContentAndCount();
                LZUnReadNotification unReadNotification = UnreadNotificationManager.INSTANCE.getUnReadNotification();
                // Likes come as a string and are parsed with safeParseInt; for example "3" gives a
                // count of 3. The text is set only when the last liker has a nickname, and a count
                // of 0 or less leaves the row empty.
                if (null != unReadNotification && ToolUtil.safeParseInt(unReadNotification.getLikes()) > 0) {
                    contentAndCount.setCount(ToolUtil.safeParseInt(unReadNotification.getLikes()));
                    if (null != unReadNotification.getLastLiker() && !TextUtils.isEmpty(unReadNotification.getLastLiker().getNickName())) {
                        contentAndCount.setContent(unReadNotification.getLastLiker().getNickName() + " 赞了你");
                    }
                }
                setSystemNotificationItem(valueView, "赞", R.drawable.like_icon, contentAndCount, likeClickListener);
                break;
            case TOPIC_AFFAIRS: //次元助手
                setSystemNotificationItem(valueView, "次元助手", R.drawable.topic_affair_icon, null == cacheNotificationData ? new ContentAndCount() : cacheNotificationData.getTopicAffairContentAndCount(), topicAffairClickListener);
                break;
            case CONVERSATION_TYPE: //会话
                // Conversation rows always come from createView as ChatConversationItemView, so
                // this cast holds.
                ChatConversationItemView chatConversationItemView = (ChatConversationItemView) valueView;
                chatConversationItemView.setConversation((LZConversation) datas.get(position));
                break;
        }

        return valueView;
    }

    private View createView(int type) {
        LinearLayout view = null;
        switch (type) {
            case AT_ME_ITEM_TYPE:
                view = new SystemNotificationItemView(context);
                break;
            case COMMENT_ITEM_TYPE:
                view = new SystemNotificationItemView(context);
                break;
            case LIKE_ITEM_TYPE:
                view = new SystemNotificationItemView(context);
                break;
            case TOPIC_AFFAIRS:
                view = new SystemNotificationItemView(context);
                break;
            case CONVERSATION_TYPE:
                view = new ChatConversationItemView(context);
                break;
        }

        return view;
    }

    private void setSystemNotificationItem(View view, String title, int iconResourceID, ContentAndCount contentAndCount, View.OnClickListener onClickListener) {
        // A null value from the cache getters falls back to an empty ContentAndCount.
        if (null == contentAndCount) contentAndCount = new ContentAndCount();
        ((SystemNotificationItemView) view).setData(title, contentAndCount.getContent(), contentAndCount.getCount(), iconResourceID, 0);
        ((SystemNotificationItemView) view).setClickListener(onClickListener);
    }

    // 点击事件 开始=======================
    private View.OnClickListener atMeClickListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            // The count is cleared before the screen opens and before the broadcast, so the
            // broadcast refresh already sees zero.
            UnreadNotificationManager.INSTANCE.clearUnreadCount(ClassifyNotificationActivity.AT_ME_TYPE);
            ActivityLauncher.startToClassifyNotificationActivity(context, ClassifyNotificationActivity.AT_ME_TYPE);
            //更新消息数
            BroadCastUtil.refreshUnreadCountInfo(context);
        }
    };

    private View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            UnreadNotificationManager.INSTANCE.clearUnreadCount(ClassifyNotificationActivity.COMMENT_TYPE);
            ActivityLauncher.startToClassifyNotificationActivity(context, ClassifyNotificationActivity.COMMENT_TYPE);
            BroadCastUtil.refreshUnreadCountInfo(context);
        }
    };

    private View.OnClickListener likeClickListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            // Likes have no ClassifyNotificationActivity type, so their count is reset by writing
            // "0" directly and they open a separate screen.
            if (null != UnreadNotificationManager.INSTANCE.getUnReadNotification()) UnreadNotificationManager.INSTANCE.getUnReadNotification().setLikes("0");

            ActivityLauncher.startToCiyuanLikeActivity(context);
            BroadCastUtil.refreshUnreadCountInfo(context);
        }
    };

    private View.OnClickListener topicAffairClickListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            UnreadNotificationManager.INSTANCE.clearUnreadCount(ClassifyNotificationActivity.TOPIC_AFFAIR_TYPE);
            ActivityLauncher.startToClassifyNotificationActivity(context, ClassifyNotificationActivity.TOPIC_AFFAIR_TYPE);
            BroadCastUtil.refreshUnreadCountInfo(context);
        }
    };

    /**
     * 通知具体某个conversation的数据改变.
     *
     * @param conversationId 需要改变数据的conversationId
     */
    public void notifyConversationChanged(int conversationId) {
        // Does nothing before setConversations has been called.
        if (null == datas || datas.size() == 0) return;
        LZConversation lzConversation = getNotifyConversation(conversationId);
        if (null == lzConversation) return;

        // Only the title and last-message text are copied from the fresh database row into the
        // object already in datas.
        List<LZConversation> conversationList = DatabaseControl.getConversationsById(conversationId);

        if (null != conversationList && conversationList.size() > 0) {
            lzConversation.setConversationTitle(conversationList.get(0).getConversationTitle());
            lzConversation.setLastMessageText(conversationList.get(0).getLastMessageText());
            lzConversation.setTempUnreadCount(-1);
        }

        // Moves the conversation even when the database lookup returns nothing.
        moveConversationToFirst(lzConversation);

        lastNotifyConversation = lzConversation;
        notifyDataSetChanged();
    }

    /**
     * 在datas里面获取type=会话的item
     */
    private LZConversation getNotifyConversation(int conversationId) {
        LZConversation lzConversation = null;

        // Linear scan that skips the four marker rows and takes the first conversation with a
        // matching id.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof LZConversation) {
                if (((LZConversation) datas.get(i)).getId() == conversationId) {
                    lzConversation = (LZConversation) datas.get(i);
                    break;
                }
            }
        }
        return lzConversation;
    }

    /**
     * 将目标conversation移动datas列表的会话开始.
     *
     * @param targetConversation 要移动的conversation
     */
    private void moveConversationToFirst(LZConversation targetConversation) {
        if (null == targetConversation || null == datas || datas.size() == 0) return;

        // Removes the conversation and reinserts it at FIRST_INSERT_POSITION, just after the four
        // fixed rows; for example, index 7 moves to 4 and indexes 4 to 6 shift down by one. Only
        // datas is reordered, so the next mergeData restores the order of conversations.
        datas.remove(targetConversation);
        ToolUtil.safeAddObjectToList(datas, targetConversation, FIRST_INSERT_POSITION);
    }
}
