/*
 * Creates and upgrades the app's SQLite schema through ORMLite and hands out cached DAOs for six
 * of the seven entity tables. onCreate builds all seven tables on a fresh install. onUpgrade only
 * adds the three tables that may be missing, using createTableIfNotExists, and leaves existing
 * tables as they are. Each getter creates its DAO on first call and returns the same instance
 * afterwards. SQL errors during schema work are printed and swallowed.
 */
package com.melrerex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melrerex.model.LZConversation;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZMessage;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.LZUserAndConversation;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseOpenHelper extends OrmLiteSqliteOpenHelper {

    private Dao<LZMessage, Integer> messageDao;
    private Dao<LZConversation, Integer> conversationDao;
    private Dao<LZUser, Integer> userDao;
    private Dao<LZTopic, Integer> topicDao;
    private Dao<LZUserAndConversation, Integer> userAndConversationDao;
    private Dao<LZGroupChatData, Integer> groupChatDataDao;

    public DatabaseOpenHelper(Context context) {
        // The database file name and schema version 3 are passed to the ORMLite base helper, and
        // the null argument selects the default cursor factory; when a stored database has a lower
        // version, onUpgrade runs instead of onCreate.
        super(context, "erciyuan.sqlite", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // All seven tables are created in one try block, so an exception from one createTable
        // skips every table after it, and the error is only printed.
        try {
            TableUtils.createTable(connectionSource, LZMessage.class);
            TableUtils.createTable(connectionSource, LZConversation.class);
            TableUtils.createTable(connectionSource, LZUser.class);
            TableUtils.createTable(connectionSource, LZTopic.class);
            TableUtils.createTable(connectionSource, LZUserAndConversation.class);
            TableUtils.createTable(connectionSource, LZNews.class);
            TableUtils.createTable(connectionSource, LZGroupChatData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only these three tables are ensured; a column added to any entity, including these three
        // if their table already exists, is not applied by this method.
        try {
            TableUtils.createTableIfNotExists(connectionSource, LZUserAndConversation.class);
            TableUtils.createTableIfNotExists(connectionSource, LZNews.class);
            TableUtils.createTableIfNotExists(connectionSource, LZGroupChatData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The DAO is fetched on the first call and kept in the field, so later calls return the same
     * instance; getDao's SQLException propagates to the caller.
     */
    public Dao<LZMessage, Integer> getMessageDao() throws SQLException {
        if (messageDao == null) {
            messageDao = getDao(LZMessage.class);
        }
        return messageDao;
    }

    public Dao<LZConversation, Integer> getConversationDao() throws SQLException {
        if (conversationDao == null) {
            conversationDao = getDao(LZConversation.class);
        }
        return conversationDao;
    }

    public Dao<LZUser, Integer> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(LZUser.class);
        }
        return userDao;
    }

    public Dao<LZTopic, Integer> getTopicDao() throws SQLException {
        if (topicDao == null) {
            topicDao = getDao(LZTopic.class);
        }
        return topicDao;
    }

    public Dao<LZUserAndConversation, Integer> getUserAndConversationDao() throws SQLException {
        if (userAndConversationDao == null) {
            userAndConversationDao = getDao(LZUserAndConversation.class);
        }
        return userAndConversationDao;
    }

    public Dao<LZGroupChatData, Integer> getGroupChatDataDao() throws SQLException {
        if (groupChatDataDao == null) {
            groupChatDataDao = getDao(LZGroupChatData.class);
        }
        return groupChatDataDao;
    }
}
