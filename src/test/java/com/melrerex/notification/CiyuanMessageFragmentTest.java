package com.melrerex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrerex.manager.IMManager;
import com.melrerex.base.activity.ApplyToFollowTopicActivity;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.model.LZTopic;
import com.melrerex.news.NewsDetailActivity;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import apistub.ApiServerRule;
import apistub.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages tab lists the notifications with the unread like count, all from the server, a
 * comment row opens its post, a refused request opens the private topic's card, and chat messages show in the
 * chat list and dot its tab as they come (a group's row shows the group and opens its chat). The B messages
 * tab can be left right after a reconnect tap.
 */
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
        // bob's like is unread on the server: the message tab's dot is on
        Wait.until(() -> activity.findViewById(R.id.iv_message_dot).getVisibility() == View.VISIBLE);

        // the comment row opens its post
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (visibleTexts(v).contains("nice picture")) {
                row = v;
            }
        }
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(pid, opened.getLongExtra("pid", -1));

        // the post goes to the comment and offers its actions, each with its label
        Robolectric.buildActivity(NewsDetailActivity.class, opened).setup();
        Wait.until(() -> {
            Wait.idleFor(50); // the list lays its rows out frame by frame
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        List<String> actions = visibleTexts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView());
        assertTrue(actions.toString(), actions.containsAll(java.util.Arrays.asList("删除", "回复", "取消")));
    }

    @Test
    public void aRefusedRequestOpensThePrivateTopicsCardWhoseJoinAsksAgain() {
        Store st = api.server().store;
        long alice = st.createUser("86", "13800000001", "pw", "alice").get("id").getAsLong();
        long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        JsonObject topic = new JsonObject();
        topic.addProperty("title", "secret garden");
        topic.addProperty("is_private", true);
        topic.addProperty("manager_id", bob);
        long tid = st.insert("topic", topic).get("id").getAsLong();
        JsonObject request = new JsonObject();
        request.addProperty("topic", tid);
        request.addProperty("user", alice);
        request.addProperty("state", "rejected");
        st.insert("topic_application", request);
        Wait.deviceId();
        AppSettings.saveUserSigninInfo(st.issueToken(alice), alice, 30L * 24 * 3600);
        LZUser me = new LZUser(); // signing in also keeps the signed-in user
        me.setId(alice);
        LoginUserDataSource.getInstance().saveCacheToDisk(me);

        Intent intent = new Intent().putExtra("toMessageFragmentForPushType", "topic");
        final LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.mygroup_listview)).getRefreshableView();
        Wait.until(() -> rowTexts(list).contains("你的申请被拒绝。"));
        android.widget.PopupWindow shown = null;
        for (int round = 0; round < 2; round++) { // the first card is closed by a tap beside it
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View v = list.getAdapter().getView(i, null, list);
                if (visibleTexts(v).contains("你的申请被拒绝。")) {
                    v.performClick();
                }
            }
            final android.widget.PopupWindow last = shown;
            Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != last);
            shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (round == 0) {
                shown.getContentView().findViewById(R.id.popup_content).performClick();
                final android.widget.PopupWindow closing = shown;
                Wait.until(() -> !closing.isShowing());
            }
        }

        // not a member of the private topic: its card opens, and a tap on 加入 opens the request screen
        View card = shown.getContentView();
        assertTrue(visibleTexts(card).contains("secret garden"));
        View join = find(card, "加入");
        while (!join.isClickable()) {
            join = (View) join.getParent();
        }
        join.performClick();
        final Intent[] opened = new Intent[1];
        Wait.until(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ApplyToFollowTopicActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(tid, ((LZTopic) opened[0].getSerializableExtra("topic")).getId());
    }

    @Test
    public void aChatMessageShowsInTheChatListAtOnceAndDotsTheChatTab() throws Exception {
        Store st = api.server().store;
        long alice = st.createUser("86", "13800000001", "pw", "alice").get("id").getAsLong();
        long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        Wait.deviceId();
        AppSettings.saveUserSigninInfo(st.issueToken(alice), alice, 30L * 24 * 3600);
        com.melrerex.db.DatabaseControl.reset(); // as the sign-in screen does: this user's chats only
        IMManager.getInstance().reset();
        final Socket bobSocket = socket(st.issueToken(bob));
        Intent intent = new Intent().putExtra("toMessageFragmentForPushType", "chat");
        final LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class, intent).setup().get();
        Wait.until(() -> IMManager.getInstance().getIMIsConnect() && bobSocket.connected());

        // on the 消息 sub-tab a message dots the 聊天 sub-tab and the message tab
        bobSocket.emit("send", message("hi alice", alice));
        final View chatTab = tab(activity, "聊天");
        Wait.until(() -> dotOf(chatTab).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_message_dot).getVisibility());

        // on the 聊天 sub-tab the next message shows in the list without switching
        chatTab.performClick();
        Wait.until(() -> activity.findViewById(R.id.chat_listview) != null);
        final ListView chats = ((PullToRefreshListView) activity.findViewById(R.id.chat_listview)).getRefreshableView();
        Wait.until(() -> rowTexts(chats).contains("hi alice"));
        bobSocket.emit("send", message("are you there", alice));
        Wait.until(() -> rowTexts(chats).contains("are you there"));

        // a group's message; its row shows the group and opens the group chat
        long gid = st.insert("im_group", apistub.ApiServer.obj("name", "sketch club", "description", "",
                "icon", api.server().baseUrl() + "/upload/club.png", "topic_id", 0, "creator_id", bob)).get("id").getAsLong();
        st.link("group_member", bob, gid);
        st.link("group_member", alice, gid);
        JSONArray toGroup = message("hello all", 0);
        toGroup.getJSONObject(0).put("group", gid);
        bobSocket.emit("send", toGroup);
        Wait.until(() -> rowTexts(chats).contains("sketch club"));
        assertEquals(api.server().baseUrl() + "/upload/club.png", // the row shows the group's picture
                com.melrerex.db.DatabaseControl.getConversationsByGroupId(gid).get(0).getConversationAvatar());
        bobSocket.disconnect();
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            View row = chats.getAdapter().getView(i, null, chats);
            if (visibleTexts(row).contains("sketch club")) {
                row.performClick();
            }
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.melrerex.im.IMActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(gid, opened.getLongExtra("gid", 0));
        assertEquals(30001, opened.getIntExtra("type", 0));
    }

    private static JSONArray message(String text, long to) throws Exception {
        JSONObject m = new JSONObject();
        m.put("contentBody", text);
        m.put("contentType", 0);
        m.put("time", System.currentTimeMillis() / 1000);
        m.put("to", to);
        return new JSONArray().put(m);
    }

    /** The other end of the chat: a socket.io client on the address the chat login gives. */
    private Socket socket(String token) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                api.server().baseUrl() + "/login/node?access_token=" + token).openConnection();
        String node = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.transports = new String[] {"websocket"};
        Socket s = IO.socket(JsonParser.parseString(node).getAsJsonObject().get("uri").getAsString()
                .replaceFirst("ws", "http"), options);
        s.connect();
        return s;
    }

    /** The switcher's tab with that title (the view that takes its taps). */
    private static View tab(LycheeActivity activity, String title) {
        View v = find(activity.getWindow().getDecorView(), title);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The red dot the switcher puts beside a tab, in the tab's container. */
    private static View dotOf(View tab) {
        return ((ViewGroup) tab.getParent()).getChildAt(1);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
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

    @Test
    public void reconnectTappedThenMessagesLeftWithinThreeSeconds() {
        // the B messages tab: its list's title bar offers reconnect while the chat socket is down
        IMManager.getInstance().disconnect();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.melrerex.erciyuan.IM.fragment.MessageFragment()).commitNow();
        Wait.until(() -> screen.get().findViewById(R.id.iv_reconnect).getVisibility() == View.VISIBLE);
        screen.get().findViewById(R.id.iv_reconnect).performClick();
        screen.pause().stop().destroy();
        Wait.idleFor(3000); // the delayed network check comes after the list has left its screen
    }
}
