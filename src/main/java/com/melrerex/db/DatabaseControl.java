/*
 * A static data-access layer over an ORMLite SQLite database that stores chat messages,
 * conversations, users, user-to-conversation membership rows, topics and group chat records. When
 * the class loads, it patches older tables by adding any missing columns, and reopenDatabase
 * repeats that patching. Incoming messages enter through handleIncomingMessage (or its alias
 * saveMessage). For a group whose conversation has no name yet, the group is first fetched through
 * NewsManager. The message is then written by insertMessage, and storeMessage finds or creates the
 * conversation by group id, topic id or chat user id, refreshes its summary fields and broadcasts
 * a refresh. Three pieces of state are shared by every caller: the current dbHelper,
 * conversationCache of group conversations, and lastBroadcastTime, which throttles
 * per-conversation broadcasts.
 */
package com.melrerex.db;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZConversation;
import com.melrerex.model.LZExpression;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZMessage;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.LZUserAndConversation;
import com.melrerex.base.bean.SubscriptionArticle;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.GSONUtil;
import com.melrerex.im.IMActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class directly and all of them share one helper, one
 * cache and one throttle timestamp.
 */
public class DatabaseControl
{
    /**
     * Holds group conversations for lookup by group id without a query. Entries are added from the
     * first database row when a lookup misses, dropped in storeMessage while their group name is
     * empty, and emptied by clearConversationCache or reset.
     */
    private static ArrayList<LZConversation> conversationCache = new ArrayList<>();

    /**
     * Every DAO call in the class goes through this helper; reopenDatabase replaces it with a new
     * one built on the application instance.
     */
    private static DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(ErCiYuanApp.getInstance());

    static
    {
        // Runs once, when the class is first used, so the column checks finish before any query or
        // insert made through this class.
        upgradeSchema();
    }

    /**
     * Adds each missing column in turn. For every column it reads the stored CREATE text of the
     * table and runs ALTER TABLE ADD COLUMN when the column name is not a substring of that text.
     * The test is a plain contains() on the whole statement, so a name appearing anywhere in it,
     * even inside a longer identifier, counts as present. Columns added earlier show up in the
     * stored text, so later runs leave the table unchanged.
     */
    private static void upgradeSchema()
    {
        // One try covers every check, so an SQLException in any check skips all the checks after
        // it without logging; they are attempted again the next time upgradeSchema runs.
        try
        {
            // message
            // 新增group字段
            StringBuilder strSQL = new StringBuilder();
            // The same query text is reused for every column check of a table until strSQL is
            // rebuilt for the next table.
            strSQL.append("SELECT SQL FROM SQLITE_MASTER WHERE ");
            strSQL.append("TBL_NAME='message'");
            // Asking for a single STRING column makes each result row an Object[] whose element 0
            // is the SQL text.
            GenericRawResults<Object[]> results = dbHelper.getMessageDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                // Nothing is added when no row comes back (first result null) or when the row's
                // SQL text is null.
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("group"))
                {
                    // The default of 0 fills the new column for rows already in the table.
                    dbHelper.getMessageDao().executeRaw("ALTER TABLE `message` ADD COLUMN `group` DECIMAL NULL DEFAULT 0;");
                }
            }
            // The cursor is closed before the next query opens another one.
            results.close();

