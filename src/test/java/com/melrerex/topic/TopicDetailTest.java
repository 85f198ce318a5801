/*
 * Opens the topic screen by a "tid" extra against the stub server and checks what it loads: the
 * header's name and counts, the posts, a missing topic and a private one. Each test creates its
 * users and topic rows directly in the store and signs a user in through AppSettings before
 * building the screen. A separate test builds a news list with the same extra, recreates it, and
 * checks that its content container still holds a single child.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A topic opened by its id, as the router opens it: the header with the topic's name and
 * counts from the server, and the topic's posts below it. A private topic's posts stay closed to
 * those outside it, whose page shows its head with the button that asks to join.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void headerAndPostsComeFromTheServer() {
        Wait.deviceId();
        Store st = api.server().store;
        long manager = st.createUser("86", "13800000031", "pw", "领主").get("id").getAsLong();
        long fan = st.createUser("86", "13800000032", "pw", "粉丝").get("id").getAsLong();
        JsonObject t = new JsonObject();
        t.addProperty("title", "画画次元");
        t.addProperty("manager_id", manager);
        t.add("core_members", new JsonArray());
        long tid = st.insert("topic", t).get("id").getAsLong();
        // Both users follow the topic, which is where the expected follower count of 2 comes from.
        st.link("topic_follow", manager, tid);
        st.link("topic_follow", fan, tid);
        for (String text : new String[]{"第一帖", "第二帖"}) {
            JsonObject p = new JsonObject();
            p.addProperty("user_id", fan);
            p.addProperty("topic_id", tid);
            p.addProperty("content", text);
            p.addProperty("type", 0);
            p.add("pic_urls", new JsonArray());
            st.insert("post", p);
        }
        // The fan, not the manager, is signed in when the screen opens.
        AppSettings.saveUserSigninInfo(st.issueToken(fan), fan, Store.TOKEN_LIFETIME);

        Intent intent = new Intent().putExtra("tid", tid);
        CiyuanTopicDetailActivity screen = Robolectric.buildActivity(CiyuanTopicDetailActivity.class, intent)
                .setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.topic_listview)).getRefreshableView();
        // The adapter may still be null before the first answer, so the null check comes before
        // the count.
        Wait.until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        assertEquals("画画次元", ((TextView) screen.findViewById(R.id.tv_topic_name)).getText().toString());
        // The labels read from the server's answer: two follow links give 2, and two posts give 2.
        assertEquals("入驻:2", ((TextView) screen.findViewById(R.id.tv_follower_count)).getText().toString());
        assertEquals("帖子:2", ((TextView) screen.findViewById(R.id.tv_post_count)).getText().toString());
    }

    @Test
    public void pullingARemovedTopicEndsTheRefresh() {
        Wait.deviceId();
        Store st = api.server().store;
        long me = st.createUser("86", "13800000035", "pw", "路人").get("id").getAsLong();
        AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);

        CiyuanTopicDetailActivity screen = Robolectric.buildActivity(CiyuanTopicDetailActivity.class,
                new Intent().putExtra("tid", 404L)).setup().get();
        // Waits for the latest dialog to close before pulling, so the pull starts after the failed
        // first load.
        Wait.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        final PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.topic_listview);
        pull.setRefreshing();
        // The pull on the missing topic must end rather than keep spinning.
        Wait.until(() -> !pull.isRefreshing());
    }

    @Test
    public void hotPostsShowOneListAfterTheScreenTurns() {
        Wait.deviceId();
        Store st = api.server().store;
        long fan = st.createUser("86", "13800000033", "pw", "粉丝").get("id").getAsLong();
        JsonObject t = new JsonObject();
        t.addProperty("title", "画画次元");
        t.addProperty("manager_id", fan);
        t.add("core_members", new JsonArray());
        long tid = st.insert("topic", t).get("id").getAsLong();
        AppSettings.saveUserSigninInfo(st.issueToken(fan), fan, Store.TOKEN_LIFETIME);

        Intent intent = new Intent().putExtra("tid", tid);
        org.robolectric.android.controller.ActivityController<com.melrerex.news.NewsListActivity> controller =
                Robolectric.buildActivity(com.melrerex.news.NewsListActivity.class, intent).setup();
        // Recreating runs the screen through destroy and a new create, as a turn does; the
        // assertion then requires exactly one child in the content container.
        controller.recreate();
        Wait.idleFor(100);
        assertEquals(1, ((android.view.ViewGroup) controller.get().findViewById(R.id.content)).getChildCount());
    }

    @Test
    public void privateTopicsPostsStayClosedToOutsiders() {
        Wait.deviceId();
        Store st = api.server().store;
        long manager = st.createUser("86", "13800000033", "pw", "领主").get("id").getAsLong();
        long outsider = st.createUser("86", "13800000034", "pw", "路人").get("id").getAsLong();
        JsonObject t = new JsonObject();
        t.addProperty("title", "私密次元");
        // Both flags are set: the topic is private and asks for an application to follow.
        t.addProperty("is_private", true);
        t.addProperty("apply_to_follow", true);
        t.addProperty("manager_id", manager);
        t.add("core_members", new JsonArray());
        long tid = st.insert("topic", t).get("id").getAsLong();
        // Only the manager follows, so the signed-in outsider is outside the topic.
        st.link("topic_follow", manager, tid);
        JsonObject p = new JsonObject();
        p.addProperty("user_id", manager);
        p.addProperty("topic_id", tid);
        p.addProperty("content", "内部帖");
        p.addProperty("type", 0);
        p.add("pic_urls", new JsonArray());
        st.insert("post", p);
        AppSettings.saveUserSigninInfo(st.issueToken(outsider), outsider, Store.TOKEN_LIFETIME);
        com.melrerex.base.bean.LZUser me = new com.melrerex.base.bean.LZUser(); // signing in keeps the user too
        me.setId(outsider);
        com.melrerex.base.data.LoginUserDataSource.getInstance().saveCacheToDisk(me);

        final CiyuanTopicDetailActivity screen = Robolectric.buildActivity(CiyuanTopicDetailActivity.class,
                new Intent().putExtra("tid", tid)).setup().get();
        // the head shows, and its follow button asks to join
        Wait.until(() -> screen.findViewById(R.id.tv_topic_name) != null);
        assertEquals("私密次元", ((TextView) screen.findViewById(R.id.tv_topic_name)).getText().toString());
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.topic_listview)).getRefreshableView();
        // The loop bound rechecks the adapter for null on each pass; no row's description view may
        // show the internal post's text.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View text = row.findViewById(R.id.tv_desc);
            assertTrue(text == null || !"内部帖".equals(((TextView) text).getText().toString()));
        }
        // Tapping follow must start the apply screen rather than follow directly.
        screen.findViewById(R.id.iv_follow).performClick();
        Wait.idleFor(200);
        assertEquals(com.melrerex.base.activity.ApplyToFollowTopicActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
