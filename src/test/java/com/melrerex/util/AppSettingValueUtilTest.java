/*
 * Checks the daily sign-in mission end to end against the stub API server held by the rule. A user
 * is created in the stub store and signed in by phone, and starting the main activity then sends
 * the mission. The test reads the experience toast and the store's mission rows, then starts the
 * same activity again and expects no new row. The missions helper reads the store while holding
 * its monitor, as the other store reads in these tests do.
 */
package com.melrerex.util;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The daily sign-in mission, sent when the main screen starts. The server counts it once a day and answers the experience
 * gained, which the open screen shows (the "upgrade" broadcast, UpgradeTipsUtil's toast).
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingValueUtilTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void dailySignInCountsOnceAndShowsExperience() {
        Wait.deviceId();
        // Clearing stored preferences first keeps state left by another test from changing what
        // this one sees.
        com.melrerex.base.define.AppSettings.clearAllPreference();
        long me = api.server().store.createUser("86", "13500000061", "pw1234", "签到君").get("id").getAsLong();
        // A one-element array lets the lambda set a flag, and Wait.until polls it until the
        // sign-in callback has run, whether it got an error or not.
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13500000061", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);

        // This activity is only built so its getString can produce the expected toast text.
        PreferenceSettingActivity screen = Robolectric.buildActivity(PreferenceSettingActivity.class).setup().get();
        // the main screen's start signs in
        Robolectric.buildActivity(com.melrerex.erciyuan.base.LycheeActivity.class).setup();
        // Waits until the latest toast is the custom one holding tips_msg, because an earlier
        // plain toast has no such view and findViewById would return null.
        Wait.until(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg) != null);
        TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
        // The expected text is toast_add_ex formatted with "5", which matches the 5 experience the
        // store records after the mission.
        assertEquals(screen.getString(R.string.toast_add_ex, "5"), tip.getText().toString());
        assertEquals(1, missions(me));
        assertEquals(5, api.server().store.get("user", me).get("experience").getAsInt());

        // the same day again: the app sends nothing more
        Robolectric.buildActivity(com.melrerex.erciyuan.base.LycheeActivity.class).setup();
        // There is nothing to wait on here, so the test idles a fixed 500 ms to give a second
        // request time to arrive before the count is checked again.
        Wait.idleFor(500);
        assertEquals(1, missions(me));
    }

    /**
     * Scans every row of the mission table and counts those with this user_id and mission
     * "signin"; for example, one sign-in row plus a row of another kind for the same user gives 1.
     */
    private int missions(long me) {
        int n = 0;
        synchronized (api.server().store) {
            for (JsonObject m : api.server().store.table("mission").values()) {
                if (m.get("user_id").getAsLong() == me && "signin".equals(m.get("mission").getAsString())) {
                    n++;
                }
            }
        }
        return n;
    }
}
