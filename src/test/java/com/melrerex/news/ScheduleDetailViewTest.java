/*
 * Robolectric tests that host a ScheduleDetailView in a bare Activity and drive it against a post
 * with an embedded schedule seeded in the API server store. open() builds the panel and binds it;
 * bind() reloads the post and rebinds the panel with a callback that, on each success, rebinds
 * again and then increments answers. tapAndWait clicks a button and waits until answers rises, so
 * every check after it sees the panel redrawn from the server's state. seed() runs before each
 * test and creates the organiser, the guest and the post; each test then signs in one of them
 * before opening the panel.
 */
package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZNews;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.user.ListMyFollowActivity;
import com.melrerex.view.ScheduleClickListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import apistub.ApiServerRule;
import apistub.Store;

/**
 * An event post's panel (ScheduleDetailView, as a post screen hosts it: bound to the post's
 * schedule, reloading the post after each answer). Join and leave as a guest; cancel as the organiser.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailViewTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The store, the user ids and the post id are filled by seed() before each test and read by
     * the helpers.
     */
    private Store st;
    private long author;
    private long guest;
    private long postId;

    /**
     * Set by open(); bind() and the tests read it, so open() must come before either.
     */
    private ScheduleDetailView panel;
    /**
     * Counts callback responses, successful or not; tapAndWait waits for it to grow.
     */
    private final AtomicInteger answers = new AtomicInteger();

    @Before
    public void seed() {
        st = api.server().store;
        Wait.deviceId();
        synchronized (st) {
            // Both users are created with a null country code.
            author = st.createUser(null, "13800000041", "pw", "发起人").get("id").getAsLong();
            guest = st.createUser(null, "13800000042", "pw", "我").get("id").getAsLong();
            JsonObject schedule = new JsonObject();
            // The schedule is not inserted on its own but nested in the post, so its id comes from
            // st.nextId("schedule") rather than from insert.
            schedule.addProperty("id", st.nextId("schedule"));
            schedule.addProperty("name", "漫展集合");
            schedule.addProperty("description", "门口见");
            // Start and end fall on different days, which the two-line time text asserted in
            // guestJoinsThenLeaves depends on.
            schedule.addProperty("start_time", "2099-05-01 10:00:00");
            schedule.addProperty("end_time", "2099-05-02 12:00:00");
            schedule.addProperty("poi", "");
            // The schedule starts as not cancelled; the organiser test expects this stored flag to
            // turn true.
            schedule.addProperty("cancelled", false);
            JsonObject post = new JsonObject();
            post.addProperty("user_id", author);
            post.addProperty("content", "一起去");
            post.add("schedule", schedule);
            postId = st.insert("post", post).get("id").getAsLong();
        }
    }

    private void signIn(long uid) {
        synchronized (st) {
            AppSettings.saveUserSigninInfo(st.issueToken(uid), uid, Store.TOKEN_LIFETIME);
        }
    }

    /**
     * Loads the post by postId and binds its schedule, the post itself and the shared callback to
     * the panel.
     */
    private void bind() {
        LZNews news = NewsVotingItemViewTest.load(postId);
        panel.bindSchedule(news.getSchedule(), news, callback);
    }

    private final ScheduleClickListener.ScheduleOperationCallback callback = new ScheduleClickListener.ScheduleOperationCallback() {
        @Override
        public void onOperationResponse(int type, boolean isSuccess, ErrorData errorData) {
            // On success, the panel is rebound from a fresh load before answers is incremented, so
            // a waiter that sees the count rise also sees the new texts.
            if (isSuccess) {
                bind();
            }
            // The count is incremented on failure too, so a failed request still ends the wait in
            // tapAndWait.
            answers.incrementAndGet();
        }

        @Override
        public void onOperationStart(int type) {
        }
    };

    private TextView open() {
        // A plain Activity is enough to host the panel, which becomes its whole content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new ScheduleDetailView(activity);
        activity.setContentView(panel);
        bind();
        return (TextView) panel.findViewById(R.id.tv_join);
    }

    private void tapAndWait(View button) {
        // The count is read before the click, so an answer that arrives before the wait starts is
        // still seen.
        final int before = answers.get();
        button.performClick();
        Wait.until(() -> answers.get() > before);
    }

    @Test
    public void guestJoinsThenLeaves() {
        signIn(guest);
        TextView join = open();
        TextView members = (TextView) panel.findViewById(R.id.tv_member);
        assertEquals(View.VISIBLE, join.getVisibility());
        assertEquals("我要参加", join.getText().toString());
        assertEquals("参与成员0人", members.getText().toString());
        // an event over two days shows both times in full
        assertEquals("2099年05月01日 10:00\n2099年05月02日 12:00",
                ((TextView) panel.findViewById(R.id.tv_start_time)).getText().toString());

        tapAndWait(join);
        synchronized (st) {
            // Joining is recorded as a join_schedule link between the guest and the post id, not
            // the schedule id.
            assertTrue(st.linked("join_schedule", guest, postId));
        }
        assertEquals("取消参加", join.getText().toString());
        assertEquals("参与成员1人", members.getText().toString());
        // the joiner row opens the joiners list, which lists the guest
        panel.findViewById(R.id.ll_joiner).performClick();
        // The joiners list is taken from the application's record of started activities and then
        // built with that intent.
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ListView users = ((PullToRefreshListView) Robolectric.buildActivity(ListMyFollowActivity.class, list).setup().get()
                .findViewById(R.id.my_follow_listview)).getRefreshableView();
        // Waits for exactly one user row between headers and footers: the guest.
        Wait.until(() -> users.getAdapter().getCount() - users.getHeaderViewsCount() - users.getFooterViewsCount() == 1);
        View row = users.getAdapter().getView(users.getHeaderViewsCount(), null, users);
        assertEquals("我", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());

        // A second tap on the same button leaves the event, which removes the link and resets both
        // texts.
        tapAndWait(join);
        synchronized (st) {
            assertFalse(st.linked("join_schedule", guest, postId));
        }
        assertEquals("我要参加", join.getText().toString());
        assertEquals("参与成员0人", members.getText().toString());
    }

    @Test
    public void organiserCancelsAfterConfirming() {
        signIn(author);
        TextView button = open();
        // Signed in as the author, the same button shows "取消活动" instead of the join text.
        assertEquals("取消活动", button.getText().toString());

        button.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        final int before = answers.get();
        // Cancelling goes through the confirm dialog's positive button, and the answer is waited
        // for as in tapAndWait.
        confirm.findViewById(R.id.btn_positive).performClick();
        Wait.until(() -> answers.get() > before);

        synchronized (st) {
            // The cancelled flag is read from the schedule nested in the stored post.
            assertTrue(st.get("post", postId).getAsJsonObject("schedule").get("cancelled").getAsBoolean());
        }
        assertEquals("活动已被发起人取消", button.getText().toString());

        // the cancelled notice asks nothing more
        button.performClick();
        // Tapping the cancelled notice opens no new dialog, so the latest dialog is still the
        // confirm one.
        assertEquals(confirm, ShadowDialog.getLatestDialog());
    }
}