            // The table text is read again because the ALTER above may have changed it, and the
            // previous results were closed.
            results = dbHelper.getMessageDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("serviceId"))
                {
                    dbHelper.getMessageDao().executeRaw("ALTER TABLE `message` ADD COLUMN `serviceId` DECIMAL NULL DEFAULT 0;");
                }
            }
            results.close();

            // conversation
            // 新增Group字段
            strSQL = new StringBuilder();
            strSQL.append("SELECT SQL FROM SQLITE_MASTER WHERE ");
            strSQL.append("TBL_NAME='conversation'");
            // Any DAO can run this raw SQL; the conversation DAO is used for the conversation
            // table's checks.
            results = dbHelper.getConversationDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("groupId"))
                {
                    dbHelper.getConversationDao().executeRaw("ALTER TABLE `conversation` ADD COLUMN `groupId` DECIMAL NULL DEFAULT 0;");
                }
            }
            results.close();

            results = dbHelper.getConversationDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("groupName"))
                {
                    // Text columns get an empty-string default, so existing rows read back ""
                    // rather than NULL.
                    dbHelper.getConversationDao().executeRaw("ALTER TABLE `conversation` ADD COLUMN `groupName` VARCHAR(150) NULL DEFAULT \"\";");
                }
            }
            results.close();

            results = dbHelper.getConversationDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("groupChatDescription"))
                {
                    dbHelper.getConversationDao().executeRaw("ALTER TABLE `conversation` ADD COLUMN `groupChatDescription` VARCHAR(150) NULL DEFAULT \"\";");
                }
            }
            results.close();

            results = dbHelper.getConversationDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("topicId"))
                {
                    dbHelper.getConversationDao().executeRaw("ALTER TABLE `conversation` ADD COLUMN `topicId` BIGINT NULL DEFAULT 0;");
                }
            }
            results.close();

            results = dbHelper.getConversationDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("lastMessageText"))
                {
                    dbHelper.getConversationDao().executeRaw("ALTER TABLE `conversation` ADD COLUMN `lastMessageText` VARCHAR(150) NULL DEFAULT \"\";");
                }
            }
            results.close();

            results = dbHelper.getConversationDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("conversationTitle"))
                {
                    dbHelper.getConversationDao().executeRaw("ALTER TABLE `conversation` ADD COLUMN `conversationTitle` VARCHAR(150) NULL DEFAULT \"\";");
                }
            }
            results.close();

            results = dbHelper.getConversationDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("conversationAvatar"))
                {
                    dbHelper.getConversationDao().executeRaw("ALTER TABLE `conversation` ADD COLUMN `conversationAvatar` VARCHAR(150) NULL DEFAULT \"\";");
                }
            }
            results.close();

            results = dbHelper.getConversationDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                // Existing conversations start with 0 in this column.
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("unReadMessageCount"))
                {
                    dbHelper.getConversationDao().executeRaw("ALTER TABLE `conversation` ADD COLUMN `unReadMessageCount` BIGINT NULL DEFAULT 0;");
                }
            }
            results.close();

            // topic
            strSQL = new StringBuilder();
            strSQL.append("SELECT SQL FROM SQLITE_MASTER WHERE ");
            // Topic checks target the table named lztopic, and the topic DAO runs them.
            strSQL.append("TBL_NAME='lztopic'");
            results = dbHelper.getTopicDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("topic_unread_post_count"))
                {
                    dbHelper.getTopicDao().executeRaw("ALTER TABLE `lztopic` ADD COLUMN `topic_unread_post_count` DECIMAL NULL DEFAULT 0;");
                }
            }
            results.close();

            results = dbHelper.getTopicDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("manager_id"))
                {
                    dbHelper.getTopicDao().executeRaw("ALTER TABLE `lztopic` ADD COLUMN `manager_id` BIGINT NULL DEFAULT 0;");
                }
            }
            results.close();

            results = dbHelper.getTopicDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("attribute"))
                {
                    dbHelper.getTopicDao().executeRaw("ALTER TABLE `lztopic` ADD COLUMN `attribute` VARCHAR NULL DEFAULT \"\";");
                }
            }
            results.close();

            results = dbHelper.getTopicDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("categories"))
                {
                    // The binary columns get no default, so rows already present hold NULL there.
                    dbHelper.getTopicDao().executeRaw("ALTER TABLE `lztopic` ADD COLUMN `categories` VARBINARY NULL;");
                }
            }
            results.close();

            results = dbHelper.getTopicDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("tags"))
                {
                    dbHelper.getTopicDao().executeRaw("ALTER TABLE `lztopic` ADD COLUMN `tags` VARBINARY NULL;");
                }
            }
            results.close();

            results = dbHelper.getTopicDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("op_mark"))
                {
                    dbHelper.getTopicDao().executeRaw("ALTER TABLE `lztopic` ADD COLUMN `op_mark` VARCHAR NULL DEFAULT \"\";");
                }
            }
            results.close();

            results = dbHelper.getTopicDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("is_private"))
                {
                    // Boolean columns are also added without a default, leaving NULL in existing
                    // rows.
                    dbHelper.getTopicDao().executeRaw("ALTER TABLE `lztopic` ADD COLUMN `is_private` BOOLEAN NULL;");
                }
            }
            results.close();

            results = dbHelper.getTopicDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("apply_to_follow"))
                {
                    dbHelper.getTopicDao().executeRaw("ALTER TABLE `lztopic` ADD COLUMN `apply_to_follow` BOOLEAN NULL;");
                }
            }
            results.close();

            results = dbHelper.getTopicDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("create_time"))
                {
                    dbHelper.getTopicDao().executeRaw("ALTER TABLE `lztopic` ADD COLUMN `create_time` BIGINT NULL DEFAULT 0;");
                }
            }
            results.close();

            results = dbHelper.getTopicDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("topic_color"))
                {
                    dbHelper.getTopicDao().executeRaw("ALTER TABLE `lztopic` ADD COLUMN `topic_color` VARCHAR NULL DEFAULT \"\";");
                }
            }
            results.close();

            results = dbHelper.getTopicDao().queryRaw(strSQL.toString(), new DataType[]{DataType.STRING});
            if (results != null)
            {
                Object[] strs = results.getFirstResult();
                if (strs != null && strs[0] != null && !((String) strs[0]).contains("certified"))
                {
                    dbHelper.getTopicDao().executeRaw("ALTER TABLE `lztopic` ADD COLUMN `certified` BOOLEAN NULL;");
                }
            }
            // Last check; control leaves the try here when every check has passed.
            results.close();
        }
        catch (SQLException e)
        {

        }
    }

    /**
     * Builds a new helper from the application instance and reruns the column checks against it.
     * conversationCache is left as is; reset clears it before calling here.
     */
    public static void reopenDatabase()
    {
        dbHelper = new DatabaseOpenHelper(ErCiYuanApp.getInstance());
        upgradeSchema();
    }

    /**
     * Returns every unread message in every conversation, or an empty list on SQLException.
     */
    public static List<LZMessage> getUnreadMessages()
    {
        try
        {
            QueryBuilder<LZMessage, Integer> queryBuilder = dbHelper.getMessageDao().queryBuilder();
            queryBuilder.where().eq("isReaded", false);
            return (ArrayList<LZMessage>) (dbHelper.getMessageDao().query(queryBuilder.prepare()));
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return new ArrayList<LZMessage>();
        }
    }

    /**
     * The count is returned as text; on SQLException it is "0".
     */
    public static String getUnreadMessageCount()
    {
        try
        {
            QueryBuilder<LZMessage, Integer> queryBuilder = dbHelper.getMessageDao().queryBuilder();
            queryBuilder.where().eq("isReaded", false);
            // setCountOf turns the prepared query into a COUNT query, which countOf requires.
            queryBuilder.setCountOf(true);
            long count = dbHelper.getMessageDao().countOf(queryBuilder.prepare());
            return String.valueOf(count);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return "0";
        }

    }

    /**
     * Builds a COUNT query over messages that are unread and belong to this conversation, with
     * selection limited to the serviceId column and distinct set. On SQLException it returns 0.
     */
    public static long getUnreadCountForConversation(int conversationId)
    {
        try
        {
            QueryBuilder<LZMessage, Integer> queryBuilder = dbHelper.getMessageDao().queryBuilder();
            queryBuilder.where().eq("isReaded", false).and().eq("conversationId", conversationId);
            queryBuilder.selectColumns("serviceId").distinct();
            queryBuilder.setCountOf(true);
            return dbHelper.getMessageDao().countOf(queryBuilder.prepare());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * One UPDATE marks every message of the conversation read. No broadcast is sent here, so
     * unread badges change only when another path broadcasts.
     */
    public static void markConversationRead(int conversationId)
    {
        try
        {
            UpdateBuilder<LZMessage, Integer> updateBuilder = dbHelper.getMessageDao().updateBuilder();
            updateBuilder.where().eq("conversationId", conversationId);
            updateBuilder.updateColumnValue("isReaded", true);
            dbHelper.getMessageDao().update(updateBuilder.prepare());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Orders by time descending with a limit of 1, so the list holds at most the single newest
     * message; it is empty when the conversation has none or on SQLException.
     */
    public static List<LZMessage> getLatestMessages(int conversationId)
    {
        try
        {
            QueryBuilder<LZMessage, Integer> queryBuilder = dbHelper.getMessageDao().queryBuilder();
            queryBuilder.where().eq("conversationId", conversationId);
            queryBuilder.orderBy("time", false);
            queryBuilder.limit(1);
            return dbHelper.getMessageDao().query(queryBuilder.prepare());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return new ArrayList<LZMessage>();
        }
    }

    /**
     * Wall-clock time of the last targeted conversation broadcast. Starting at 0 makes the first
     * check pass, because the current time minus 0 is far above 2000 ms.
     */
    private static long lastBroadcastTime = 0;

    /**
     * Routes an incoming message to storage and does nothing for null. A group message is stored
     * at once when its conversation is found with a non-empty group name. Otherwise the group data
     * is fetched first, on the calling thread or asynchronously depending on forceSynchronous, and
     * the message is stored once the fetch succeeds or fails. Topic and direct messages go
     * straight to insertMessage, and storeMessage later tells them apart by topicId.
     */
    public static void handleIncomingMessage(final LZMessage message, final LZUser user, boolean forceSynchronous)
    {
        if (null == message)
        {
            return;
        }

        if (message.getGroup() != 0)
        {
            List<LZConversation> conversations = null;
            // The cache is checked first; a miss falls through to the database.
            LZConversation conversation = getCachedConversationByGroupId(message.getGroup());
            if (conversation == null)
            {
                // 从数据库中取
                conversations = getConversationsByGroupId(message.getGroup());
                if (conversations != null && conversations.size() > 0)
                {
                    // Only the first row is cached, which is the most recent by lastTime because
                    // getConversationsByGroupId orders newest first.
                    conversationCache.add(conversations.get(0));
                }
            }
            else
            {
                conversations = new ArrayList<>();
                conversations.add(conversation);
            }

            // A conversation with no group name counts as unknown here, so its group data is
            // fetched even though a row exists.
            if (conversations != null && conversations.size() > 0 && !TextUtils.isEmpty(conversations.get(0).getGroupName()))
            {
                insertMessage(message, user);
            }
            else
            {
                // 没有群名，先拉取群信息再落地
                BaseResponseCallBack<LZGroupChatData> groupChatCallback = new BaseResponseCallBack()
                {
                    @Override
                    public void onResponse(Object result)
                    {
                        // The result is cast without a type check; the async and sync paths both
                        // pass an LZGroupChatData.
                        LZGroupChatData groupChat = (LZGroupChatData) result;

                        handleGroupChat(groupChat);
                    }

                    // The order matters. The group record is stored first, and the message
                    // receives the group's id, name and description. syncGroupChat then writes the
                    // conversation's name and members, and only after that is the message
                    // inserted, so storeMessage reads the named conversation. A full
                    // conversation-list refresh is broadcast last.
                    public void handleGroupChat(LZGroupChatData groupChat)
                    {
                        // 落地
                        insertGroupChat(groupChat);

                        //更新消息的group id和group name等字段
                        message.setGroup(groupChat.getId());
                        // These fields let updateGroupConversation copy the name and description
                        // onto the conversation, even when syncGroupChat returned early because
                        // the member list was empty.
                        message.setGroupChatName(groupChat.getName());
                        message.setGroupChatDescription(groupChat.getDescription());

                        // When the member list is empty, syncGroupChat does nothing, and
                        // storeMessage then creates the conversation from the message fields
                        // alone.
                        syncGroupChat(groupChat);

                        insertMessage(message, user);

                        notifyConversationChanged(false, 0, false);
                    }

                    // On failure the message is stored anyway, with whatever group fields it
                    // already carried, so the conversation may be created with an empty title.
                    @Override
                    public void onErrorResponse(ErrorData error)
                    {
                        // 网络请求失败，消息照样落地
                        insertMessage(message, user);
                    }
                };

                // The synchronous path blocks the caller until fetchGroupChat returns, then reuses
                // the same callback so both paths store the message the same way.
                if (forceSynchronous)
                {
                    // 同步
                    LZGroupChatData groupChat = NewsManager.getInstance().fetchGroupChat(String.valueOf(message.getGroup()));
                    if (groupChat == null)
                    {
                        // A null group result is treated as a failed request and passed on with
                        // null ErrorData.
                        groupChatCallback.onErrorResponse(null);
                    }
                    else
                    {
                        groupChatCallback.onResponse(groupChat);
                    }
                }
                else
                {
                    // 异步
                    NewsManager.getInstance().getGroupChat(String.valueOf(message.getGroup()), groupChatCallback);
                }
            }
        }
        else if (message.getTopicId() != 0)
        {
            // Topic messages take the same path as direct ones; storeMessage selects the topic
            // branch because topicId is non-zero.
            insertMessage(message, user);
        }
        else
        {
            insertMessage(message, user);
        }
    }

    /**
     * Copies server group data into the local conversation and rebuilds its membership, then
     * broadcasts an unread refresh. Nothing at all happens, not even the broadcast, when the
     * member list is null or empty. For example, members with ids 0 and 42 and a stored "uid" of
     * 17 produce link rows (conversation, 17) and (conversation, 42).
     */
    public static void syncGroupChat(LZGroupChatData groupChat)
    {
        if (groupChat.getMembers() == null || groupChat.getMembers().size() <= 0)
        {
            return;
        }

        // Only the first row for the group is updated; any further rows with the same group id are
        // left unchanged.
        List<LZConversation> conversations = getConversationsByGroupId(groupChat.getId());
        if (conversations != null && conversations.size() > 0)
        {
            conversations.get(0).setGroupId(groupChat.getId());
            // A null name or description is stored as "", while the cover URL is copied as given.
            conversations.get(0).setGroupName(groupChat.getName() == null ? "" : groupChat.getName());
            conversations.get(0).setConversationTitle(groupChat.getName() == null ? "" : groupChat.getName());
            conversations.get(0).setGroupChatDescription(groupChat.getDescription() == null ? "" : groupChat.getDescription());
            conversations.get(0).setConversationAvatar(groupChat.getCoverUrl());
            // createOrUpdate updates the existing row because the conversation loaded from the
            // database carries its id.
            saveConversation(conversations.get(0));
        }
        else
        {
            //创建一个群
            LZConversation conversation = new LZConversation();
            conversation.setGroupId(groupChat.getId());
            conversation.setGroupName(groupChat.getName() == null ? "" : groupChat.getName());
            conversation.setConversationTitle(groupChat.getName() == null ? "" : groupChat.getName());
            conversation.setGroupChatDescription(groupChat.getDescription() == null ? "" : groupChat.getDescription());
            conversation.setConversationAvatar(groupChat.getCoverUrl());
            // The new row's generated id is set on the object when it is created, and the
            // membership rows below read it through getId().
            saveConversation(conversation);
            if (conversations == null)
            {
                conversations = new ArrayList<>();
            }
            conversations.add(conversation);
        }

        // Both branches above leave at least one entry, so this block runs whenever the method
        // gets this far.
        if (conversations != null && conversations.size() > 0)
        {
            //更新成员关系
            deleteConversationMembers(conversations.get(0).getId());
            for (int i = 0; i < groupChat.getMembers().size(); i++)
            {
                LZUser user = groupChat.getMembers().get(i);
                LZUserAndConversation uAc = new LZUserAndConversation();
                //用户落地
                insertUserIfAbsent(user);
                uAc.setConversationId(conversations.get(0).getId());
                // A member id of 0 is stored under the "uid" preference, read with 0 as its
                // fallback.
                uAc.setUserId(user.getId() == 0 ? AppSettings.loadLongPreferenceByKey("uid", 0) : user.getId());
                // Duplicate ids in the member list produce only one row, because
                // addUserConversation skips pairs that already exist.
                addUserConversation(uAc);
            }
        }
        notifyChatUnreadChanged(null);
    }

    /**
     * Creates the message row and then calls storeMessage. storeMessage attaches the conversation
     * and writes the row again through updateMessage, since the link exists only after the row was
     * created. The result reflects only the create step: true when one row was created. If the
     * create throws, storeMessage is never reached and the result is false.
     */
    public static boolean insertMessage(LZMessage message, LZUser user)
    {
        try
        {
            int status = dbHelper.getMessageDao().create(message);
            //默认创建成功的话就是1
            //更新conversation
            storeMessage(message, user);
            // The unread broadcast goes out on every successful insert, whatever storeMessage
            // returned.
            notifyChatUnreadChanged(message);
            return status == 1 ? true : false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the refreshChatUnreadCount action to the app's receivers on every call, with no
     * throttling.
     */
    private static void notifyChatUnreadChanged(LZMessage message)
    {
        Intent intent = new Intent();
        intent.setAction("refreshChatUnreadCount");
        ErCiYuanApp.getInstance().sendBroadcast(intent);
    }

    /**
     * Sends either a targeted broadcast naming one conversation, limited to one per 2000 ms, or a
     * full conversation refresh through BroadCastUtil, which is never throttled. With a last send
     * at 10000 ms, a call at 11500 is dropped (difference 1500), while a call at 12000 is sent
     * (difference 2000) and becomes the new timestamp. The limit is shared, so an update to a
     * different conversation inside the window is also dropped.
     */
    private static void notifyConversationChanged(boolean refreshSpecifyConversation, int conversationId, boolean isUpdateMember)
    {
        if (refreshSpecifyConversation)
        {
            // 2秒内不重复广播
            if ((System.currentTimeMillis() - lastBroadcastTime) < 2000)
            {
                return;
            }
            else
            {
                // The timestamp is taken before sending, so the window starts from this call.
                lastBroadcastTime = System.currentTimeMillis();
            }

            Intent intent = new Intent();
            intent.setAction("refreshConversationUnreadCount");
            // Receivers read the conversation id and the member-change flag from these extras.
            intent.putExtra("conversationId", conversationId);
            // 是否更新用户与会话表
            intent.putExtra("isUpdateUserMember", isUpdateMember);
            ErCiYuanApp.getInstance().sendBroadcast(intent);
        }
        else
        {
            BroadCastUtil.refreshConversation(ErCiYuanApp.getInstance());
        }
    }

    /**
     * Returns true only when exactly one row was updated, and false for null or on SQLException.
     */
    public static boolean updateMessage(LZMessage message)
    {
        if (null == message)
        {
            return false;
        }

        try
        {
            int status = dbHelper.getMessageDao().update(message);
            return status == 1 ? true : false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when exactly one row was deleted.
     */
    public static boolean deleteMessage(LZMessage message)
    {
        try
        {
            int status = dbHelper.getMessageDao().delete(message);
            return status == 1 ? true : false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The returned status is the total number of rows deleted, so the result is true only when
     * exactly one row went; two deleted rows give false.
     */
    public static boolean deleteMessages(List<LZMessage> messages)
    {
        try
        {
            int status = dbHelper.getMessageDao().delete(messages);
            return status == 1 ? true : false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks only at unread messages, removing those with no conversation attached; read messages
     * are not examined.
     */
    public static void deleteOrphanMessages()
    {
        List<LZMessage> messages = getUnreadMessages();
        List<LZMessage> orphans = new ArrayList<LZMessage>();
        for (LZMessage message : messages)
        {
            if (message.getConversation() == null)
            {
                //不应该在数据库中存在并且没有conversation的消息
                orphans.add(message);
            }
        }
        // Called even when nothing was collected.
        deleteMessages(orphans);
        messages.clear();
        orphans.clear();
    }

    /**
     * Inserts or updates by the conversation's id and reports true only when one row changed; null
     * returns false.
     */
    private static boolean saveConversation(LZConversation conversation)
    {
        if (null == conversation)
        {
            return false;
        }

        try
        {
            int status = dbHelper.getConversationDao().createOrUpdate(conversation).getNumLinesChanged();
            //默认创建成功的话就是1
            return status == 1 ? true : false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Attaches the message to its conversation, finding or creating that conversation by group id,
     * then topic id, then chat user id, in that priority. Each branch refreshes the conversation
     * summary, persists the link with updateMessage and broadcasts. An existing conversation gets
     * a targeted broadcast, while a new one in the topic or direct branch triggers a full refresh.
     * Returns false for null or on SQLException, and true otherwise.
     */
    public static boolean storeMessage(LZMessage message, LZUser user)
    {
        if (null == message)
        {
            return false;
        }

        try
        {
            if (message.getGroup() != 0)
            {
                List<LZConversation> conversations = null;
                LZConversation conversation = getCachedConversationByGroupId(message.getGroup());
                // A cached entry with an empty group name is evicted, so a name written to the
                // database later by syncGroupChat is picked up from the fresh row.
                if (conversation != null && TextUtils.isEmpty(conversation.getGroupName()))
                {
                    conversationCache.remove(conversation);
                    conversation = null;
                }
                if (conversation == null)
                {
                    // 从数据库中取
                    conversations = getConversationsByGroupId(message.getGroup());
                    if (conversations != null && conversations.size() > 0)
                    {
                        // The row just read replaces the evicted entry, so later messages for this
                        // group hit the cache.
                        conversationCache.add(conversations.get(0));
                    }
                }
                else
                {
                    conversations = new ArrayList<>();
                    conversations.add(conversation);
                }

                if (conversations != null && conversations.size() > 0)
                {
                    //该群已存在
                    message.setConversation(conversations.get(0));
                    updateGroupConversation(message, conversations.get(0), user);
                }
                else
                {
                    // 消息先落地，拉群的时候再获取显示名称
                    // 没有创建就创建
                    LZConversation newConversation = new LZConversation();
                    newConversation.setGroupId(message.getGroup());
                    // This title is overwritten inside updateGroupConversation with the
                    // conversation's group name, and the new conversation is not cached here, so
                    // the next message for this group reads it from the database.
                    newConversation.setConversationTitle(message.getGroupChatName() == null ? "" : message.getGroupChatName());
                    message.setConversation(newConversation);
                    updateGroupConversation(message, newConversation, user);
                }
            }
            else if (message.getTopicId() != 0)
            {
                //查询该topic是否存在
                QueryBuilder<LZConversation, Integer> queryBuilder = dbHelper.getConversationDao().queryBuilder();
                // Topic conversations are always looked up in the database; the cache holds only
                // group conversations.
                queryBuilder.where().eq("topicId", message.getTopicId());
                List<LZConversation> conversations = dbHelper.getConversationDao().query(queryBuilder.prepare());
                if (conversations != null && conversations.size() > 0)
                {
                    message.setConversation(conversations.get(0));
                    updateTopicConversation(message, conversations.get(0));
                    updateMessage(message);
                    notifyConversationChanged(true, conversations.get(0).getId(), false);
                }
                else
                {
                    //没有创建就创建
                    LZConversation conversation = new LZConversation();
                    conversation.setTopicId(message.getTopicId());
                    // updateTopicConversation saves the new conversation, which gives it an id
                    // before the message refers to it.
                    updateTopicConversation(message, conversation);
                    // A null user is skipped by saveOrUpdateUser, which returns false.
                    saveOrUpdateUser(user);
                    message.setConversation(conversation);
                    updateMessage(message);
                    // A new conversation changes the list itself, so the whole list is refreshed
                    // rather than one entry.
                    notifyConversationChanged(false, 0, false);
                }
            }
            else
            {
                //查询该chatUserId是否存在
                QueryBuilder<LZConversation, Integer> queryBuilder = dbHelper.getConversationDao().queryBuilder();
                // Direct chats are matched by chatUserId alone, and the first match is used.
                queryBuilder.where().eq("chatUserId", message.getChatUserId());
                List<LZConversation> conversations = dbHelper.getConversationDao().query(queryBuilder.prepare());
                if (conversations != null && conversations.size() > 0)
                {
                    message.setConversation(conversations.get(0));
                    updateChatConversation(message, conversations.get(0), user);
                    // 关联用户与会话，以便显示头像昵称
                    if (user != null && user.getConversation() == null && user.getId() == conversations.get(0).getChatUserId())
                    {
                        user.setConversation(conversations.get(0));
                        // saveOrUpdateUser puts back any conversation already stored on the user's
                        // row, so a stored link wins over the one set just above.
                        saveOrUpdateUser(user);
                    }
                    updateMessage(message);
                    notifyConversationChanged(true, conversations.get(0).getId(), false);
                }
                else
                {
                    //没有创建就创建
                    LZConversation conversation = new LZConversation();
                    conversation.setChatUserId(message.getChatUserId());
                    // The title becomes the user's nickname, or "" when user is null.
                    updateChatConversation(message, conversation, user);
                    if (user != null)
                    {
                        // As above, saveOrUpdateUser keeps a link already stored for an existing
                        // user, so this new link persists only when the stored row has none.
                        user.setConversation(conversation);
                    }
                    saveOrUpdateUser(user);
                    message.setConversation(conversation);
                    // Writes the conversation link created above onto the message row.
                    updateMessage(message);
                    notifyConversationChanged(false, 0, false);
                }
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            // Lookup failures end up here; insertMessage does not look at this result.
            return false;
        }

        return true;
    }

    /**
     * Refreshes a group conversation from a message. The name and description are overwritten only
     * when the message carries non-empty values, and the title always mirrors the group name. The
     * last time, text and message are updated and saved, and the sender is added to users if
     * absent. Membership then changes by content type: 102 removes a link, 103 removes a link and
     * may mark the message read, and any other type adds the sender's link. Finally the message
     * row is written, and a targeted broadcast carries whether membership changed.
     */
    private static void updateGroupConversation(LZMessage message, LZConversation conversation, LZUser user)
    {
        if (!TextUtils.isEmpty(message.getGroupChatName()))
        {
            conversation.setGroupName(message.getGroupChatName());
        }
        if (!TextUtils.isEmpty(message.getGroupChatDescription()))
        {
            conversation.setGroupChatDescription(message.getGroupChatDescription());
        }
        // When neither the message nor the conversation supplies a name, the title takes whatever
        // group name the conversation already holds.
        conversation.setConversationTitle(conversation.getGroupName());

        //更新conversation,与更新任何一条消息都没关系
        conversation.setLastTime(message.getTime());
        conversation.setLastMessageText(getMessageDisplayText(message));
        conversation.setLastLzMessage(message);
        saveConversation(conversation);
        //这个群所拥有的成员发生了变化
        insertUserIfAbsent(user);

        boolean isUpdateMember = false;

        if (message.getContentType() == 102)
        {
            //不应该被显示在群里面
            List<LZUserAndConversation> uAcs = getUserConversations(user.getId() == 0 ? AppSettings.loadLongPreferenceByKey("uid", 0) : user.getId(), conversation.getId());
            if (uAcs != null && uAcs.size() > 0)
            {
                deleteUserConversations(uAcs);
                isUpdateMember = true;
            }
        }
        else if (message.getContentType() == 103)
        {
            // Falls back to 0 when no "uid" is stored.
            long myId = AppSettings.loadLongPreferenceByKey("uid", 0);
            // A target of 0 is handled the same as the stored "uid".
            if (message.getTo() == 0 || message.getTo() == myId)
            {
                //我不应该被显示在群里面
                message.setReaded(true);
                List<LZUserAndConversation> uAcs = getUserConversations(myId, conversation.getId());
                if (uAcs != null && uAcs.size() > 0)
                {
                    deleteUserConversations(uAcs);
                    isUpdateMember = true;
                }
            }
            else
            {
                //其他人不应该被显示在群里面
                List<LZUserAndConversation> uAcs = getUserConversations(user.getId() == 0 ? AppSettings.loadLongPreferenceByKey("uid", 0) : user.getId(), conversation.getId());
                if (uAcs != null && uAcs.size() > 0)
                {
                    deleteUserConversations(uAcs);
                    isUpdateMember = true;
                }
            }
        }
        else
        {
            LZUserAndConversation uAc = new LZUserAndConversation();
            uAc.setConversationId(conversation.getId());
            uAc.setUserId(user.getId() == 0 ? AppSettings.loadLongPreferenceByKey("uid", 0) : user.getId());
            // An existing link makes addUserConversation return false, so the member flag stays
            // false and receivers skip reloading members.
            if (addUserConversation(uAc))
            {
                isUpdateMember = true;
            }
        }

        // 待打开的群聊收到消息时跳转到IMActivity
        try
        {
            // The stored getLastLaunchTime value is compared directly with this conversation's
            // group id.
            if (ErCiYuanApp.getInstance().getLastLaunchTime() == conversation.getGroupId())
            {
                Intent intent = new Intent(ErCiYuanApp.getInstance(), IMActivity.class);
                intent.putExtra("user", user);
                intent.putExtra("type", 30001);
                intent.putExtra("gid", conversation.getGroupId());

                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ErCiYuanApp.getInstance().startActivity(intent);

                // Resetting to 0 stops later messages for the same group from opening the screen
                // again.
                ErCiYuanApp.getInstance().setLastLaunchTime(0L);
            }
        }
        catch (Exception e)
        {
        }

        //更新消息
        updateMessage(message);

        // This targeted broadcast may be dropped by the 2000 ms limit in
        // notifyConversationChanged.
        notifyConversationChanged(true, conversation.getId(), isUpdateMember);
    }

    /**
     * Updates the summary and title of a topic conversation and saves it. A topicId of -1 gets a
     * fixed title. Any other id takes the stored topic's title plus a suffix; for example, title
     * "Cats" gives "Cats 次元". A topic that is missing or untitled gives "".
     */
    private static void updateTopicConversation(LZMessage message, LZConversation conversation)
    {
        //更新conversation,与更新任何一条消息都没关系
        conversation.setLastTime(message.getTime());
        conversation.setLastMessageText(getMessageDisplayText(message));
        if (message.getTopicId() == -1)
        {
            conversation.setConversationTitle("次元社");
        }
        else
        {
            LZTopic topic = getTopicById(message.getTopicId());
            conversation.setConversationTitle((topic == null || TextUtils.isEmpty(topic.getTitle())) ? "" : topic.getTitle() + " 次元");
        }
        saveConversation(conversation);
    }

    /**
     * The title follows the user passed with each message, so it is rewritten on every message; a
     * null user gives "".
     */
    private static void updateChatConversation(LZMessage message, LZConversation conversation, LZUser user)
    {
        //更新conversation,与更新任何一条消息都没关系
        conversation.setLastTime(message.getTime());
        conversation.setLastMessageText(getMessageDisplayText(message));
        conversation.setConversationTitle(user == null ? "" : user.getNickName());
        saveConversation(conversation);
    }

    /**
     * Inserts or updates a membership row and reports true only when one row changed.
     */
    private static boolean saveUserConversation(LZUserAndConversation userAndConversation)
    {
        try
        {
            int status = dbHelper.getUserAndConversationDao().createOrUpdate(userAndConversation).getNumLinesChanged();
            //默认创建成功的话就是1
            return status == 1 ? true : false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finds the membership rows for one user in one conversation; the list is empty when the user
     * is not a member, or on SQLException.
     */
    public static List<LZUserAndConversation> getUserConversations(long userId, int conversationId)
    {
        try
        {
            QueryBuilder<LZUserAndConversation, Integer> queryBuilder = dbHelper.getUserAndConversationDao().queryBuilder();
            queryBuilder.where().eq("userId", userId).and().eq("conversationId", conversationId);
            return dbHelper.getUserAndConversationDao().query(queryBuilder.prepare());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return new ArrayList<LZUserAndConversation>();
        }

    }

    /**
     * Never returns less than 1: a count of 0 becomes 1, an SQLException returns 1, and the long
     * count is narrowed to int.
     */
    public static int countConversationMembers(int conversationId)
    {
        try
        {
            QueryBuilder<LZUserAndConversation, Integer> queryBuilder = dbHelper.getUserAndConversationDao().queryBuilder();
            queryBuilder.where().eq("conversationId", conversationId);
            queryBuilder.setCountOf(true);
            long count = dbHelper.getUserAndConversationDao().countOf(queryBuilder.prepare());
            if (count == 0)
            {
                count = 1;
            }
            return (int) count;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Lists every membership row for the conversation, or an empty list on SQLException.
     */
    public static List<LZUserAndConversation> getConversationMembers(int conversationId)
    {
        try
        {
            QueryBuilder<LZUserAndConversation, Integer> queryBuilder = dbHelper.getUserAndConversationDao().queryBuilder();
            queryBuilder.where().eq("conversationId", conversationId);
            return dbHelper.getUserAndConversationDao().query(queryBuilder.prepare());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return new ArrayList<LZUserAndConversation>();
        }
    }

    /**
     * As with deleteMessages, true only when the delete removed exactly one row in total.
     */
    public static boolean deleteUserConversations(List<LZUserAndConversation> uAcs)
    {
        try
        {
            int status = dbHelper.getUserAndConversationDao().delete(uAcs);
            return status == 1 ? true : false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes nothing when the conversation has no members.
     */
    public static void deleteConversationMembers(int conversationId)
    {
        List<LZUserAndConversation> uAcs = getConversationMembers(conversationId);
        if (uAcs != null && uAcs.size() > 0)
        {
            deleteUserConversations(uAcs);
        }
    }

    /**
     * Prevents duplicate pairs: when a row for the same user and conversation exists it returns
     * false without writing, so a second call with the same pair changes nothing. Otherwise the
     * result comes from saveUserConversation.
     */
    public static boolean addUserConversation(LZUserAndConversation userAndConversation)
    {
        if (null == userAndConversation)
        {
            return false;
        }
        List<LZUserAndConversation> oldUserAndConversations = getUserConversations(userAndConversation.getUserId(), userAndConversation.getConversationId());
        if (null != oldUserAndConversations && oldUserAndConversations.size() > 0)
        {
            return false;
        }
        else
        {
            return saveUserConversation(userAndConversation);
        }
    }

    /**
     * Matches the "id" column, not the databaseId used as the row key elsewhere, so more than one
     * row can come back.
     */
    public static List<LZUser> getUsersById(long userId)
    {
        try
        {
            QueryBuilder<LZUser, Integer> queryBuilder = dbHelper.getUserDao().queryBuilder();
            queryBuilder.where().eq("id", userId);
            return dbHelper.getUserDao().query(queryBuilder.prepare());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return new ArrayList<LZUser>();
        }
    }

    /**
     * Runs one user query per membership row. Members with no stored user row are skipped, and
     * every row matching an id is included.
     */
    public static List<LZUser> getConversationUsers(int conversationId)
    {
        try
        {
            QueryBuilder<LZUserAndConversation, Integer> queryBuilder = dbHelper.getUserAndConversationDao().queryBuilder();
            queryBuilder.where().eq("conversationId", conversationId);
            List<LZUserAndConversation> userAndConversations = dbHelper.getUserAndConversationDao().query(queryBuilder.prepare());
            if (null == userAndConversations || userAndConversations.size() <= 0)
            {
                return new ArrayList<>();
            }
            List<LZUser> users = new ArrayList<LZUser>();
            for (int i = 0; i < userAndConversations.size(); i++)
            {
                List<LZUser> usersWithId = getUsersById(userAndConversations.get(i).getUserId());
                if (usersWithId != null)
                {
                    users.addAll(usersWithId);
                }
            }
            return users;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return new ArrayList<LZUser>();
        }
    }

    /**
     * Newest first by lastTime; topic, group and direct conversations are all included.
     */
    public static List<LZConversation> getAllConversations()
    {
        try
        {
            QueryBuilder<LZConversation, Integer> queryBuilder = dbHelper.getConversationDao().queryBuilder();
            queryBuilder.orderBy("lastTime", false);
            return dbHelper.getConversationDao().query(queryBuilder.prepare());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return new ArrayList<LZConversation>();
        }
    }

    /**
     * Keeps only rows whose topicId is 0, which covers group and direct conversations.
     */
    public static List<LZConversation> getNonTopicConversations()
    {
        try
        {
            QueryBuilder<LZConversation, Integer> queryBuilder = dbHelper.getConversationDao().queryBuilder();
            queryBuilder.where().eq("topicId", 0);
            queryBuilder.orderBy("lastTime", false);
            return dbHelper.getConversationDao().query(queryBuilder.prepare());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return new ArrayList<LZConversation>();
        }
    }

    /**
     * Goes through the user rows with this id and returns the conversation linked to the first one
     * whose conversation has topicId 0, so the list holds at most one entry.
     */
    public static List<LZConversation> getConversationsForUser(long userId)
    {
        try
        {
            QueryBuilder<LZUser, Integer> queryBuilder = dbHelper.getUserDao().queryBuilder();
            queryBuilder.where().eq("id", userId);
            List<LZUser> lzUsers = dbHelper.getUserDao().query(queryBuilder.prepare());
            List<LZConversation> conversations = new ArrayList<LZConversation>();
            if (null == lzUsers || lzUsers.size() <= 0)
            {
                return conversations;
            }
            for (int i = 0; i < lzUsers.size(); i++)
            {
                if (lzUsers.get(i).getConversation() != null && lzUsers.get(i).getConversation().getTopicId() == 0)
                {
                    conversations.add(lzUsers.get(i).getConversation());
                    break;
                }
            }
            return conversations;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return new ArrayList<LZConversation>();
        }
    }

    /**
     * Ordered newest first, which is why callers taking index 0 get the most recently active row.
     */
    public static List<LZConversation> getConversationsByGroupId(long groupId)
    {
        try
        {
            QueryBuilder<LZConversation, Integer> queryBuilder = dbHelper.getConversationDao().queryBuilder();
            queryBuilder.where().eq("groupId", groupId);
            queryBuilder.orderBy("lastTime", false);
            return dbHelper.getConversationDao().query(queryBuilder.prepare());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return new ArrayList<LZConversation>();
        }
    }

    /**
     * Matches the conversation's own id column.
     */
    public static List<LZConversation> getConversationById(int conversationId)
    {
        try
        {
            QueryBuilder<LZConversation, Integer> queryBuilder = dbHelper.getConversationDao().queryBuilder();
            queryBuilder.where().eq("id", conversationId);
            return dbHelper.getConversationDao().query(queryBuilder.prepare());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return new ArrayList<LZConversation>();
        }
    }

    /**
     * True only when exactly one row was deleted.
     */
    public static boolean deleteConversation(LZConversation conversation)
    {
        try
        {
            int status = dbHelper.getConversationDao().delete(conversation);
            return status == 1 ? true : false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Updates by id; null returns false, and so does any count other than one.
     */
    public static boolean updateConversation(LZConversation conversation)
    {
        if (null == conversation)
        {
            return false;
        }

        try
        {
            int status = dbHelper.getConversationDao().update(conversation);
            return status == 1 ? true : false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes every conversation row with the group id and broadcasts an unread refresh; returns
     * false without broadcasting when none exist. conversationCache is not touched, so a cached
     * entry for this group stays until clearConversationCache runs.
     */
    public static boolean deleteConversationsByGroupId(long groupId)
    {
        List<LZConversation> conversations = getConversationsByGroupId(groupId);
        if (null == conversations || conversations.size() <= 0)
        {
            //没有这个群
            return false;
        }
        else
        {
            for (int i = 0; i < conversations.size(); i++)
            {
                deleteConversation(conversations.get(i));
            }
            //通知主页刷新未读消息数量
            notifyChatUnreadChanged(null);
            return true;
        }
    }

    /**
     * Inserts or updates by the DAO's id, and reports true only when one row changed.
     */
    public static boolean saveUser(LZUser user)
    {
        if (null == user)
        {
            return false;
        }

        try
        {
            int status = dbHelper.getUserDao().createOrUpdate(user).getNumLinesChanged();
            //默认创建成功的话就是1
            return status == 1 ? true : false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks the user up by the "id" column. When a row exists, its databaseId is copied over so
     * the update hits that row, and its conversation link is kept when set, which overrides a link
     * set by the caller. The result is true only when one row was updated. With no row, the user
     * is created through saveUser.
     */
    public static boolean saveOrUpdateUser(LZUser user)
    {
        if (null == user)
        {
            return false;
        }

        //如果用户存在
        List<LZUser> users = getUsersById(user.getId());
        if (null != users && users.size() > 0)
        {
            //更新
            if (users.get(0).getId() == user.getId())
            {
                user.setDatabaseId(users.get(0).getDatabaseId());
                // 保留已关联的会话，以便显示头像昵称
                if (users.get(0).getConversation() != null)
                {
                    user.setConversation(users.get(0).getConversation());
                }
            }

            try
            {
                int status = dbHelper.getUserDao().update(user);
                return status == 1 ? true : false;
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        else
        {
            //创建
            return saveUser(user);
        }
    }

    /**
     * Never changes a stored user: when any row with the id exists it returns false, and otherwise
     * it inserts and returns true when one row changed.
     */
    public static boolean insertUserIfAbsent(LZUser user)
    {
        if (null == user)
        {
            return false;
        }

        //如果用户存在
        List<LZUser> users = getUsersById(user.getId());
        if (null != users && users.size() > 0)
        {
            //presum exists
            return false;
        }
        else
        {
            //创建
            try
            {
                int status = dbHelper.getUserDao().createOrUpdate(user).getNumLinesChanged();
                //默认创建成功的话就是1
                return status == 1 ? true : false;
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Returns true whenever no exception is thrown, including when a row with the same key already
     * existed and nothing was written.
     */
    public static boolean insertTopic(LZTopic topic)
    {
        if (topic == null)
        {
            return false;
        }
        try
        {
            dbHelper.getTopicDao().createIfNotExists(topic);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Updates a stored topic or inserts a new one. On update, the stored databaseId and unread
     * post count are carried over, so a topic refreshed with count 0 keeps a stored count of 5.
     */
    public static boolean saveOrUpdateTopic(LZTopic topic)
    {
        if (topic == null)
        {
            return false;
        }

        //如果话题存在
        LZTopic storedTopic = getTopicById(topic.getId());
        if (null != storedTopic)
        {
            //更新
            if (storedTopic.getId() == topic.getId())
            {
                topic.setDatabaseId(storedTopic.getDatabaseId());
                topic.setTopicUnReadPostCount(storedTopic.getTopicUnReadPostCount());
            }

            try
            {
                int status = dbHelper.getTopicDao().update(topic);
                return status == 1 ? true : false;
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        else
        {
            //创建
            return insertTopic(topic);
        }
    }

    /**
     * Returns the first row with this id, or null when there is none or on SQLException.
     */
    public static LZTopic getTopicById(long topicId)
    {
        try
        {
            QueryBuilder<LZTopic, Integer> queryBuilder = dbHelper.getTopicDao().queryBuilder();
            queryBuilder.where().eq("id", topicId);
            List<LZTopic> topics = dbHelper.getTopicDao().query(queryBuilder.prepare());
            if (null != topics && topics.size() > 0)
            {
                return topics.get(0);
            }
            else
            {
                return null;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only when exactly one row was updated; null returns false.
     */
    public static boolean updateTopic(LZTopic topic)
    {
        if (null == topic)
        {
            return false;
        }

        try
        {
            int status = dbHelper.getTopicDao().update(topic);
            return status == 1 ? true : false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scans the cache in order and returns the first entry with the group id, without touching the
     * database; null when absent.
     */
    public static LZConversation getCachedConversationByGroupId(long groupId)
    {
        for (int i = 0; i < conversationCache.size(); i++)
        {
            if (conversationCache.get(i).getGroupId() == groupId)
            {
                return conversationCache.get(i);
            }
        }
        return null;
    }

    /**
     * Leaves an existing row unchanged and returns true unless an exception is thrown.
     */
    public static boolean insertGroupChat(LZGroupChatData groupChatData)
    {
        if (null == groupChatData)
        {
            return false;
        }
        try
        {
            dbHelper.getGroupChatDataDao().createIfNotExists(groupChatData);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Overwrites the stored row, or creates one, and returns true unless an exception is thrown.
     */
    public static boolean updateGroupChat(LZGroupChatData groupChatData)
    {
        if (null == groupChatData)
        {
            return false;
        }

        try
        {
            dbHelper.getGroupChatDataDao().createOrUpdate(groupChatData);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns the first group chat row with this id, or null.
     */
    public static LZGroupChatData getGroupChatById(long groupId)
    {
        try
        {
            QueryBuilder<LZGroupChatData, Integer> queryBuilder = dbHelper.getGroupChatDataDao().queryBuilder();
            queryBuilder.where().eq("id", groupId);
            List<LZGroupChatData> groupChatDatas = dbHelper.getGroupChatDataDao().query(queryBuilder.prepare());
            if (null != groupChatDatas && groupChatDatas.size() > 0)
            {
                return groupChatDatas.get(0);
            }
            else
            {
                return null;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearConversationCache()
    {
        if (conversationCache != null)
        {
            conversationCache.clear();
        }
    }

    /**
     * Builds the one-line preview shown for a conversation from the message's content type and
     * body. Types that are not handled return the R.string.can_not_read_because_version text.
     */
    public static String getMessageDisplayText(LZMessage message)
    {
        switch (message.getContentType())
        {
            case 0:
            { // 纯文字
                // The body is returned unchanged and may be null.
                return message.getContentBody();
            }
            case 1:
            {
                return "[图片]";
            }
            case 4:
            {
                // Parses the body as JSON. Only resource_title and resource_content shape the
                // result, and an empty title picks the other prefix. For example, a title "T" with
                // content "hi" gives "[分享次元]hi", and the same content without a title gives
                // "[分享帖子]hi". Malformed JSON gives the version text.
                try
                {
                    String contentBody = message.getContentBody();
                    JSONObject jsonObject = new JSONObject(contentBody);
                    String topicTitle = "";
                    String content = "";
                    if (jsonObject.has("resource_thumb"))
                    {
                        jsonObject.getString("resource_thumb");
                    }
                    if (jsonObject.has("resource_title"))
                    {
                        topicTitle = jsonObject.getString("resource_title");
                    }
                    if (jsonObject.has("resource_link"))
                    {
                        jsonObject.getString("resource_link");
                    }
                    if (jsonObject.has("resource_content"))
                    {
                        content = jsonObject.getString("resource_content");
                    }
                    if (TextUtils.isEmpty(topicTitle))
                    {
                        return "[分享帖子]" + content;
                    }
                    else
                    {
                        return "[分享次元]" + content;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    return ErCiYuanApp.getInstance().getResources().getString(R.string.can_not_read_because_version);
                }
            }
            case 5:
            {
                try
                {
                    String contentBody = message.getContentBody();

                    Gson gson = new Gson();
                    // A null result or a missing name gives ""; an expression named smile gives
                    // "[smile]", and any parse exception gives the fixed text.
                    LZExpression expression = gson.fromJson(contentBody, LZExpression.class);

                    if (null == expression || expression.getName() == null)
                    {
                        return "";
                    }

                    return "[" + expression.getName() + "]";
                }
                catch (Exception e)
                {
                    return "表情";
                }
            }
            case 201:
                try
                {
                    String contentBody = message.getContentBody();
                    // Any exception while parsing or reading the text, including a null result,
                    // gives "".
                    SubscriptionArticle sa = GSONUtil.INSTANCE.toObject(contentBody, SubscriptionArticle.class);
                    return sa.getText();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return "";
                }
            case 101:
            {
                // The user is resolved in this order: the message's from-user object, then the
                // logged-in user when the from id is 0, then the first stored user with that id.
                // Without a nickname, the bare text is returned.
                long fromId = message.getFrom();
                LZUser user = null;
                if (message.getFromUser() == null)
                {
                    if (fromId == 0)
                    {
                        user = UserManager.getInstance().getLoginUser();
                    }
                    else
                    {
                        List<LZUser> fromUsers = DatabaseControl.getUsersById(fromId);
                        if (fromUsers != null && fromUsers.size() > 0)
                        {
                            user = fromUsers.get(0);
                        }
                    }
                }
                else
                {
                    user = message.getFromUser();
                }
                if (user == null || user.getNickName() == null)
                {
                    return "加入群聊";
                }
                return user.getNickName() + "加入群聊";
            }
            case 102:
            {
                // Resolved the same way as type 101, with different text.
                long fromId = message.getFrom();
                LZUser user = null;
                if (message.getFromUser() == null)
                {
                    if (fromId == 0)
                    {
                        user = UserManager.getInstance().getLoginUser();
                    }
                    else
                    {
                        List<LZUser> fromUsers = DatabaseControl.getUsersById(fromId);
                        if (fromUsers != null && fromUsers.size() > 0)
                        {
                            user = fromUsers.get(0);
                        }
                    }
                }
                else
                {
                    user = message.getFromUser();
                }
                if (user == null || user.getNickName() == null)
                {
                    return "离开群聊";
                }
                return user.getNickName() + "离开群聊";
            }
            case 100:
            {
                // A sender of 0 or equal to the stored "uid" selects the from-me resource.
                // Otherwise the chat user's stored nickname is prefixed to the other resource, and
                // "" is returned when the user or name is missing.
                long loginUid = AppSettings.loadLongPreferenceByKey("uid", 0);
                if (message.getFrom() == 0 || message.getFrom() == loginUid)
                {
                    return ErCiYuanApp.getInstance().getResources().getString(R.string.add_friend_tips_from_me);
                }
                List<LZUser> users = DatabaseControl.getUsersById(message.getChatUserId());
                if (null != users && users.size() > 0 && !TextUtils.isEmpty(users.get(0).getNickName()))
                {
                    return users.get(0).getNickName() + ErCiYuanApp.getInstance().getResources().getString(R.string.add_friend_tips);
                }
                else
                {
                    return "";
                }
            }
            case 103:
            {
                // Names the target of the message, resolved in the order to-user object, logged-in
                // user when the to id is 0, then stored user.
                long toId = message.getTo();
                LZUser user = null;
                if (message.getToUser() == null)
                {
                    if (toId == 0)
                    {
                        user = UserManager.getInstance().getLoginUser();
                    }
                    else
                    {
                        List<LZUser> toUsers = DatabaseControl.getUsersById(toId);
                        if (toUsers != null && toUsers.size() > 0)
                        {
                            user = toUsers.get(0);
                        }
                    }
                }
                else
                {
                    user = message.getToUser();
                }
                if (user == null || user.getNickName() == null)
                {
                    return "被踢飞";
                }
                return user.getNickName() + "被踢飞";
            }
            case 104:
            {
                // This text comes from a string resource rather than the message body.
                return ErCiYuanApp.getInstance().getResources().getString(R.string.group_chat_already_disband);
            }
            default:
                return ErCiYuanApp.getInstance().getResources().getString(R.string.can_not_read_because_version);
        }
    }

    /**
     * Receives an unread count as text, the same form that getUnreadMessageCount returns.
     */
    public interface GetChatUnreadMessageCallback
    {
        void onCallback(String messageCount);
    }

    // ---- the names other screens call these by ----

    public static List<LZConversation> queryConversationsByGroupId(long groupId)
    {
        // Same rows and newest-first order as getConversationsByGroupId.
        return getConversationsByGroupId(groupId);
    }

    public static List<LZUserAndConversation> queryUserAndConversations(int conversationId)
    {
        // Returns membership rows, not users.
        return getConversationMembers(conversationId);
    }

    public static List<LZUser> queryUsers(long userId)
    {
        return getUsersById(userId);
    }

    public static List<LZUser> getUserByServiceId(long userId)
    {
        // Looks users up by the same "id" column as getUsersById.
        return getUsersById(userId);
    }

    public static void saveMessage(LZMessage message, LZUser user, boolean forceSynchronous)
    {
        // Takes the full routing path, including the group fetch that may block when
        // forceSynchronous is true.
        handleIncomingMessage(message, user, forceSynchronous);
    }

    /** Keeps the group chat: a new one is stored, a known one is overwritten. */
    public static void saveGroupChatData(LZGroupChatData groupChatData)
    {
        // Existence is checked by the id column; an unknown group is inserted with
        // createIfNotExists and a known one overwritten with createOrUpdate.
        if (getGroupChatById(groupChatData.getId()) == null)
        {
            insertGroupChat(groupChatData);
        }
        else
        {
            updateGroupChat(groupChatData);
        }
    }

    /** The group chat's conversation, with its members as the server gave them. */
    public static void createGroupConversation(LZGroupChatData groupChatData)
    {
        // Does nothing when the group has no members, since syncGroupChat returns early.
        syncGroupChat(groupChatData);
    }

    public static void reset()
    {
        // The cache is emptied first, so no conversation object from the old database is served
        // after reopening.
        clearConversationCache();
        reopenDatabase();
    }

    public static void close()
    {
        // Closes the current helper; reopenDatabase or reset builds a new one.
        dbHelper.close();
    }

    public static boolean insertIfNotExistsTopic(LZTopic topic)
    {
        // Short-circuits: a topic already stored returns false without a write, and a new one
        // returns the insertTopic result.
        return getTopicById(topic.getId()) == null && insertTopic(topic);
    }

    public static LZTopic findTopic(long topicId)
    {
        return getTopicById(topicId);
    }

    public static List<LZMessage> getMessagesByConversationId(int conversationId)
    {
        // Returns at most the single newest message, not every message of the conversation.
        return getLatestMessages(conversationId);
    }

    public static String getMessageText(LZMessage message)
    {
        // Same preview text as getMessageDisplayText.
        return getMessageDisplayText(message);
    }

    public static List<LZConversation> getConversationsById(int conversationId)
    {
        // A list holding the rows whose id matches.
        return getConversationById(conversationId);
    }

    public static List<LZConversation> getConversations()
    {
        // Newest first by lastTime, all kinds of conversation.
        return getAllConversations();
    }

    public static List<LZConversation> getAllConversation()
    {
        return getAllConversations();
    }

    public static List<LZConversation> getConversationByUserId(long userId)
    {
        // At most one conversation, found through the user row's link.
        return getConversationsForUser(userId);
    }
}
