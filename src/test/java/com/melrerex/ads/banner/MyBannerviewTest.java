/*
 * Tests the home banner MyBannerview inside a bare Activity, with the ApiServerRule stub answering
 * its requests. The left icon gets its click listener only once the button config has come back,
 * so the test waits for the listener before clicking. Ad lists are passed straight to setValue,
 * and the pages laid out by the MZBannerView pager are clicked. Each click's started intent
 * carries that ad's link as "url", and starts are read from the host's shadow in the order they
 * happened.
 */
package com.melrerex.ads.banner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrerex.ads.bean.LZAds;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import apistub.ApiServer;
import apistub.ApiServerRule;

/**
 * The home page's banner: the left icon opens the page the server's button config names, and each
 * ad page opens its ad's link.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBannerviewTest {

    /**
     * The rule's stub server backs the banner's requests. Its store is filled before the banner is
     * built so that the first config fetch already sees the rows.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void iconAndAdPagesOpenTheirLinks() {
        // Two home_button rows; the url the test expects on the left icon is the one in the first
        // row, the only row with a non-empty targetUrl.
        api.server().store.insert("home_button", ApiServer.obj("icon", "", "targetUrl", "http://127.0.0.1:1/top"));
        api.server().store.insert("home_button", ApiServer.obj("icon", "", "targetUrl", ""));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        MyBannerview banner = new MyBannerview(host);
        host.setContentView(banner);
        final View left = banner.findViewById(R.id.iv_ranking);
        // Polls until the listener exists, because it is set only after the button config arrives;
        // clicking earlier would start nothing.
        Wait.until(left::hasOnClickListeners);
        left.performClick();
        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/top", opened.getStringExtra("url"));

        List<LZAds> ads = new Gson().fromJson("[{\"title\":\"A\",\"link\":\"http://127.0.0.1:1/a\",\"images\":[{\"link\":\"\"}]},"
                + "{\"title\":\"B\",\"link\":\"http://127.0.0.1:1/b\",\"images\":[{\"link\":\"\"}]}]",
                new TypeToken<List<LZAds>>() { }.getType());
        // The adapter count must equal the list length, here 2.
        banner.setValue(ads);
        MZBannerView pager = (MZBannerView) banner.findViewById(R.id.banner);
        assertEquals(2, pager.getViewPager().getAdapter().getCount());
        // Moving to item 1 makes the pager lay out pages around it. Clicking every laid-out child
        // and collecting the urls in a set checks that both ads are reachable, whatever the child
        // order.
        pager.getViewPager().setCurrentItem(1);
        Wait.until(() -> pager.getViewPager().getChildCount() > 0);
        for (int i = 0; i < pager.getViewPager().getChildCount(); i++) {
            pager.getViewPager().getChildAt(i).performClick();
        }
        // Every page shown opens its own ad.
        java.util.Set<String> urls = new java.util.HashSet<String>();
        // Two starts are read and compared as a set, so A and B may come in either order.
        urls.add(Shadows.shadowOf(host).getNextStartedActivity().getStringExtra("url"));
        urls.add(Shadows.shadowOf(host).getNextStartedActivity().getStringExtra("url"));
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("http://127.0.0.1:1/a", "http://127.0.0.1:1/b")), urls);
    }

    /**
     * A second setValue must replace the pages, not add to them. After the A and B list comes the
     * one-ad C list, so the count must be 1 and the only page must open C's link.
     */
    @Test
    public void aNewAdListReplacesThePages() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyBannerview banner = new MyBannerview(host);
        host.setContentView(banner);
        banner.setValue(ads("[{\"title\":\"A\",\"link\":\"http://127.0.0.1:1/a\",\"images\":[{\"link\":\"\"}]},"
                + "{\"title\":\"B\",\"link\":\"http://127.0.0.1:1/b\",\"images\":[{\"link\":\"\"}]}]"));
        banner.setValue(ads("[{\"title\":\"C\",\"link\":\"http://127.0.0.1:1/c\",\"images\":[{\"link\":\"\"}]}]"));
        MZBannerView pager = (MZBannerView) banner.findViewById(R.id.banner);
        assertEquals(1, pager.getViewPager().getAdapter().getCount());
        Wait.until(() -> pager.getViewPager().getChildCount() > 0);
        pager.getViewPager().getChildAt(0).performClick();
        assertEquals("http://127.0.0.1:1/c", Shadows.shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }

    private static List<LZAds> ads(String json) {
        return new Gson().fromJson(json, new TypeToken<List<LZAds>>() { }.getType());
    }
}
