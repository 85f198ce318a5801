/*
 * Tests the chat database two ways. One uses DatabaseOpenHelper directly: it lists sqlite_master
 * and round-trips an LZMessage through its ORMLite DAO. The other uses the static DatabaseControl,
 * driven through insertMessage, saveGroupChatData and syncGroupChat. DatabaseControl holds a
 * shared open database, so those cases call reset first, and the After method closes it, deletes
 * the erciyuan.sqlite file and resets again. The message helper builds a plain text message with a
 * fixed time, and each case sets its own group, sender and type.
 */
package com.melrerex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.j256.ormlite.dao.Dao;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The chat database: opening it makes its tables, and a message written is read back as written. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenHelperTest {

    /**
     * close must come before deleteDatabase, which removes the file the open connection is using;
     * reset afterwards drops the state that pointed at it.
     */
    @After
    public void leaveNoChats() {
        // DatabaseControl keeps its database open into the next test: leave it empty
        DatabaseControl.close();
        RuntimeEnvironment.getApplication().deleteDatabase("erciyuan.sqlite");
        DatabaseControl.reset();
    }

    @Test
    public void createsTablesAndKeepsAMessage() throws Exception {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(RuntimeEnvironment.getApplication());

        Set<String> tables = new HashSet<String>();
        // sqlite_master lists every schema object, and the bound "table" keeps only tables, so the
        // set holds table names such as message.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = ?",
                new String[]{"table"});
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertTrue(tables.toString(), tables.contains("message"));

        Dao<LZMessage, Integer> dao = helper.getMessageDao();
        LZMessage message = new LZMessage();
        message.setServiceId(41L);
        message.setChatUserId(9L);
        message.setContentBody("hello");
        message.setTime(1700000000L);
        // create inserts the row; queryForEq then filters on the serviceId column, and exactly one
        // match must come back with its body and chat user intact.
        dao.create(message);

        List<LZMessage> found = dao.queryForEq("serviceId", 41L);
        assertEquals(1, found.size());
        assertEquals("hello", found.get(0).getContentBody());
        assertEquals(9L, found.get(0).getChatUserId());
        helper.close();
    }

    @Test
    public void aGroupChatIsKeptUnderItsServerId() {
        DatabaseControl.reset();
        LZGroupChatData group = new LZGroupChatData();
        group.setId(7001L);
        group.setName("sketch club");
        DatabaseControl.saveGroupChatData(group);

        LZGroupChatData kept = DatabaseControl.getGroupChatById(7001L);
        assertNotNull(kept);
        assertEquals("sketch club", kept.getName());
    }

    @Test
    public void aFirstMessageIsKeptInItsNewConversation() {
        DatabaseControl.reset();
        LZUser bob = new LZUser();
        bob.setId(9L);
        LZMessage toGroup = message("hello all");
        toGroup.setGroup(7002L); // a group with no conversation yet, as when its fetch failed
        DatabaseControl.insertMessage(toGroup, bob);
        LZMessage fromNew = message("hi");
        fromNew.setChatUserId(10L); // the first message from a user not loaded (no user)
        DatabaseControl.insertMessage(fromNew, null);

        DatabaseControl.deleteOrphanMessages();
        assertEquals("hello all", DatabaseControl.getConversationsByGroupId(7002L).get(0).getMessages().iterator().next().getContentBody());
        // insertMessage must have set the conversation on the message object itself, since its id
        // is read back from fromNew.
        assertEquals("hi", DatabaseControl.getMessagesByConversationId(fromNew.getConversation().getId()).get(0).getContentBody());
    }

    @Test
    public void aFetchedGroupKeepsItsPictureWhenItsMessageIsStored() {
        DatabaseControl.reset();
        LZUser bob = new LZUser();
        bob.setId(9L);
        LZMessage first = message("hello all");
        first.setGroup(7003L); // stored before the group was fetched: no name yet
        DatabaseControl.insertMessage(first, bob);
        LZMessage next = message("anyone?");
        next.setGroup(7003L);
        DatabaseControl.insertMessage(next, bob);
        // then the group is fetched and the message stored, as handleIncomingMessage does
        LZGroupChatData group = new LZGroupChatData();
        group.setId(7003L);
        group.setName("sketch club");
        group.setCoverUrl("http://127.0.0.1/upload/club.png");
        group.setMembers(new ArrayList<LZUser>(Collections.singletonList(bob)));
        DatabaseControl.syncGroupChat(group);
        LZMessage fetched = message("here");
        fetched.setGroup(7003L);
        fetched.setGroupChatName("sketch club");
        DatabaseControl.insertMessage(fetched, bob);

        assertEquals("http://127.0.0.1/upload/club.png",
                DatabaseControl.getConversationsByGroupId(7003L).get(0).getConversationAvatar());
    }

    @Test
    public void aRemovalOfTheSignedInUserTakesThemOutOfTheGroup() {
        DatabaseControl.reset();
        AppSettings.saveLongPreferenceByKey("uid", 11L);
        LZUser me = new LZUser();
        me.setId(11L);
        LZMessage mine = message("hi");
        mine.setGroup(7004L);
        DatabaseControl.insertMessage(mine, me);
        int conversationId = mine.getConversation().getId();
        assertEquals(1, DatabaseControl.getUserConversations(11L, conversationId).size());

        LZUser manager = new LZUser();
        manager.setId(12L);
        LZMessage removal = message("removed");
        removal.setGroup(7004L);
        removal.setContentType(103);
        removal.setTo(0L); // 0: the signed-in user
        DatabaseControl.insertMessage(removal, manager);

        assertEquals(0, DatabaseControl.getUserConversations(11L, conversationId).size());
    }

    /**
     * Gives content type 0, a body and a fixed time; callers add group, chat user or type.
     */
    private static LZMessage message(String text) {
        LZMessage m = new LZMessage();
        m.setContentType(0);
        m.setContentBody(text);
        m.setTime(1700000000L);
        return m;
    }
}
