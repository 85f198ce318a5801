/*
 * Runs LycheeActivity, the main screen, for a signed-in user against the stubbed API server.
 * Before each test the saved settings and local database are cleared, a user is created, and
 * UserManager signs in by phone while the main looper runs until the callback fires. The tests
 * switch tabs by tap, broadcast and launch intent; check the push alias and tags, the chat
 * connection and the daily sign-in reward the screen sets off; and check how broadcasts and a
 * refused token close it. Broadcasts are delivered by idling the main looper, and server-side
 * effects are read back from api.server().store.
 */
package com.melrerex.erciyuan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import apistub.ApiServerRule;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.manager.IMManager;
import com.melrerex.manager.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen, its tabs and the broadcasts that switch or close it. The main screen
 * opens for a signed-in user (the launcher routes there only then), so each test signs in first.
 */
@RunWith(RobolectricTestRunner.class)
public class LycheeActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The order matters: settings and the database are cleared before signing in, so the token and
     * user saved by this sign-in are what the screen finds. The method blocks until the callback
     * sets done.
     */
    @Before
    public void signIn() {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        com.melrerex.db.DatabaseControl.reset(); // as the sign-in screen does: this user's chats only
        api.server().store.createUser("86", "13500000001", "pw1234", "主页君");
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13500000001", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
    }

    @Test
    public void tabsSwitchByTapAndByBroadcast() {
        LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        assertEquals(LycheeActivity.PAGE_HOME, activity.getPageIndex());
        assertTrue(activity.findViewById(R.id.tv_tab_home).isSelected());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(LycheeActivity.PAGE_HOME)));

        // The static tags field is cleared first, so the wait below can only pass on tags set
        // after this tap.
        cn.jpush.android.api.JPushInterface.tags = null;
        activity.findViewById(R.id.tv_tab_topic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LycheeActivity.PAGE_TOPIC, activity.getPageIndex());
        assertTrue(activity.isTopicTop());
        assertFalse(activity.findViewById(R.id.tv_tab_home).isSelected());
        // the topic tab sets the signed-in user's id as the push alias and tag (AliasManager)
        final String uid = String.valueOf(api.server().store.phones.get(apistub.Store.phoneKey("86", "13500000001")));
        // The user's id comes from the store's phone index. Tags are set asynchronously, hence the
        // wait; the alias is compared only after the tags have arrived.
        Wait.until(() -> cn.jpush.android.api.JPushInterface.tags != null
                && cn.jpush.android.api.JPushInterface.tags.contains(uid));
        assertEquals(uid, cn.jpush.android.api.JPushInterface.alias);

        // sendBroadcast only queues delivery on the main looper, so idling runs the receiver
        // before the page index is read.
        activity.sendBroadcast(new Intent("select_message_fragment_action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LycheeActivity.PAGE_MESSAGE, activity.getPageIndex());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(LycheeActivity.PAGE_MESSAGE)).isVisible());

        // a push while in front: message tab with its dot; reading notifications clears it
        activity.sendBroadcast(new Intent("open_message_tab_action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_message_dot).getVisibility());
        // Called directly with these flags, it hides the dot that the push broadcast made visible.
        activity.refreshNotification(false, true, false);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_message_dot).getVisibility());

        // In search mode the whole tab bar is gone, not just the selected tab.
        activity.setStateForCiyuanSearch(true);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_tab_bar).getVisibility());

        activity.sendBroadcast(new Intent("closeLycheeActivityAction"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainScreenConnectsChatAndTakesPartInAppWideBroadcasts() {
        // Disconnecting first means the wait below can only pass on a connection made when this
        // screen was created.
        IMManager.getInstance().disConnectIm();
        ActivityController<LycheeActivity> main = Robolectric.buildActivity(LycheeActivity.class).setup();
        Wait.until(() -> IMManager.getInstance().getIMIsConnect());

        // behind another screen: a new login elsewhere closes the screens left behind, not the main screen
        main.pause().stop();
        main.get().sendBroadcast(new Intent("closeBaseActivityAction"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.get().isFinishing());
        // logging out closes every open screen
        ErCiYuanApp.getInstance().finishAllActivities();
        assertTrue(main.get().isFinishing());
        // Chat is left disconnected so later tests do not start with a live connection.
        IMManager.getInstance().disConnectIm();
    }

    @Test
    public void refusedLoginSendsTheUserToTheLoginScreen() {
        LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        // Clearing the server's tokens makes the saved token refused on the next request, which
        // the topic tap sends. The screen must then finish and open GuideLoginActivity.
        api.server().store.tokens.clear();
        activity.findViewById(R.id.tv_tab_topic).performClick();
        Wait.until(() -> activity.isFinishing());
        assertEquals("com.melrerex.login.GuideLoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailySignInShowsTheExperienceGained() {
        // The user's id, looked up by country code and phone, is used to read the experience back
        // from the user row.
        long me = api.server().store.phones.get(apistub.Store.phoneKey("86", "13500000001"));
        Robolectric.buildActivity(LycheeActivity.class).setup();
        // The reward toast uses the screen's own view, so its text is read from tips_msg rather
        // than from ShadowToast's plain text.
        Wait.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals("经验 +5", ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tips_msg)).getText().toString());
        // The server has credited the same 5 points the toast announced.
        assertEquals(5, api.server().store.get("user", me).get("experience").getAsInt());
    }

    @Test
    public void pushIntentOpensMessageTab() {
        // A launch intent with a push type of "comment" must open on the message tab as the
        // activity is created.
        Intent intent = new Intent().putExtra("toMessageFragmentForPushType", "comment");
        LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class, intent).setup().get();
        assertEquals(LycheeActivity.PAGE_MESSAGE, activity.getPageIndex());
    }

    @Test
    public void turningThePhoneShowsOneTabAtATime() {
        ActivityController<LycheeActivity> main = Robolectric.buildActivity(LycheeActivity.class).setup();
        main.get().findViewById(R.id.tv_tab_topic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds it again from the saved state, bringing back
        // the tab fragments the manager held.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (android.support.v4.app.Fragment tab : main.get().getSupportFragmentManager().getFragments()) {
            // Null entries are skipped. A count of 1 means only the chosen tab is both added and
            // not hidden after the restore.
            if (tab != null && tab.isAdded() && !tab.isHidden()) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }
}
