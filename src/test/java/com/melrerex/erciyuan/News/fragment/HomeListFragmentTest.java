/*
 * Checks that HomeListFragment, hosted in a bare FragmentActivity under Robolectric, builds its
 * list from the stub server. Selected posts show newest first, with the home_timeline ad at index
 * 2. Recommended posts join the same list. The posts still show when the ads endpoint answers with
 * an error or with a result of the wrong shape. Each test seeds the stub's Store, attaches the
 * fragment with commitNow, then polls with Wait.until because the loads answer asynchronously. It
 * finally reads either the ListView's adapter or the fragment's exploreItems.
 */
package com.melrerex.erciyuan.News.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.ads.bean.LZAds;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZExplore;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;
import apistub.ApiServerRule;
import apistub.Store;

/**
 * The home page's selected list asks the ad service for its slots, and the timeline ad
 * the service answers shows as the third row among the selected posts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListFragmentTest {

    /**
     * Gives each test its own stub server; api.server() reaches both its Store and its routes.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void timelineAdShowsAmongSelectedPosts() {
        // Sets up the device id before any request goes out, as every test in this class does
        // first.
        Wait.deviceId();
        Store st = api.server().store;
        // The inserts run while holding the store's monitor, so any code that synchronizes on the
        // same store sees the user, all five posts and the ad together.
        synchronized (st) {
            long author = st.createUser(null, "13800000041", "pw", "编辑").get("id").getAsLong();
            for (int i = 0; i < 5; i++) {
                st.insert("post", ApiServer.obj("user_id", author, "content", "精选" + i, "jingxuan", true));
            }
            st.insert("ads", ApiServer.obj("slot", "home_timeline", "title", "夏日活动", "type", "post",
                    "link", "http://127.0.0.1:1/summer", "images", new JsonArray()));
        }

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeListFragment list = new HomeListFragment();
        // commitNow attaches the fragment synchronously, so getView() on the next line is already
        // non-null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        final ListView listView = ((PullToRefreshListView) list.getView().findViewById(R.id.common_pull_to_refreshview))
                .getRefreshableView();
        // Counts only data rows, leaving out headers and footers: 5 selected posts plus 1 ad make
        // 6 once both the posts and the ads have answered.
        Wait.until(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 6);

        ListAdapter adapter = listView.getAdapter();
        // Adapter positions include the header rows, so data index 2 sits at headers + 2; view
        // type 7 is the same item type the second test counts as an ad.
        assertEquals(7, adapter.getItemViewType(listView.getHeaderViewsCount() + 2));
        LZExplore ad = list.exploreItems.get(2);
        assertEquals("夏日活动", ((LZAds) ad.getExpandObject()).getTitle());
        // The last inserted post heads the list, so the posts run newest first.
        assertEquals("精选4", list.exploreItems.get(0).getLzNews().getText());

        // a tap on the ad opens its link
        adapter.getView(listView.getHeaderViewsCount() + 2, null, listView).performClick();
        // The tap starts an activity from the host, and its "url" extra carries the ad's link.
        android.content.Intent page = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/summer", page.getStringExtra("url"));
    }

    @Test
    public void recommendedPostsKeepTheTimelineAd() {
        Wait.deviceId();
        Store st = api.server().store;
        synchronized (st) {
            long author = st.createUser(null, "13800000042", "pw", "编辑").get("id").getAsLong();
            for (int i = 0; i < 2; i++) {
                st.insert("post", ApiServer.obj("user_id", author, "content", "推荐" + i, "recommended", true));
            }
            for (int i = 0; i < 5; i++) {
                st.insert("post", ApiServer.obj("user_id", author, "content", "精选" + i, "jingxuan", true));
            }
            st.insert("ads", ApiServer.obj("slot", "home_timeline", "title", "夏日活动", "type", "post",
                    "link", "http://127.0.0.1:1/summer", "images", new JsonArray()));
        }

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeListFragment list = new HomeListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // The wait ends at the first non-empty list, so the size of 8 (2 recommended + 5 selected
        // + 1 ad) must already hold at that moment.
        Wait.until(() -> !list.exploreItems.isEmpty());
        // five selected posts, the two recommended ones among them, and the ad
        assertEquals(8, list.exploreItems.size());
        // Exactly one item of type 7 shows the recommended posts neither added a second ad nor
        // dropped the first.
        int ads = 0;
        for (LZExplore item : list.exploreItems) {
            if (item.getItemType() == 7) {
                ads++;
            }
        }
        assertEquals(1, ads);
    }

    @Test
    public void refusedAdsStillShowTheSelectedPosts() {
        // the ad service answers an error code, without a result
        selectedPostsShowWhenTheAdsAnswer("13800000043", ApiServer.obj("error_code", 1));
    }

    @Test
    public void adsAnswerWithAListResultStillShowsTheSelectedPosts() {
        // the result is a list, not the object by slot the fetcher reads
        selectedPostsShowWhenTheAdsAnswer("13800000044", ApiServer.obj("error_code", 0, "result", new JsonArray()));
    }

    /**
     * Shared body of the two tests above: three selected posts, and the given JSON as the answer
     * to the ads route; the newest post, 精选2, must still head the list.
     */
    private void selectedPostsShowWhenTheAdsAnswer(String phone, JsonObject adsAnswer) {
        Wait.deviceId();
        Store st = api.server().store;
        synchronized (st) {
            long author = st.createUser(null, phone, "pw", "编辑").get("id").getAsLong();
            for (int i = 0; i < 3; i++) {
                st.insert("post", ApiServer.obj("user_id", author, "content", "精选" + i, "jingxuan", true));
            }
        }
        // Replaces the ads route after seeding, so every request to it gets the same adsAnswer
        // object back.
        api.server().route("/api/v1/ads/", req -> adsAnswer);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeListFragment list = new HomeListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        Wait.until(() -> !list.exploreItems.isEmpty());
        assertEquals("精选2", list.exploreItems.get(0).getLzNews().getText());
    }
}
