/*
 * Tests the banner at the top of CiyuanGameFragment's list. The first test signs a user in through
 * UserManager and seeds one promotion. It taps the first banner page, then checks the web page
 * intent that opens and the single measurement_event row the app reports for that user and
 * promotion. The second test seeds two promotions, sends the banner a touch that ends in a cancel,
 * and checks that automatic paging still moves on afterwards.
 */
package com.melrerex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.melrerex.base.banner.CiYuanBanner;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.manager.UserManager;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.topic.SimpleWebviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apistub.ApiServer;
import apistub.ApiServerRule;

/**
 * A promotion inside a list: a signed-in user taps the game centre's banner promotion; the
 * promotion's page opens and the tap is reported to the server's measurement events under the
 * banner's id.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBannerPromotionClickTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void bannerTapOpensPageAndIsReported() {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        long me = api.server().store.createUser("86", "13500000071", "pw1234", "玩家").get("id").getAsLong();
        // A one-element array lets the callback lambda set the flag, because lambdas can only
        // capture effectively final locals.
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13500000071", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        // The promotion's id is kept because the reported event must list it in its ids array.
        long promo = api.server().store.insert("promotion", ApiServer.obj("title", "Sale", "url", "http://127.0.0.1:1/sale",
                "image_url", "")).get("id").getAsLong();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CiyuanGameFragment()).commitNow();
        ((PullToRefreshListView) host.findViewById(R.id.common_pull_to_refreshview)).setRefreshing();
        final ViewPager pager = (ViewPager) host.findViewById(R.id.banner_pager);
        // The wait covers the adapter, at least one page and an attached child, since the click
        // goes to pager child 0.
        Wait.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);

        // past the banner's 500 ms double-tap guard (the emulated clock starts near 0)
        Wait.idleFor(600);
        // Banner pages open SimpleWebviewActivity and put the promotion's url in the "url" extra.
        pager.getChildAt(0).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(SimpleWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/sale", page.getStringExtra("url"));

        // The report arrives separately from the click, so the test waits for the row before
        // asserting there is exactly one.
        Wait.until(() -> !api.server().store.newestFirst("measurement_event").isEmpty());
        List<JsonObject> events = api.server().store.newestFirst("measurement_event");
        assertEquals(1, events.size());
        assertEquals("banner_click", events.get(0).get("event").getAsString());
        // The ids array holds strings, so the promotion id is compared through String.valueOf.
        assertEquals(String.valueOf(promo), events.get(0).getAsJsonArray("ids").get(0).getAsString());
        assertEquals(me, events.get(0).get("user_id").getAsLong());
    }

    @Test
    public void bannerMovesOnAfterTheListTakesATouch() {
        Wait.deviceId();
        api.server().store.insert("promotion", ApiServer.obj("title", "Sale", "url", "http://127.0.0.1:1/sale", "image_url", ""));
        api.server().store.insert("promotion", ApiServer.obj("title", "News", "url", "http://127.0.0.1:1/news", "image_url", ""));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CiyuanGameFragment()).commitNow();
        ((PullToRefreshListView) host.findViewById(R.id.common_pull_to_refreshview)).setRefreshing();
        final ViewPager pager = (ViewPager) host.findViewById(R.id.banner_pager);
        Wait.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
        // Walks up from the pager to its CiYuanBanner, because the touch has to be dispatched to
        // the banner that wraps the pager; the loop relies on the pager having such an ancestor.
        View banner = pager;
        while (!(banner instanceof CiYuanBanner)) {
            banner = (View) banner.getParent();
        }
        // The page shown before the touch, used later to detect that paging moved on.
        int shown = pager.getCurrentItem();

        // a vertical drag that starts on the banner: the list takes it over and the banner gets a cancel
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; a DOWN at y
        // 10 followed by a CANCEL at y 60 stands for the list taking over a vertical drag.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 10, 60, 0));
        // Advances the emulated clock by six seconds; the page must then differ, so the cancel
        // must not leave auto-paging stopped.
        Wait.idleFor(6000);
        assertNotEquals(shown, pager.getCurrentItem());
    }
}
