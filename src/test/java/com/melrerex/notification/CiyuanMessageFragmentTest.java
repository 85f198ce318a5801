package com.melrerex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.pulltorefresh.PullToRefreshListView;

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

        // the rows as the list's adapter gives them (the comment row may lie below the visible part)
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.mygroup_listview)).getRefreshableView();
        Wait.until(() -> rowTexts(list).contains("nice picture"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("消息"));
        List<String> shown = rowTexts(list);
        assertTrue(shown.toString(), shown.contains("bob  评论了你"));
        assertTrue(shown.toString(), shown.contains("bob赞了你"));
        assertTrue(shown.toString(), shown.contains("官方通知"));
    }

    private static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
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
