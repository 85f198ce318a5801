package com.melrerex.base.notification.merge;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.CacheNotificationData;
import com.melrerex.model.ContentAndCount;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZConversation;
import com.melrerex.model.LZUnReadNotification;
import com.melrerex.base.notification.UnreadNotificationManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.IM.conversation.ChatConversationItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class MergeNotificationAdapter extends BaseAdapter {

    //@我的
    private static final int AT_ME_ITEM_TYPE = 0;

    // 评论
    private static final int COMMENT_ITEM_TYPE = 1;

    //赞
    private static final int LIKE_ITEM_TYPE = 2;

    //次元事务
    private static final int TOPIC_AFFAIRS = 3;

    // 会话
    private static final int CONVERSATION_TYPE = 4;

    private static final int FIRST_INSERT_POSITION = 4;

    private LZConversation lastNotifyConversation;

    private List<LZConversation> conversations;

    /**
     * Always holds the four fixed rows at positions 0 to 3 once mergeData has run, so the first
     * conversation sits at position 4.
     */
    private List<GetItemTypeable> datas = new ArrayList<>();

    private GetItemTypeable atMeItemType; //@我的
    private GetItemTypeable commentItemType; // 评论
    private GetItemTypeable likeItemType; // 赞
    private GetItemTypeable topicAffairsItemType;//次元事务

    private Context context;

    public MergeNotificationAdapter(Context context) {
        this.context = context;
        initDefaultItemType();

    }

    /**
     * These four items ignore setItemType, so their view type can never change after creation.
     */
    private void initDefaultItemType() {
        atMeItemType = new GetItemTypeable() {
            @Override
            public void setItemType(int itemType) {

            }

            @Override
            public int getItemType() {
                return AT_ME_ITEM_TYPE;
            }
        };

        commentItemType = new GetItemTypeable() {
            @Override
            public void setItemType(int itemType) {

            }

            @Override
            public int getItemType() {
                return COMMENT_ITEM_TYPE;
            }
        };

        likeItemType = new GetItemTypeable() {
            @Override
            public void setItemType(int itemType) {

            }

            @Override
            public int getItemType() {
                return LIKE_ITEM_TYPE;
            }
        };

        topicAffairsItemType = new GetItemTypeable() {
            @Override
            public void setItemType(int itemType) {

            }

            @Override
            public int getItemType() {
                return TOPIC_AFFAIRS;
            }
        };

    }

    public List<LZConversation> getConversations() {
        return conversations;
    }

    /**
     * Stamps every conversation with CONVERSATION_TYPE so getItemViewType routes it to a chat row.
     * A null list leaves only the four fixed rows. This does not call notifyDataSetChanged; the
     * caller must.
     */
    public void setConversations(List<LZConversation> conversations) {
        if (conversations != null) {
            for (int i = 0; i < conversations.size(); i++) {
                LZConversation conversation = conversations.get(i);
                conversation.setItemType(CONVERSATION_TYPE);
            }
        }
        this.conversations = conversations;
        onDataChange();
    }

    private void onDataChange() {
        mergeData();
    }

    /**
     * Rebuilds from scratch on each call. Fixed rows are added before conversations, so a
     * conversation's position equals its list index plus 4.
     */
    private void mergeData() {
        datas.clear();

        //系统推送

        //@我的
        datas.add(atMeItemType);

        //评论
        datas.add(commentItemType);

        //赞
        datas.add(likeItemType);

        //次元事务
        datas.add(topicAffairsItemType);

        if (conversations != null && conversations.size() > 0) {
            datas.addAll(conversations);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must stay greater than the highest item type (0 to 4), because a BaseAdapter's view
        // types have to fall in 0 to getViewTypeCount() - 1.
        return 5;
    }

    @Override
    public int getCount() {
        if (datas == null || datas.size() == 0) {
            return 0;
        } else {
            return datas.size();
        }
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
    public int getItemViewType(int position) {
        return datas.get(position).getItemType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        View returnView = null;
        // ListView only recycles a view of the same view type, so the casts below match the view
        // that createView built for this type.
        if (convertView == null) {
            convertView = createView(itemType);
        }
        CacheNotificationData cacheNotificationData = UnreadNotificationManager.INSTANCE.getCacheNotificationData();
        switch (itemType) {
            case AT_ME_ITEM_TYPE: //@我的
                setSystemNotificationItem(convertView, "@我的", R.drawable.at_me_icon, cacheNotificationData == null ? new ContentAndCount()
                        : cacheNotificationData.getAtMeContentAndCount(),atMeClickListener);
                break;
            case COMMENT_ITEM_TYPE: // 评论
                setSystemNotificationItem(convertView, "评论", R.drawable.comment_icon, cacheNotificationData == null ? new ContentAndCount()
                        : cacheNotificationData.getCommentContentAndCount(), commentClickListener);
                break;
            case LIKE_ITEM_TYPE://赞
                // Unlike the other rows, 赞 is built from the unread notification rather than the
                // cache. The count is set only when likes parses above 0, and the text only when
                // the last liker has a nickname.
                ContentAndCount likeContentAndCount=new ContentAndCount();
                LZUnReadNotification lzUnReadNotification = UnreadNotificationManager.INSTANCE.getUnReadNotification();
                if (lzUnReadNotification != null && ToolUtil.safeParseInt(lzUnReadNotification.getLikes()) > 0) {
                    likeContentAndCount.setCount(ToolUtil.safeParseInt(lzUnReadNotification.getLikes()));
                    if(lzUnReadNotification.getLastLiker() != null && !TextUtils.isEmpty(lzUnReadNotification.getLastLiker().getNickName())) {
                        likeContentAndCount.setContent(lzUnReadNotification.getLastLiker().getNickName() + " 赞了你");
                    }
                }
                setSystemNotificationItem(convertView, "赞", R.drawable.like_icon, likeContentAndCount, likeClickListener);
                break;
            case TOPIC_AFFAIRS: //次元事务
                setSystemNotificationItem(convertView, "次元助手", R.drawable.topic_affair_icon, cacheNotificationData == null ? new ContentAndCount()
                        : cacheNotificationData.getTopicAffairContentAndCount(), topicAffairClickListener);
                break;
            case CONVERSATION_TYPE: // 会话
                ((ChatConversationItemView) convertView).setConversation((LZConversation) datas.get(position));
                break;
        }
        returnView = convertView;

        return returnView;
    }

    private View createView(int type) {
        switch (type) {
            case AT_ME_ITEM_TYPE://@我的
                return new SystemNotificationItemView(context);
            case COMMENT_ITEM_TYPE: // 评论
                return new SystemNotificationItemView(context);
            case LIKE_ITEM_TYPE: //赞
                return new SystemNotificationItemView(context);
            case TOPIC_AFFAIRS:
                return new SystemNotificationItemView(context);
            case CONVERSATION_TYPE: // 会话
                return new ChatConversationItemView(context);
        }
        return null;
    }

    private void setSystemNotificationItem(View convertView, String titleText,int iconId, ContentAndCount contentAndCount, View.OnClickListener clickListener) {
        // Cache getters may return null; an empty ContentAndCount then shows a blank row with no
        // badge.
        if(contentAndCount == null){
            contentAndCount = new ContentAndCount();
        }
        SystemNotificationItemView atMeNotificationItemView = (SystemNotificationItemView) convertView;
        atMeNotificationItemView.setData(titleText, contentAndCount.getContent(),contentAndCount.getCount(), iconId, 0l);
        atMeNotificationItemView.setClickListener(clickListener);
    }

    private View.OnClickListener atMeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UnreadNotificationManager.INSTANCE.clearContent(AT_ME_ITEM_TYPE);
            ActivityLauncher.startToClassifyNotificationActivity(context, AT_ME_ITEM_TYPE);
            BroadCastUtil.refreshUnreadCountInfo(context);
        }
    };

    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UnreadNotificationManager.INSTANCE.clearContent(COMMENT_ITEM_TYPE);
            ActivityLauncher.startToClassifyNotificationActivity(context, COMMENT_ITEM_TYPE);
            BroadCastUtil.refreshUnreadCountInfo(context);
        }
    };

    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Resets the cached like count to "0" so the badge stays hidden on the next bind,
            // before the unread-count broadcast goes out.
            if(UnreadNotificationManager.INSTANCE.getUnReadNotification() != null){
                UnreadNotificationManager.INSTANCE.getUnReadNotification().setLikes("0");
            }
            ActivityLauncher.startToCiyuanLikeActivity(context);
            BroadCastUtil.refreshUnreadCountInfo(context);
        }
    };

    private View.OnClickListener topicAffairClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UnreadNotificationManager.INSTANCE.clearContent(2);
            ActivityLauncher.startToClassifyNotificationActivity(context, 2);
            BroadCastUtil.refreshUnreadCountInfo(context);
        }
    };

    /**
     * Only conversations already in the list are updated; an unknown id is ignored and nothing is
     * inserted. Title and last message are copied from the first database match, then the row is
     * moved to the top of the conversation section.
     */
    public void notifyConversationChanged(int conversationId) {
        if (datas == null || datas.size() == 0) {

        } else {
            LZConversation conversation = getNotifyConversation(conversationId);
            if (conversation != null) {
                List<LZConversation> dbConversations = DatabaseControl.getConversationById(conversationId);
                if (dbConversations != null && dbConversations.size() > 0) {
                    conversation.setConversationTitle(dbConversations.get(0).getConversationTitle());
                    conversation.setLastMessageText(dbConversations.get(0).getLastMessageText());
                    conversation.setTempUnreadCount(-1);
                }

                moveConversationToFirst(conversation);
                lastNotifyConversation = conversation;
                notifyDataSetChanged();
            }
        }
    }

    private LZConversation getNotifyConversation(int conversationId) {
        // Fixed rows are skipped by the instanceof check; the first conversation with a matching
        // id wins.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof LZConversation
                    && ((LZConversation) datas.get(i)).getId() == conversationId) {
                return (LZConversation) datas.get(i);
            }
        }

        return null;
    }

    private void moveConversationToFirst(LZConversation conversation) {
        if (conversation == null || datas == null || datas.size() == 0) {
            return;
        }
        // Removed first so that re-adding does not list it twice. The value passed,
        // CONVERSATION_TYPE, is 4, the same as the number of fixed rows ahead of the
        // conversations.
        datas.remove(conversation);
        ToolUtil.safeAddObjectToList(datas, conversation, CONVERSATION_TYPE);
    }



}
