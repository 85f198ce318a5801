/*
 * Exercises the chat screen IMActivity and two of its row views under Robolectric. Most tests sign
 * alice in with signIn and open a chat with bob through openChatWithBob. Several tests play bob's
 * side with a separate socket.io client, connected to the address that the server's /login/node
 * answer gives. Messages are checked both in the server Store's im_message table and on screen
 * through texts. Connection loss is produced through IMManager, either with disconnect or by
 * closing its socket field via reflection. The fail mark's resend choice is found by searching
 * every window's root view through windows(). Two tests build bare row views and call setMessage
 * twice, checking that a reused row drops what the earlier message set.
 */
package com.melrerex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.manager.IMManager;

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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat. Alice types and sends; the chat server stand-in stores the message and hands
 * it to Bob's connection; Bob's answer shows on Alice's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IMActivityTest {

    /**
     * A fresh server for each test. Its Store is seeded and inspected directly, and its baseUrl
     * answers get().
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void textGoesToTheOtherEndAndTheAnswerShows() throws Exception {
        final Store st = api.server().store;
        final long alice = st.createUser("86", "13800000001", "pw", "alice").get("id").getAsLong();
        final long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        // Bob's token is issued before alice signs in, and it serves only to ask the server for
        // bob's chat address.
        String bobToken = st.issueToken(bob);
        Wait.deviceId();
        AppSettings.saveUserSigninInfo(st.issueToken(alice), alice, 30L * 24 * 3600);
        LZUser self = new LZUser(); // signing in also keeps the signed-in user (UserManager.saveLoginUserInfo)
        self.setId(alice);
        self.setNickName("alice");
        com.melrerex.base.data.LoginUserDataSource.getInstance().saveCacheToDisk(self);
        IMManager.getInstance().reset(); // what signing in does

        // Bob's end: the same socket.io client the app uses, on the address the chat login gives
        String node = get(api.server().baseUrl() + "/login/node?access_token=" + bobToken);
        IO.Options options = new IO.Options();
        // forceNew keeps bob's connection apart from any connection the client library already
        // holds for the same address. Only the websocket transport is allowed.
        options.forceNew = true;
        options.transports = new String[] {"websocket"};
        final List<String> bobGot = new ArrayList<String>();
        final Socket bobSocket = IO.socket(JsonParser.parseString(node).getAsJsonObject().get("uri").getAsString()
                .replaceFirst("ws", "http"), options);
        // Each receive event's first argument is kept in its string form, so later checks look for
        // text inside it.
        bobSocket.on("receive", args -> bobGot.add(String.valueOf(args[0])));
        bobSocket.connect();

        final IMActivity activity = openChatWithBob(bob);
        // Sending must wait for both ends, or the message could go out before the app or bob is
        // connected.
        Wait.until(() -> IMManager.getInstance().getIMIsConnect() && bobSocket.connected());

        ((EditText) activity.findViewById(R.id.et_comment)).setText("hello bob");
        activity.findViewById(R.id.iv_send).performClick();
        // The step is done only when the server has stored exactly one message and bob's socket
        // has received something.
        Wait.until(() -> st.table("im_message").size() == 1 && !bobGot.isEmpty());
        JsonObject stored = st.table("im_message").values().iterator().next();
        assertEquals(alice, stored.get("from").getAsLong());
        assertEquals(bob, stored.get("to").getAsLong());
        assertEquals("hello bob", stored.get("contentBody").getAsString());
        assertTrue(bobGot.get(0).contains("hello bob"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("hello bob"));

        // the connection drops and comes back (the main screen makes sure of it as it resumes)
        ((Socket) org.robolectric.util.ReflectionHelpers.getField(IMManager.getInstance(), "socket")).disconnect();
        Wait.until(() -> !IMManager.getInstance().getIMIsConnect());
        IMManager.getInstance().makeSureConnect();
        Wait.until(() -> IMManager.getInstance().getIMIsConnect());

        // Bob's answer goes out on the send event as a one-element JSON array of messages, with
        // content type 0 and addressed to alice.
        JSONArray answer = new JSONArray();
        JSONObject m = new JSONObject();
        m.put("contentBody", "hi alice");
        m.put("contentType", 0);
        m.put("time", System.currentTimeMillis());
        m.put("to", alice);
        answer.put(m);
        bobSocket.emit("send", answer);
        Wait.until(() -> texts(activity.getWindow().getDecorView()).contains("hi alice"));
        bobSocket.disconnect();
        // Idling 300 ms after the answer shows gives any second delivery time to arrive. The loop
        // then counts the answer among the messages stored locally in the first conversation with
        // bob.
        Wait.idleFor(300);
        int kept = 0;
        for (com.melrerex.model.LZMessage got : DatabaseControl.getConversationByUserId(bob).get(0).getMessages()) {
            kept += "hi alice".equals(got.getContentBody()) ? 1 : 0;
        }
        assertEquals(1, kept); // the answer is kept once
    }

    @Test
    public void aMessageSentWithoutConnectionFailsAndItsMarkResendsIt() throws Exception {
        final Store st = api.server().store;
        final long alice = signIn(st, "alice");
        final long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        // Starting disconnected makes the first send fail locally: the fail mark shows and the
        // server stores nothing.
        IMManager.getInstance().disconnect(); // no chat connection yet

        final IMActivity activity = openChatWithBob(bob);
        ((EditText) activity.findViewById(R.id.et_comment)).setText("are you there");
        activity.findViewById(R.id.iv_send).performClick();
        Wait.until(() -> activity.findViewById(R.id.iv_send_fail) != null && activity.findViewById(R.id.iv_send_fail).isShown());
        assertTrue(st.table("im_message").isEmpty());

        // the mark offers to send it again; by then the chat is connected
        activity.findViewById(R.id.iv_send_fail).performClick();
        // Pressing the mark opens the resend choice. The connection is awaited before that choice
        // is used.
        Wait.until(() -> IMManager.getInstance().getIMIsConnect());
        TextView resend = null;
        // The choice sits outside the activity's own window, so every root view is searched, and
        // the last root holding send_again is kept.
        for (View root : windows()) {
            if (root.findViewById(R.id.send_again) != null) {
                resend = (TextView) root.findViewById(R.id.send_again);
            }
        }
        assertEquals("重新发送", resend.getText().toString());
        resend.performClick();
        // Success means one stored message and the fail mark hidden again.
        Wait.until(() -> st.table("im_message").size() == 1 && !activity.findViewById(R.id.iv_send_fail).isShown());
        JsonObject stored = st.table("im_message").values().iterator().next();
        assertEquals(alice, stored.get("from").getAsLong());
        assertEquals("are you there", stored.get("contentBody").getAsString());
    }

    @Test
    public void aSharedPostCardShowsAsACardAndOpensThePost() throws Exception {
        final Store st = api.server().store;
        final long alice = signIn(st, "alice");
        final long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        // Only the app's chat client is reset. Bob's socket is set up as in the first test, but
        // without a receive handler, since only alice's screen is checked.
        IMManager.getInstance().reset();
        String node = get(api.server().baseUrl() + "/login/node?access_token=" + st.issueToken(bob));
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.transports = new String[] {"websocket"};
        final Socket bobSocket = IO.socket(JsonParser.parseString(node).getAsJsonObject().get("uri").getAsString()
                .replaceFirst("ws", "http"), options);
        bobSocket.connect();

        final IMActivity activity = openChatWithBob(bob);
        Wait.until(() -> IMManager.getInstance().getIMIsConnect() && bobSocket.connected());

        // the card LZShareInCiyuanDialogHelper sends for a post
        JSONObject card = new JSONObject();
        // A post card is a JSON object whose string form becomes the body of a type 4 message. Its
        // link names the post with pid=7.
        card.put("resource_title", "weekend expo");
        card.put("resource_content", "weekend expo");
        card.put("resource_subtitle", "bob");
        card.put("resource_type", "0");
        card.put("resource_link", "erciyuan://?action=view_status&pid=7");
        JSONArray send = new JSONArray();
        JSONObject m = new JSONObject();
        m.put("contentBody", card.toString());
        m.put("contentType", 4);
        // Here time is sent in seconds, dividing the millisecond clock by 1000.
        m.put("time", System.currentTimeMillis() / 1000);
        m.put("to", alice);
        send.put(m);
        bobSocket.emit("send", send);
        // The card's title showing on screen marks its arrival. Bob then disconnects, since he
        // sends nothing more.
        Wait.until(() -> texts(activity.getWindow().getDecorView()).contains("weekend expo"));
        bobSocket.disconnect();
        View shown = activity.findViewById(R.id.resourceItemView);
        // The card must be laid out with some height, not merely be visible.
        assertTrue(shown.isShown() && shown.getHeight() > 0);
        shown.performClick();
        // Pressing the card must start NewsDetailActivity with the link's pid as a long extra, so
        // pid=7 gives 7L.
        Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.melrerex.news.NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7L, opened.getLongExtra("pid", 0));
    }

    @Test
    public void aRowReusedForACardWithoutALinkOpensNothing() throws Exception {
        // A bare Activity is enough as the row's context, and its shadow records whether a press
        // started anything.
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ResourceImItemView row = new ResourceImItemView(screen, null);
        com.melrerex.model.LZMessage shared = new com.melrerex.model.LZMessage();
        shared.setContentType(4);
        shared.setContentBody(new JSONObject().put("resource_title", "weekend expo")
                .put("resource_link", "erciyuan://?action=view_status&pid=7").toString());
        row.setMessage(shared);
        com.melrerex.model.LZMessage note = new com.melrerex.model.LZMessage();
        note.setContentType(4);
        note.setContentBody(new JSONObject().put("resource_title", "a note").toString());
        row.setMessage(note); // the list hands the row to a card that has no link

        // The second card has no resource_link, so the press must not fall back to the first
        // card's link.
        row.performClick();
        assertEquals(null, org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aRowReusedForAPictureWithoutItsSizeDoesNotOpenTheEarlierPicture() throws Exception {
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        IMLeftItemView row = new IMLeftItemView(screen);
        LZUser bob = new LZUser();
        bob.setId(2);
        com.melrerex.model.LZMessage first = new com.melrerex.model.LZMessage();
        first.setContentType(1);
        first.setContentBody("http://pic.example/a.jpg,400,300");
        // The first body carries a path followed by two comma-separated numbers, while the second
        // body is a bare path.
        row.setMessage(first, bob, false);
        com.melrerex.model.LZMessage next = new com.melrerex.model.LZMessage();
        next.setContentType(1);
        next.setContentBody("http://pic.example/b.jpg");
        row.setMessage(next, bob, false); // the list hands the row to a picture sent without its size

        // Pressing the image must not reopen the first picture once the row holds one that has no
        // size.
        row.findViewById(R.id.iv_content).performClick();
        assertEquals(null, org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aPictureWithoutItsWidthKeepsItsRowOnScreen() throws Exception {
        final Store st = api.server().store;
        final long alice = signIn(st, "alice");
        final long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        IMManager.getInstance().reset();
        String node = get(api.server().baseUrl() + "/login/node?access_token=" + st.issueToken(bob));
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.transports = new String[] {"websocket"};
        final Socket bobSocket = IO.socket(JsonParser.parseString(node).getAsJsonObject().get("uri").getAsString()
                .replaceFirst("ws", "http"), options);
        bobSocket.connect();

        final IMActivity activity = openChatWithBob(bob);
        Wait.until(() -> IMManager.getInstance().getIMIsConnect() && bobSocket.connected());

        // a picture whose size its sender could not read: "path,0,100"
        JSONArray send = new JSONArray();
        JSONObject m = new JSONObject();
        m.put("contentBody", "http://pic.example/a.jpg,0,100");
        m.put("contentType", 1);
        m.put("time", System.currentTimeMillis() / 1000);
        m.put("to", alice);
        send.put(m);
        bobSocket.emit("send", send);
        // The wait ends once the picture view exists and is shown. Its height is then compared
        // with the whole window, so a zero width must leave the row shorter than the screen.
        Wait.until(() -> activity.findViewById(R.id.iv_content) != null && activity.findViewById(R.id.iv_content).isShown());
        bobSocket.disconnect();
        View picture = activity.findViewById(R.id.iv_content);
        assertTrue(picture.getHeight() < activity.getWindow().getDecorView().getHeight());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decoding reads the file
    public void aPictureThatCannotBeReadIsMarkedFailed() throws Exception {
        final Store st = api.server().store;
        signIn(st, "alice");
        final long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        IMManager.getInstance().reset();
        final IMActivity activity = openChatWithBob(bob);

        // The file sits in the app's cache directory and holds plain text bytes, so it cannot be
        // decoded as an image.
        java.io.File broken = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(broken)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        // Picking it must end with the fail mark shown and nothing stored on the server.
        pickPicture(activity, broken);
        Wait.until(() -> activity.findViewById(R.id.iv_send_fail) != null && activity.findViewById(R.id.iv_send_fail).isShown());
        assertTrue(st.table("im_message").isEmpty());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decoding reads the file
    public void aPictureSentWithoutConnectionGoesOutFromItsResendMark() throws Exception {
        final Store st = api.server().store;
        final long alice = signIn(st, "alice");
        final long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        // The chat is disconnected before the activity opens, so the picture's first send fails.
        IMManager.getInstance().disconnect(); // no chat connection yet
        final IMActivity activity = openChatWithBob(bob);

        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.jpg");
        // An 80 by 60 solid blue bitmap, saved as JPEG at quality 90, gives a real file to decode.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        pickPicture(activity, picture);
        Wait.until(() -> activity.findViewById(R.id.iv_send_fail) != null && activity.findViewById(R.id.iv_send_fail).isShown());

        // its mark offers to send it again; by then the chat is connected
        activity.findViewById(R.id.iv_send_fail).performClick();
        Wait.until(() -> IMManager.getInstance().getIMIsConnect());
        // Unlike the text resend, this presses the send_again view in every window that has one.
        for (View root : windows()) {
            if (root.findViewById(R.id.send_again) != null) {
                root.findViewById(R.id.send_again).performClick();
            }
        }
        Wait.until(() -> st.table("im_message").size() == 1 && !activity.findViewById(R.id.iv_send_fail).isShown());
        JsonObject stored = st.table("im_message").values().iterator().next();
        assertEquals(alice, stored.get("from").getAsLong());
        assertEquals(1, stored.get("contentType").getAsInt());
        // The stored body is a URL followed by 133,100. That keeps the 80 by 60 picture's
        // proportions at a height of 100, since 80 × 100 / 60 ≈ 133.
        assertTrue(stored.get("contentBody").getAsString().matches("http://.+,133,100"));
    }

    /** A group as the stand-in makes it with its post (/post/create_chat), bob its creator and alice a member. */
    private static long group(Store st, long creator, long member) {
        // Makes a group with topic_id 0 and links both creator and member to it. Returns the
        // inserted id.
        JsonObject g = new JsonObject();
        g.addProperty("name", "weekend sketching");
        g.addProperty("description", "let's draw");
        g.addProperty("topic_id", 0);
        g.addProperty("creator_id", creator);
        long gid = st.insert("im_group", g).get("id").getAsLong();
        st.link("group_member", creator, gid);
        st.link("group_member", member, gid);
        return gid;
    }

    @Test
    public void aGroupChatOpensWithItsNameAndSendsToTheGroup() throws Exception {
        final Store st = api.server().store;
        final long alice = signIn(st, "alice");
        final long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        final long carol = st.createUser("86", "13800000003", "pw", "carol").get("id").getAsLong();
        final long gid = group(st, bob, alice);
        // Carol joins as a third member, so a message from alice has two recipients besides her.
        st.link("group_member", carol, gid);
        IMManager.getInstance().reset();

        // as a new group opens after it is made (CreateGroupChatCallback): no user, only the group
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class)
                .putExtra("gid", gid).putExtra("type", 30001);
        // Opened with gid and type alone, the screen has no user or name in its intent, so the
        // name it shows must come from the group's data. The wait also covers the chat connection.
        final IMActivity activity = Robolectric.buildActivity(IMActivity.class, intent).setup().get();
        Wait.until(() -> texts(activity.getWindow().getDecorView()).contains("weekend sketching")
                && IMManager.getInstance().getIMIsConnect());
        ((EditText) activity.findViewById(R.id.et_comment)).setText("hello group");
        activity.findViewById(R.id.iv_send).performClick();
        // Two stored rows are expected. Each must come from alice, carry the group id and be
        // addressed to bob or carol.
        Wait.until(() -> st.table("im_message").size() == 2);
        for (JsonObject m : st.table("im_message").values()) {
            assertEquals(alice, m.get("from").getAsLong());
            assertEquals(gid, m.get("group").getAsLong());
            assertTrue(m.get("to").getAsLong() == bob || m.get("to").getAsLong() == carol);
        }
        // Removes the local conversations of this group once the checks have passed.
        DatabaseControl.deleteConversationsByGroupId(gid);
    }

    /** The chat with bob, opened with the user it is with, as a profile's chat button opens it. */
    private static IMActivity openChatWithBob(long bob) {
        // The chat partner goes in as a user extra carrying only an id and a nickname.
        LZUser other = new LZUser();
        other.setId(bob);
        other.setNickName("bob");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class).putExtra("user", other);
        return Robolectric.buildActivity(IMActivity.class, intent).setup().get();
    }

    /** The album hands the chat the picture in file, as the photo button's pick returns it. */
    private static void pickPicture(IMActivity activity, java.io.File file) {
        activity.findViewById(R.id.ll_select_photo).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add("file://" + file.getPath());
        org.robolectric.Shadows.shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("alreadySelectPicturePaths", paths));
    }

    private static long signIn(Store st, String nickname) {
        // Every signIn uses the phone number 13800000001, so the other users in a test take other
        // numbers. Local chats are reset before the sign-in is saved, and the user is then cached
        // as the signed-in one.
        long uid = st.createUser("86", "13800000001", "pw", nickname).get("id").getAsLong();
        DatabaseControl.reset(); // as the sign-in screen does: this user's chats only
        Wait.deviceId();
        AppSettings.saveUserSigninInfo(st.issueToken(uid), uid, 30L * 24 * 3600);
        LZUser self = new LZUser();
        self.setId(uid);
        self.setNickName(nickname);
        com.melrerex.base.data.LoginUserDataSource.getInstance().saveCacheToDisk(self);
        return uid;
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        // Reaches Android's WindowManagerGlobal singleton by reflection and copies its mViews list
        // of window root views, so dialogs and popups are included. Because the result is a copy,
        // it stays stable while windows open or close.
        Object global = org.robolectric.util.ReflectionHelpers.callStaticMethod(
                org.robolectric.util.ReflectionHelpers.loadClass(IMActivityTest.class.getClassLoader(),
                        "android.view.WindowManagerGlobal"), "getInstance");
        return new ArrayList<View>((List<View>) org.robolectric.util.ReflectionHelpers.getField(global, "mViews"));
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Reads the whole response body as UTF-8 in 4 KB chunks. read returns -1 at the end of the
        // stream, which ends the loop.
        try (InputStream in = c.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // Collects the text of every shown TextView, EditText included, depth-first. isShown also
        // requires every ancestor to be visible and attached.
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
