package com.melrerex.erciyuan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import apistub.ApiServerRule;

import com.melrerex.erciyuan.Wait;
import com.melrerex.login.GuideLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher routes by the saved login after its 3 s fade. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @org.junit.Before
    public void device() {
        Wait.deviceId();
        // a fresh install: the app keeps its settings object from an earlier test of this JVM
        com.melrerex.base.define.AppSettings.clearAllPreference();
    }

    private String routeFromSplash() {
        return routeFromSplash(new Intent()).getComponent().getClassName();
    }

    private Intent routeFromSplash(Intent launch) {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Wait.idleFor(3500);
        Wait.until(() -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void noSavedLoginGoesToGuide() {
        assertEquals(GuideLoginActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void validLoginWithNicknameGoesToMainScreen() {
        // signed in earlier through the login screen's own call: token, time, and the user kept on the device
        api.server().store.createUser("86", "13800000011", "pw", "小明");
        final boolean[] done = new boolean[1];
        com.melrerex.manager.UserManager.getInstance().signInByPhone("13800000011", "pw",
                (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        // a topic shortcut's launch (BitmapUtils.createShortcut): the main screen gets its tid and opens the topic
        Intent main = routeFromSplash(new Intent().putExtra("tid", "7"));
        assertEquals(LycheeActivity.class.getName(), main.getComponent().getClassName());
        LycheeActivity screen = Robolectric.buildActivity(LycheeActivity.class, main).setup().get();
        assertEquals(7L, shadowOf(screen).getNextStartedActivity().getLongExtra("tid", -1));
    }

    @Test
    public void backDuringFadeOpensNothing() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.onBackPressed();
        Wait.idleFor(3500);
        // the storage permission prompt may be asked for, but no screen of the app
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }

    @Test
    public void expiredLoginGoesToGuide() {
        com.melrerex.base.define.AppSettings.saveStringPreferenceByKey("access_token", "old");
        com.melrerex.base.define.AppSettings.saveLongPreferenceByKey("login_time", 1000L);
        com.melrerex.base.define.AppSettings.saveLongPreferenceByKey("expire_in", 3600L);
        assertEquals(GuideLoginActivity.class.getName(), routeFromSplash());
    }
}
