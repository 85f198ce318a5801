/*
 * Checks the error-answer log. Each call to writeServiceErrorResponseToFile appends one encrypted
 * record holding the request URL and the error content, and DESUtil.decrypto turns it back into
 * JSON. A log past its size limit is started over instead of appended to. Both tests use the same
 * file under the app's log path.
 */
package com.melrerex.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrerex.base.bean.LZError;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.util.DESUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The server's error answers are kept in the log file encrypted (DESUtil), one record each, and read back. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void errorAnswersAreWrittenEncryptedAndReadBack() throws Exception {
        File file = new File(ErCiYuanApp.getInstance().getLogPath(), Logger.SERVICE_ERROR_RESPONSE_NAME);
        // Removes records from earlier runs so that only the two written below are counted.
        file.delete();
        List<LZError> errors = new ArrayList<LZError>();
        errors.add(new LZError(20005, "wrong code"));

        Logger.getInstance().writeServiceErrorResponseToFile(new ErrorData(errors), "http://127.0.0.1/auth/signin");
        Logger.getInstance().writeServiceErrorResponseToFile(new ErrorData(errors), "http://127.0.0.1/post/create");

        String text = FileUtil.Read(file.getPath());
        // The plain message must not appear anywhere in the file.
        assertFalse(text.contains("wrong code"));
        List<JSONObject> records = new ArrayList<JSONObject>();
        // Records are separated by blank lines, and the pattern also accepts lines holding only
        // whitespace. Empty blocks are skipped.
        for (String block : text.split("\n\\s*\n")) {
            if (!block.trim().isEmpty()) {
                records.add(new JSONObject(DESUtil.decrypto(block.trim())));
            }
        }
        // The records come back in write order, each with its URL and the content's errors array.
        assertEquals(2, records.size());
        assertEquals("http://127.0.0.1/auth/signin", records.get(0).getString("url"));
        assertEquals(20005, records.get(0).getJSONObject("content").getJSONArray("errors").getJSONObject(0).getInt("code"));
        assertEquals("http://127.0.0.1/post/create", records.get(1).getString("url"));
    }

    @Test
    public void anErrorFileOverFiveMegabytesIsWrittenAnew() throws Exception {
        File file = new File(ErCiYuanApp.getInstance().getLogPath(), Logger.SERVICE_ERROR_RESPONSE_NAME);
        // The log folder may not exist yet, and RandomAccessFile needs it in order to create the
        // file.
        file.getParentFile().mkdirs();
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "rw")) {
            // 5 MiB + 512 KiB = 5,767,168 bytes, past the five megabytes the test name gives.
            raf.setLength(5L * 1024 * 1024 + 512 * 1024);
        }
        List<LZError> errors = new ArrayList<LZError>();
        errors.add(new LZError(20005, "wrong code"));

        Logger.getInstance().writeServiceErrorResponseToFile(new ErrorData(errors), "http://127.0.0.1/auth/signin");

        // An appended record would leave the file over 5 MiB, so a size under 1 MiB means the old
        // content was dropped.
        assertTrue(file.length() < 1024 * 1024);
    }
}
