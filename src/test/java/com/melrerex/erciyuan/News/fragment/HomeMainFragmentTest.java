package com.melrerex.erciyuan.News.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;
import apistub.ApiServerRule;

/**
 * The home page opens on the category page, adds one page per server tab after the
 * follow and category pages, names them in the title menu, and a tap on a tab shows its page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMainFragmentTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void serverTabsJoinTheTitleMenu() {
        Wait.deviceId();
        api.server().store.insert("explore_tab", ApiServer.obj("name", "cosplay"));
        api.server().store.insert("explore_tab", ApiServer.obj("name", "同人"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeMainFragment home = new HomeMainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        final ViewPager pager = (ViewPager) home.getView().findViewById(R.id.home_pager);
        assertEquals(1, pager.getCurrentItem());

        final ViewGroup menu = (ViewGroup) home.getView().findViewById(R.id.container);
        Wait.until(() -> pager.getAdapter().getCount() == 4);
        ViewGroup second = (ViewGroup) menu.getChildAt(menu.getChildCount() - 1);
        assertEquals("同人", ((TextView) second.getChildAt(0)).getText().toString());

        second.performClick();
        Wait.until(() -> pager.getCurrentItem() == 3);
        assertEquals(CiyoMultifunctionalFragment.class,
                ((com.melrerex.erciyuan.News.adapter.HomeMainAdapter) pager.getAdapter()).getItem(3).getClass());
    }
}
