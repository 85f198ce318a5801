/*
 * Checks HomeMainFragment against the stub server. It builds one pager page per explore_tab row
 * after its two fixed pages, lists those tabs in the title menu and opens on page 1. A menu tap
 * switches the page, a swipe sends a single tab analytics event, refresh does not repeat tabs, and
 * a tab answer arriving after removal does no harm. Tests attach the fragment with commitNow and
 * poll with Wait.until, since the tab list arrives on another thread. The analytics test swaps
 * MobclickAgent for the recording shadow Events.
 */
package com.melrerex.erciyuan.News.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.umeng.analytics.MobclickAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import apistub.ApiServer;
import apistub.ApiServerRule;

/**
 * The home page opens on the category page, adds one page per server tab after the
 * follow and category pages, names them in the title menu, and a tap on a tab shows its page
 * and counts a visit to that tab alone.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMainFragmentTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** The home page in a host of its own, with two tabs of the server's own. */
    private HomeMainFragment homeWithTwoServerTabs() {
        Wait.deviceId();
        // Two server tabs: with the two fixed pages the pager reaches 4 pages once they load.
        api.server().store.insert("explore_tab", ApiServer.obj("name", "cosplay"));
        api.server().store.insert("explore_tab", ApiServer.obj("name", "同人"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeMainFragment home = new HomeMainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    @Test
    public void serverTabsJoinTheTitleMenu() {
        HomeMainFragment home = homeWithTwoServerTabs();
        final ViewPager pager = (ViewPager) home.getView().findViewById(R.id.home_pager);
        // Checked before the tabs load: the home opens on page 1, the category page.
        assertEquals(1, pager.getCurrentItem());

        final ViewGroup menu = (ViewGroup) home.getView().findViewById(R.id.container);
        Wait.until(() -> pager.getAdapter().getCount() == 4);
        // The menu's last entry is the second server tab, and its first child holds the title.
        ViewGroup second = (ViewGroup) menu.getChildAt(menu.getChildCount() - 1);
        assertEquals("同人", ((TextView) second.getChildAt(0)).getText().toString());

        second.performClick();
        // The second server tab is page 3: two fixed pages come first, then the tabs in insertion
        // order.
        Wait.until(() -> pager.getCurrentItem() == 3);
        assertEquals(CiyoMultifunctionalFragment.class,
                ((com.melrerex.erciyuan.News.adapter.HomeMainAdapter) pager.getAdapter()).getItem(3).getClass());
    }

    /**
     * instrumentedPackages lets Robolectric apply the Events shadow to MobclickAgent, which is not
     * an Android class.
     */
    @Test
    @Config(shadows = HomeMainFragmentTest.Events.class, instrumentedPackages = "com.umeng.analytics")
    public void aServerTabCountsOnlyItsOwnVisit() {
        HomeMainFragment home = homeWithTwoServerTabs();
        final ViewPager pager = (ViewPager) home.getView().findViewById(R.id.home_pager);
        Wait.until(() -> pager.getAdapter().getCount() == 4);
        // Drops the events sent while the home was being set up, so only the swipe's events are
        // counted.
        Events.sent.clear();
        // a swipe onto the first server tab, page 2
        pager.setCurrentItem(2);
        Wait.until(() -> pager.getCurrentItem() == 2);
        List<String> tabs = new ArrayList<String>();
        for (String event : Events.sent) {
            if (event.startsWith("home_tag")) {
                tabs.add(event);
            }
        }
        // Only home_tag events are compared, and exactly one is expected for the swipe onto page
        // 2.
        assertEquals(Collections.singletonList("home_tag3_active"), tabs);
    }

    @Test
    public void refreshShowsEachServerTabOnce() {
        HomeMainFragment home = homeWithTwoServerTabs();
        final ViewPager pager = (ViewPager) home.getView().findViewById(R.id.home_pager);
        final ViewGroup menu = (ViewGroup) home.getView().findViewById(R.id.container);
        Wait.until(() -> pager.getAdapter().getCount() == 4);

        api.server().store.insert("explore_tab", ApiServer.obj("name", "漫画"));
        // A third tab is added before refresh: the menu must end with three entries and the pager
        // with 5 pages (2 fixed + 3), not the earlier tabs added again.
        home.refresh();
        Wait.until(() -> "漫画".contentEquals(((TextView) ((ViewGroup) menu.getChildAt(menu.getChildCount() - 1)).getChildAt(0)).getText()));
        assertEquals(3, menu.getChildCount());
        assertEquals(5, pager.getAdapter().getCount());
    }

    /** The tab titles arrive after the user has left the home page: no crash, and a new home page shows them. */
    @Test
    public void tabTitlesArrivingAfterTheHomeIsGoneAreDropped() {
        Wait.deviceId();
        api.server().store.insert("explore_tab", ApiServer.obj("name", "cosplay"));
        // Takes the stub's own handler for the tab route out of its private exact map, so the
        // wrapper below can pass requests on to it.
        final ApiServer.Handler tabs = ReflectionHelpers.<Map<String, ApiServer.Handler>>getField(api.server(), "exact")
                .get("/recommendation/tab/customs");
        final AtomicInteger asked = new AtomicInteger();
        final CountDownLatch left = new CountDownLatch(1);
        // Runs on the server's thread: the first request blocks on the latch for at most 10
        // seconds, and later ones pass straight through; the counter is atomic because the test
        // thread reads it.
        api.server().route("/recommendation/tab/customs", req -> {
            try {
                if (asked.incrementAndGet() == 1) {
                    left.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still answers the request.
                Thread.currentThread().interrupt();
            }
            return tabs.handle(req);
        });

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeMainFragment home = new HomeMainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Once the first request is waiting, the home is removed and only then released, so its
        // answer reaches a detached fragment.
        Wait.until(() -> asked.get() == 1);
        host.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        left.countDown();

        HomeMainFragment again = new HomeMainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commitNow();
        final ViewPager pager = (ViewPager) again.getView().findViewById(R.id.home_pager);
        // The new home's request passes at once: 2 fixed pages plus the one tab make 3.
        Wait.until(() -> pager.getAdapter().getCount() == 3);
    }

    /** The analytics events the screen sends. */
    @Implements(MobclickAgent.class)
    public static class Events {
        /**
         * Static, so it is shared by every test in the JVM that uses this shadow; the test clears
         * it before counting.
         */
        static final List<String> sent = new ArrayList<String>();

        @Implementation
        protected static void onEvent(Context context, String eventId) {
            // Replaces MobclickAgent.onEvent while the shadow is active and records only the event
            // id.
            sent.add(eventId);
        }
    }
}
