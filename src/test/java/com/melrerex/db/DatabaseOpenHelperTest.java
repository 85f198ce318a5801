package com.melrerex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.j256.ormlite.dao.Dao;
import com.melrerex.model.LZMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The chat database: opening it makes its tables, and a message written is read back as written. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenHelperTest {

    @Test
    public void createsTablesAndKeepsAMessage() throws Exception {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(RuntimeEnvironment.getApplication());

        Set<String> tables = new HashSet<String>();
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
        dao.create(message);

        List<LZMessage> found = dao.queryForEq("serviceId", 41L);
        assertEquals(1, found.size());
        assertEquals("hello", found.get(0).getContentBody());
        assertEquals(9L, found.get(0).getChatUserId());
        helper.close();
    }
}
