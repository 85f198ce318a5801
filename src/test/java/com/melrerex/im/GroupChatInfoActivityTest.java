/*
 * Drives three group-chat screens under Robolectric against the server that ApiServerRule
 * provides. Each test seeds users, a topic and memberships straight into the server's Store, saves
 * a sign-in through AppSettings after Wait.deviceId(), and only then builds the activity. Two of
 * the tests also reset DatabaseControl so that local chats start empty. The screens are read and
 * pressed by walking their view trees: texts gathers shown text, find and row locate a view by its
 * exact text, and click presses a view by its label. Each test then checks the outcome twice, once
 * in the screen's state or the activity it started and once in the Store's tables.
 */
package com.melrerex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.activity.UserInfoListActivity;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.topic.CreateGroupChatActivity;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A group post's card joins its group and opens its chat; a new group opens its chat; a member opens the
 * group chat's settings, sees it as the server has it, and leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatInfoActivityTest {

    /**
     * A fresh server for each test; every test seeds it through api.server().store, and post()
     * sends its requests to the same server's baseUrl.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void memberSeesTheGroupAndLeavesIt() {
        Store st = api.server().store;
        // Both users share the 86 country code but have different phone numbers. Alice manages the
        // topic and creates the group. Bob is only a member, and he is the one signed in.
        long alice = st.createUser("86", "13800000001", "pw", "alice").get("id").getAsLong();
        long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        JsonObject topic = new JsonObject();
        topic.addProperty("title", "Painters");
        topic.addProperty("manager_id", alice);
        long tid = st.insert("topic", topic).get("id").getAsLong();
        JsonObject group = new JsonObject();
        group.addProperty("name", "Drawing club");
        group.addProperty("description", "sketches every week");
        group.addProperty("topic_id", tid);
        group.addProperty("creator_id", alice);
        long gid = st.insert("im_group", group).get("id").getAsLong();
        st.link("group_member", alice, gid);
        st.link("group_member", bob, gid);
        Wait.deviceId();
        // The token lifetime 30L * 24 * 3600 comes to 2,592,000, thirty days counted in seconds.
        AppSettings.saveUserSigninInfo(st.issueToken(bob), bob, 30L * 24 * 3600);

        // as ActivityLauncher.startToGroupChatInfoActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatInfoActivity.class).putExtra("groupId", gid);
        final GroupChatInfoActivity activity = Robolectric.buildActivity(GroupChatInfoActivity.class, intent).setup().get();
        // The group's name appears only once the screen's data has arrived, so the test waits on
        // it before reading the other texts. The text 2人 reflects the two member links made above.
        Wait.until(() -> texts(activity.getWindow().getDecorView()).contains("Drawing club"));
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("2人"));
        assertTrue(shown.toString(), shown.contains("sketches every week"));
        assertFalse("only the topic's manager may disband", activity.findViewById(R.id.tv_dismiss).isShown());

        // Leaving goes through a confirmation dialog. The latest dialog is taken to be that one,
        // and its button with the confirm label is pressed.
        activity.findViewById(R.id.tv_quit_group_chat).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.getWindow().getDecorView(), "确定");
        // Only bob's link may go: the test waits for the Store to drop it and for the activity to
        // finish, then checks that alice's link is still there.
        Wait.until(() -> !st.linked("group_member", bob, gid));
        Wait.until(activity::isFinishing);
        assertTrue(st.linked("group_member", alice, gid));
    }

    @Test
    public void theGroupPostsCardJoinsAndOpensTheGroupChat() throws Exception {
        Store st = api.server().store;
        long alice = st.createUser("86", "13800000001", "pw", "alice").get("id").getAsLong();
        long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        JsonObject topic = new JsonObject();
        topic.addProperty("title", "Painters");
        // Here bob manages the topic and makes the group through the chat-post request. The group
        // and bob's post that carries its card therefore come from the server's own handling, not
        // from direct inserts.
        topic.addProperty("manager_id", bob);
        long tid = st.insert("topic", topic).get("id").getAsLong();
        post("/post/create_chat", "access_token=" + st.issueToken(bob) + "&topic_id=" + tid
                + "&im_group_name=Drawing+club&content=come+and+draw");
        // Only one group exists in this test, so the first key of im_group is its id.
        final long gid = st.table("im_group").keySet().iterator().next();
        Wait.deviceId();
        AppSettings.saveUserSigninInfo(st.issueToken(alice), alice, 30L * 24 * 3600);
        DatabaseControl.reset(); // as the sign-in screen does: this user's chats only

        // bob's page lists his post with the card of its group
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoListActivity.class).putExtra("uid", bob);
        final UserInfoListActivity page = Robolectric.buildActivity(UserInfoListActivity.class, intent).setup().get();
        // The rows live in the ListView inside the pull-to-refresh wrapper. The wait covers both
        // the adapter being set and some row showing the group's name.
        final ListView list = ((PullToRefreshListView) page.findViewById(R.id.timeline_listview)).getRefreshableView();
        Wait.until(() -> list.getAdapter() != null && row(list, "Drawing club") != null);
        View card = row(list, "Drawing club");
        // The match is the name's TextView inside a freshly built row. Climbing its parents until
        // one is clickable reaches the card, and the walk relies on such an ancestor existing.
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        card.performClick();
        // A one-element array carries the result out of the lambda. Each poll consumes one started
        // activity and keeps it only if it targets IMActivity, so any activities started earlier
        // are skipped.
        final Intent[] started = new Intent[1];
        Wait.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && IMActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // Alice's membership shows that pressing the card joined her to the group. The chat intent
        // must carry the group id under gid and 30001 under type.
        assertTrue(st.linked("group_member", alice, gid));
        Intent chat = started[0];
        assertEquals(gid, chat.getLongExtra("gid", 0));
        assertEquals(30001, chat.getIntExtra("type", 0));
    }

    @Test
    public void aNewGroupOpensItsChat() {
        Store st = api.server().store;
        long alice = st.createUser("86", "13800000001", "pw", "alice").get("id").getAsLong();
        JsonObject rec = new JsonObject();
        rec.addProperty("title", "Painters");
        rec.addProperty("manager_id", alice);
        long tid = st.insert("topic", rec).get("id").getAsLong();
        // Alice both manages and follows the topic before she makes a group in it.
        st.link("topic_follow", alice, tid);
        Wait.deviceId();
        AppSettings.saveUserSigninInfo(st.issueToken(alice), alice, 30L * 24 * 3600);
        DatabaseControl.reset();

        // The topic reaches the create screen as an LZTopic extra that holds only its id and
        // title.
        LZTopic topic = new LZTopic();
        topic.setId(tid);
        topic.setTitle("Painters");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupChatActivity.class).putExtra("topic", topic);
        final CreateGroupChatActivity create = Robolectric.buildActivity(CreateGroupChatActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.et_group_chat_name)).setText("Drawing club");
        ((EditText) create.findViewById(R.id.et_des)).setText("sketches every week");
        // The right button submits the typed name and description, and the screen finishing is the
        // signal that the group was made.
        create.onRightButtonClick();
        Wait.until(create::isFinishing);
        long gid = st.table("im_group").keySet().iterator().next();
        // The chat it started is read back from the creating activity's shadow, and a real
        // IMActivity is then built from that same intent.
        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(gid, chat.getLongExtra("gid", 0));

        // the new group's chat opens with its name (it is opened with no user)
        final IMActivity im = Robolectric.buildActivity(IMActivity.class, chat).setup().get();
        Wait.until(() -> texts(im.getWindow().getDecorView()).contains("Drawing club"));
    }

    /**
     * Sends form as a UTF-8, urlencoded POST to the base URL plus path and returns the whole
     * response body. The \A delimiter matches only the start of input, so a single next() reads
     * everything.
     */
    private String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(api.server().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The view showing that text in the list's rows, as its adapter makes them. */
    private static View row(ListView list, String text) {
        // getView is called with no convertView, so each row is built anew by the adapter rather
        // than taken from the screen. The first row holding the text wins, and null means that no
        // row does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = find(list.getAdapter().getView(i, null, list), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // Depth-first search for a TextView whose text equals text exactly. Only the view's own
        // visibility is checked, not that of its parents.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString())) {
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

    private static boolean click(View view, String text) {
        // Presses TextViews whose text equals text, in depth-first order and with no visibility
        // check. A match whose performClick returns false, because it has no listener, does not
        // stop the search, so later matches are tried. The method returns false only if no press
        // was handled.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // Collects the text of every shown TextView, EditText included, in depth-first order.
        // isShown also requires every ancestor to be visible and attached.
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
