package com.melrerex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.Wait;
import com.melrerex.erciyuan.base.LycheeActivity;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 51: the messages tab lists the notifications with the unread like count, all from the server. */
@RunWith(RobolectricTestRunner.class)
public class CiyuanMessageFragmentTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void messageTabShowsCommentsAndUnreadLikes() {
        Store st = api.server().store;
        long alice = st.createUser("86", "13800000001", "pw", "alice").get("id").getAsLong();
        long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        JsonObject post = new JsonObject();
        post.addProperty("user_id", alice);
        post.addProperty("content", "my first post");
        post.addProperty("type", 0);
        long pid = st.insert("post", post).get("id").getAsLong();
        st.link("like_post", bob, pid);
        JsonObject comment = new JsonObject();
        comment.addProperty("post_id", pid);
        comment.addProperty("user_id", bob);
        comment.addProperty("content", "nice picture");
        st.insert("comment", comment);
        Wait.deviceId();
        AppSettings.saveUserSigninInfo(st.issueToken(alice), alice, 30L * 24 * 3600);

        // a tapped push opens the main screen on the messages tab
        Intent intent = new Intent().putExtra("toMessageFragmentForPushType", "comment");
        final LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class, intent).setup().get();
        assertEquals(LycheeActivity.PAGE_MESSAGE, activity.getPageIndex());

        Wait.until(() -> texts(activity.getWindow().getDecorView()).contains("nice picture"));
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("消息"));
        assertTrue(shown.toString(), shown.contains("bob  评论了你"));
        assertTrue(shown.toString(), shown.contains("bob赞了你"));
        assertTrue(shown.toString(), shown.contains("官方通知"));
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
