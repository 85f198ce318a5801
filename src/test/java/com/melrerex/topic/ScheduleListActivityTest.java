/*
 * Robolectric test of a topic's schedule list, run against the stub API server. The @Before method
 * seeds one topic with two posts: an event post carrying a nested schedule that two users joined,
 * and a plain post without one. It also signs in the topic's manager. The test opens the list with
 * the topic as the "topic" extra, polls until schedule rows appear and reads the single row's
 * name, its place and joiner count, and its day.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiServerRule;
import apistub.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZTopic;
import com.melrerex.news.ScheduleListItemView;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A topic's event list (ActivityLauncher.startToScheduleListActivity(context, topic), extra
 * "topic") shows the topic's events only, each with its place and how many joined.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Id of the seeded topic, set in seed and read both by post and by the test's intent.
     */
    private long tid;

    @Before
    public void seed() {
        Store st = api.server().store;
        Wait.deviceId();
        AppSettings.clearAllPreference();
        synchronized (st) {
            long me = st.createUser("86", "13800000051", "pw", "我").get("id").getAsLong();
            long other = st.createUser("86", "13800000052", "pw", "他").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "漫展组");
            topic.addProperty("manager_id", me);
            topic.add("core_members", new JsonArray());
            tid = st.insert("topic", topic).get("id").getAsLong();
            // The day of month in this start time is what the row's day field must show.
            long party = post(st, me, "夏日祭", "2030-07-20 10:00:00");
            post(st, me, null, null);   // a plain post: not an event
            // Both users join the event post, so the row must report 2 joiners.
            st.link("join_schedule", me, party);
            st.link("join_schedule", other, party);
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
    }

    /**
     * Inserts a post in the seeded topic. When the event name is non-null, it nests a schedule
     * that takes its id from the store's schedule sequence and has a fixed end time and place, not
     * cancelled. Returns the post id.
     */
    private long post(Store st, long author, String event, String start) {
        JsonObject p = new JsonObject();
        p.addProperty("user_id", author);
        p.addProperty("topic_id", tid);
        p.addProperty("content", "内容");
        if (event != null) {
            JsonObject sc = new JsonObject();
            sc.addProperty("id", st.nextId("schedule"));
            sc.addProperty("name", event);
            sc.addProperty("start_time", start);
            sc.addProperty("end_time", "2030-07-20 18:00:00");
            sc.addProperty("poi", "会展中心");
            sc.addProperty("cancelled", false);
            p.add("schedule", sc);
        }
        return st.insert("post", p).get("id").getAsLong();
    }

    @Test
    public void topicEventsListedWithJoinerCount() {
        // Only the id is set on the topic passed to the screen, so listing the right events relies
        // on that id alone.
        LZTopic topic = new LZTopic();
        topic.setId(tid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleListActivity.class).putExtra("topic", topic);
        ScheduleListActivity activity = Robolectric.buildActivity(ScheduleListActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshPinnedSectionListView) activity.findViewById(R.id.schedule_listview)).getRefreshableView();
        final List<ScheduleListItemView> rows = new ArrayList<ScheduleListItemView>();
        // The list can also hold rows of other kinds. Each poll therefore rebuilds the collection
        // of ScheduleListItemView rows, and polling stops once at least one exists.
        Wait.until(() -> {
            rows.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                android.view.View row = list.getAdapter().getView(i, null, list);
                if (row instanceof ScheduleListItemView) {
                    rows.add((ScheduleListItemView) row);
                }
            }
            return !rows.isEmpty();
        });
        // The plain post carries no schedule, so exactly one event row is expected.
        assertEquals(1, rows.size());
        assertEquals("夏日祭", ((TextView) rows.get(0).findViewById(R.id.tv_schedule_name)).getText().toString());
        // Place and joiner count share one text view; the 2 comes from the two join_schedule
        // links.
        assertEquals("会展中心 | 2位参加", ((TextView) rows.get(0).findViewById(R.id.tv_address_memeber_count)).getText().toString());
        // 20 is the day of month of the start time 2030-07-20 10:00:00.
        assertEquals("20", ((TextView) rows.get(0).findViewById(R.id.tv_day)).getText().toString());
    }
}
