package com.melrerex.base.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.data.ErrorData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An error answer of the server as the requests parse it, and the messages the screens show for it. */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodeTableTest {

    @Test
    public void errorAnswerGivesTheMessageOfItsCode() throws Exception {
        String body = "{\"errors\":[{\"code\":20004,\"message\":\"nickname taken\"}]}";
        assertTrue(ErrorCodeTable.isErrorResponse(new JSONObject(body)));
        assertFalse(ErrorCodeTable.isErrorResponse(new JSONObject("{\"id\":1}")));

        ErrorData data = new Gson().fromJson(body, ErrorData.class);
        assertEquals(20004, ErrorCodeTable.getErrorCode(data));
        assertEquals("该昵称已被使用", data.getErrorMsg());
        assertEquals("该昵称已被使用", ErrorCodeTable.getErrorMessage(data));
        // no error at that index
        assertEquals("", data.getErrorMsg(1));
        assertEquals(0, data.getErrorCode(1));
    }

    @Test
    public void textTheAppSetOnAnErrorComesBeforeTheTable() {
        LZError network = new LZError(500, "timeout");
        network.setDisplayMessage("System error:/posts");
        // known code: the tip names the cause, the message shows what the app set
        assertEquals("网络连接失败，请检查网络", ErrorCodeTable.getTipsString(network));
        assertEquals("System error:/posts", ErrorCodeTable.getErrorMessage(network));

        LZError unknown = new LZError(99999, "odd");
        assertEquals(ErrorCodeTable.DEFAULT_TIPS, ErrorCodeTable.getTipsString(unknown));
        unknown.setDisplayMessage("服务器开小差了");
        assertEquals("服务器开小差了", ErrorCodeTable.getTipsString(unknown));
    }
}
