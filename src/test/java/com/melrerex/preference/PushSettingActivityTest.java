/*
 * Drives the push settings screens against a stub API server, signing in through UserManager and
 * polling with Wait.until because loads and saves are asynchronous. Sub-screens are built
 * separately from the intents their callers started, and their results are handed back with
 * receiveResult. What the server stored is read from its push_setting table through str, which
 * turns an absent row or key into null.
 */
package com.melrerex.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import apistub.ApiServerRule;

import com.google.gson.JsonObject;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.setting.activity.PreferenceSettingActivity;
import com.melrerex.erciyuan.Wait;
import com.melrerex.manager.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Push settings, opened from the settings screen; a changed flag is stored by the server; a new account
 * shows the app's defaults; quiet hours set on the time screen's from and to rows are stored; the push tip's OK after a first follow turns followees' posts on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void changedFlagIsStoredOnLeave() {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        long me = api.server().store.createUser("86", "13500000057", "pw1234", "推送君").get("id").getAsLong();
        JsonObject set = new JsonObject();
        set.addProperty("id", me);
        // Every category starts as "all", so any row the test changes is the only one that
        // differs.
        for (String k : new String[] {"mention", "comment", "image_comment", "follow", "like", "message"}) {
            set.addProperty(k, "all");
        }
        // Settings rows are keyed by user id, the same key the later get("push_setting", me)
        // reads.
        api.server().store.table("push_setting").put(me, set);
        final boolean[] done = new boolean[1];
        // The callback only sets a flag; Wait.until blocks until sign-in has finished before any
        // screen opens.
        UserManager.getInstance().signInByPhone("13500000057", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);

        PreferenceSettingActivity settings = Robolectric.buildActivity(PreferenceSettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_push_setting).performClick();
        // The intent the settings click started is kept and reused to open the push screen a
        // second time.
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(PushSettingActivity.class.getName(), open.getComponent().getClassName());

        PushSettingActivity push = Robolectric.buildActivity(PushSettingActivity.class, open).setup().get();
        String all = push.getString(R.string.all_people_for_jpush);
        // The rows fill in only after the server answers, so the test waits until the like row
        // shows the "all" text.
        Wait.until(() -> all.contentEquals(((TextView) push.findViewById(R.id.tv_state_like)).getText()));

        // the like row: pick "don't receive"
        push.findViewById(R.id.ll_like).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(push).getNextStartedActivityForResult();
        // The picker is built from the intent the like row started, so it receives whatever extras
        // the push screen put on it.
        SetPushValueActivity picker = Robolectric.buildActivity(SetPushValueActivity.class, pick.intent).setup().get();
        picker.findViewById(R.id.ll_not_receiver).performClick();
        ShadowActivity picked = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        // The picker's result is delivered to the push screen by hand, which is how the row learns
        // its new value.
        shadowOf(push).receiveResult(pick.intent, picked.getResultCode(), picked.getResultIntent());
        assertEquals(push.getString(R.string.not_receiver_for_jpush),
                ((TextView) push.findViewById(R.id.tv_state_like)).getText().toString());

        // quiet hours on (23:00-06:00 by default), then set to 22:30-07:00: the time row opens the picker,
        // whose from row is selected; its to row (a row on screen) takes the end time
        ((ToggleButton) push.findViewById(R.id.tb_receiver)).performClick();
        // The toggle is clicked first, so quiet hours are on before the time row opens its screen.
        push.findViewById(R.id.ll_push_time_setting).performClick();
        ShadowActivity.IntentForResult time = shadowOf(push).getNextStartedActivityForResult();
        SetNotPushTimeActivity window = Robolectric.buildActivity(SetNotPushTimeActivity.class, time.intent).setup().get();
        // Runs work the time screen posted during setup, so its picker and rows are ready before
        // they are used.
        shadowOf(Looper.getMainLooper()).idle();
        TimePicker clock = (TimePicker) window.findViewById(R.id.tp_set_push_time);
        clock.setHour(22);
        clock.setMinute(30);
        // A height above zero shows the to row was laid out on screen, not merely present in the
        // layout.
        assertTrue(window.findViewById(R.id.ll_push_time_to).getHeight() > 0);
        // Clicking the to row switches the picker's target, so the next setHour and setMinute give
        // the end time.
        window.findViewById(R.id.ll_push_time_to).performClick();
        clock.setHour(7);
        clock.setMinute(0);
        window.finish();
        // The result code and intent the time screen set before finishing are passed back to the
        // push screen.
        shadowOf(push).receiveResult(time.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());

        push.finish();
        // Leaving the screen is what sends the settings; "no" is the server's value for the "don't
        // receive" choice.
        Wait.until(() -> "no".equals(str(api.server().store.get("push_setting", me), "like")));
        JsonObject stored = api.server().store.get("push_setting", me);
        // An untouched row keeps its server value "all".
        assertEquals("all", str(stored, "comment"));
        assertEquals("1", str(stored, "no_disturb"));
        // Times are stored zero-padded as HH:mm, so 7:00 on the picker arrives as "07:00".
        assertEquals("22:30", str(stored, "nd_from"));
        assertEquals("07:00", str(stored, "nd_to"));

        // opened again: the rows and the window come from the server
        com.melrerex.base.define.AppSettings.saveIntegerPreferenceByKey("likeForJpush", 70001);
        PushSettingActivity again = Robolectric.buildActivity(PushSettingActivity.class, open).setup().get();
        String not = again.getString(R.string.not_receiver_for_jpush);
        Wait.until(() -> not.contentEquals(((TextView) again.findViewById(R.id.tv_state_like)).getText()));
        assertTrue(((ToggleButton) again.findViewById(R.id.tb_receiver)).isChecked());
        // The time row joins the stored from and to times with a dash.
        assertEquals("22:30-07:00", ((TextView) again.findViewById(R.id.tv_state_push_time_setting)).getText().toString());
        // Drains work still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quietHoursFromMidnightOpenTheTimeScreen() {
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SetNotPushTimeActivity.class)
                .putExtra("notPushTimeOfFrom", "0:30").putExtra("notPushTimeOfTo", "6:00");
        SetNotPushTimeActivity window = Robolectric.buildActivity(SetNotPushTimeActivity.class, open).setup().get();
        assertEquals(0, ((TimePicker) window.findViewById(R.id.tp_set_push_time)).getHour());
        assertEquals(30, ((TimePicker) window.findViewById(R.id.tp_set_push_time)).getMinute());
    }

    @Test
    public void leavingBeforeTheSettingsArriveKeepsThem() throws Exception {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        long me = api.server().store.createUser("86", "13500000059", "pw1234", "急性子").get("id").getAsLong();
        JsonObject set = new JsonObject();
        // Every category is "followee", a value the screen's defaults would not write, so an
        // overwrite on leaving would show in the store.
        for (String k : new String[] {"mention", "comment", "image_comment", "follow", "like", "message"}) {
            set.addProperty(k, "followee");
        }
        api.server().store.table("push_setting").put(me, set);
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13500000059", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        // the settings answer is slow: the user leaves the screen before it arrives
        java.util.concurrent.CountDownLatch slow = new java.util.concurrent.CountDownLatch(1);
        // This route replaces the settings endpoint; its handler waits up to five seconds on the
        // latch, so the answer can be held back.
        api.server().route("/notification/push/setting", req -> {
            try {
                slow.await(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException clears.
                Thread.currentThread().interrupt();
            }
            // Answers with a deep copy, so nothing done to the response reaches the stored row.
            return set.deepCopy();
        });

        PushSettingActivity push = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        // The screen is finished and half a second passes before the latch opens, so the answer
        // arrives only after the user has left.
        push.finish();
        Thread.sleep(500);
        slow.countDown();
        String followees = push.getString(R.string.my_foucs_for_jpush);
        // The late answer still fills the row on the finished screen.
        Wait.until(() -> followees.contentEquals(((TextView) push.findViewById(R.id.tv_state_like)).getText()));
        // The handler runs on a server thread, so reads take the store's lock.
        synchronized (api.server().store) {
            assertEquals("followee", str(api.server().store.get("push_setting", me), "like"));
            // Both categories still hold "followee": leaving early did not send the screen's
            // defaults over the stored values.
            assertEquals("followee", str(api.server().store.get("push_setting", me), "comment"));
        }
    }

    private static String str(JsonObject o, String key) {
        // getAsString also turns a JSON number into its text.
        return o == null || !o.has(key) ? null : o.get(key).getAsString();
    }

    @Test
    public void newAccountShowsDefaultsAndPushTipTurnsFolloweePostsOn() {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        // No push_setting row is created for this account, so the screen shows the app's defaults.
        long me = api.server().store.createUser("86", "13500000058", "pw1234", "新人").get("id").getAsLong();
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13500000058", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);

        PreferenceSettingActivity settings = Robolectric.buildActivity(PreferenceSettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_push_setting).performClick();
        PushSettingActivity push = Robolectric.buildActivity(PushSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        String all = push.getString(R.string.all_people_for_jpush);
        Wait.until(() -> all.contentEquals(((TextView) push.findViewById(R.id.tv_state_comment)).getText()));
        // With defaults, comments show "all" while likes show "not receiving".
        assertEquals(push.getString(R.string.not_receiver_for_jpush),
                ((TextView) push.findViewById(R.id.tv_state_like)).getText().toString());

        // the tip shown after a first follow: its OK sends the settings with followees' posts on
        new com.melrerex.widget.popup.PopupPushTips(push).showPopupWindow();
        // The latest popup is the tip just shown; its OK button sends the settings.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ok).performClick();
        Wait.until(() -> "all".equals(str(api.server().store.get("push_setting", me), "followee_post")));
        // mention is "all" as well, so the whole set was sent, not only the followee_post flag.
        assertEquals("all", str(api.server().store.get("push_setting", me), "mention"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushTipCloseSaysFolloweePostsAreOff() {
        // A bare activity hosts the tip, with no sign-in or server data needed for its close path.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new com.melrerex.widget.popup.PopupPushTips(host).showPopupWindow();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_close).performClick();
        // Closing the tip opens a dialog whose title says followee pushes are off.
        android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("已关闭关注推送~", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
