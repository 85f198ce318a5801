/*
 * Drives the post-writing screen and the topic picker against a stub API server, whose store is
 * seeded while holding its lock before any activity is built. The first test sends with no topic
 * and expects the refusal toast. It then opens the picker from the topic row, clicks the joined
 * topic, hands the picker's result intent back to the sending screen, sends again and reads the
 * newest stored post. The second test runs the picker alone: it searches a key that matches no
 * topic until the empty panel shows, then cancels and expects the list back with the panel gone.
 * Both tests find rows through rowOf.
 */
package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServerRule;
import apistub.Store;

/**
 * A post begun without a topic (as the post list's write button opens the screen): sending
 * is refused until a topic is picked; the topic screen lists the topics the user joined, and the post
 * goes under the one picked.
 */
@RunWith(RobolectricTestRunner.class)
public class SendNewsSelectTopicTest {

    /**
     * JUnit builds a new test object for each method, so each test gets its own rule instance and
     * reads the store of that rule's server.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void topicPickedOnTheTopicScreenTakesThePost() {
        Store st = api.server().store;
        Wait.deviceId();
        long me;
        long tid;
        // Seeding holds the store's lock, the same lock the final check takes before it reads the
        // posts.
        synchronized (st) {
            me = st.createUser("86", "13800000271", "pw", "发帖人").get("id").getAsLong();
            long owner = st.createUser("86", "13800000272", "pw", "领主").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "漫展同好");
            topic.addProperty("manager_id", owner);
            topic.add("core_members", new JsonArray());
            tid = st.insert("topic", topic).get("id").getAsLong();
            // Without this follow link the user has not joined the topic, so the picker would not
            // list it and the wait for its row would not end.
            st.link("topic_follow", me, tid);
            // Saves the token issued by the store as the app's sign-in, so requests run as me; the
            // final user_id check depends on this.
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        // The intent carries no topic extra. setup() takes the screen through create, start and
        // resume before any clicks.
        SendNewsActivity send = Robolectric.buildActivity(SendNewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SendNewsActivity.class)).setup().get();
        ((EditText) send.findViewById(R.id.et_content)).setText("周六一起去漫展");
        // Clicks the view tagged 2 in the title bar, which acts as send here; with no topic
        // chosen, the latest toast must be no_topic_tip.
        send.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        assertEquals(send.getString(R.string.no_topic_tip), ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.ll_topic).performClick();
        // The shadow records the start-for-result request instead of launching it, so the test
        // builds the picker itself from that same intent.
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(SelectTopicActivity.class.getName(), pick.getComponent().getClassName());
        SelectTopicActivity picker = Robolectric.buildActivity(SelectTopicActivity.class, pick).setup().get();
        // The pull-to-refresh wrapper holds the real ListView. Its rows load from the stub server
        // after setup, hence the wait below.
        final ListView list = (ListView) ((PullToRefreshBase<?>) picker.findViewById(R.id.topic_listview)).getRefreshableView();
        Wait.until(() -> rowOf(list, "漫展同好") >= 0);
        int row = rowOf(list, "漫展同好");
        // performItemClick needs a row view, so one is made from the adapter with no recycled
        // view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        LZTopic picked = (LZTopic) shadowOf(picker).getResultIntent().getSerializableExtra("topic");
        assertEquals(tid, picked.getId());

        // Robolectric does not deliver the picker's result by itself; receiveResult matches the
        // original request intent and passes the result to the send screen.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("漫展同好", ((TextView) send.findViewById(R.id.tv_topic)).getText().toString());
        send.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        // The screen finishing is taken as the sign that the post was sent, and only after that is
        // the store read.
        Wait.until(send::isFinishing);
        synchronized (st) {
            // Index 0 of the newest-first list is the post just sent.
            JsonObject post = st.newestFirst("post").get(0);
            assertEquals("周六一起去漫展", post.get("content").getAsString());
            assertEquals(tid, post.get("topic_id").getAsLong());
            assertEquals(me, post.get("user_id").getAsLong());
        }
    }

    @Test
    public void cancellingAnEmptySearchHidesTheNoTopicPanel() {
        Store st = api.server().store;
        Wait.deviceId();
        synchronized (st) {
            long me = st.createUser("86", "13800000273", "pw", "发帖人").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "漫展同好");
            topic.addProperty("manager_id", me);
            topic.add("core_members", new JsonArray());
            st.link("topic_follow", me, st.insert("topic", topic).get("id").getAsLong());
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        SelectTopicActivity picker = Robolectric.buildActivity(SelectTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectTopicActivity.class)).setup().get();
        final ListView list = (ListView) ((PullToRefreshBase<?>) picker.findViewById(R.id.topic_listview)).getRefreshableView();
        Wait.until(() -> rowOf(list, "漫展同好") >= 0);
        final View noTopic = picker.findViewById(R.id.sl_no_topic);

        picker.findViewById(R.id.tv_layer).performClick();
        ((EditText) picker.findViewById(R.id.et_search_key)).setText("没有这个次元");
        // A short idle pass lets the typed key reach the search before the wait for the empty
        // panel starts.
        Wait.idleFor(100);
        Wait.until(() -> noTopic.getVisibility() == View.VISIBLE);

        picker.findViewById(R.id.btn_cancel).performClick();
        Wait.until(() -> rowOf(list, "漫展同好") >= 0);
        // The panel must be GONE, not merely INVISIBLE, once the full list is back.
        assertEquals(View.GONE, noTopic.getVisibility());
    }

    /** The list position whose item is the topic titled so, or -1. */
    private static int rowOf(ListView list, String title) {
        // Scans the adapter rather than the laid-out children, so rows below the visible area
        // still count; items that are not LZTopic are skipped. Example: item 0 is another object
        // and item 1 is a topic titled 漫展同好, so the result is 1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof LZTopic && title.equals(((LZTopic) item).getTitle())) {
                return i;
            }
        }
        // Reached for an empty adapter as well; the callers poll until the result is no longer -1.
        return -1;
    }
}
