/*
 * Tests that place explore tabs into a bare FragmentActivity, run against the stub API server's
 * store, and check what the tab's list shows. seed registers one author before each test, and post
 * writes rows for that author. Each test writes to the store first and calls show afterwards, so
 * the tab's first load already sees the seeded rows. show then polls until the list holds an exact
 * number of post rows, and the assertions read rows through the adapter. All store access here
 * happens inside synchronized blocks on the store object.
 */
package com.melrerex.explore.childfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZExplore;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.service.DownloadService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;
import apistub.ApiServerRule;
import apistub.Store;

/**
 * The second explore tree: a tab of explore.childfragment, shown in a plain host as its
 * pager adapter makes it (no arguments), loads on its own and lists only the posts of its feed.
 */
@RunWith(RobolectricTestRunner.class)
public class FragTabsTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own ApiServerRule
     * instance.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Id of the only seeded user; post() sets it as user_id on every post it writes.
     */
    private long author;

    @Before
    public void seed() {
        Wait.deviceId();
        Store st = api.server().store;
        // Store writes are made while holding the store's monitor, the same lock every other store
        // access in these tests takes.
        synchronized (st) {
            author = st.createUser(null, "13800000032", "pw", "作者").get("id").getAsLong();
        }
    }

    /**
     * Builds a post from alternating key/value fields such as ("jingxuan", true) and then sets
     * user_id and content; because addProperty replaces an existing member, these two override any
     * field of the same name.
     */
    private void post(String content, Object... fields) {
        Store st = api.server().store;
        synchronized (st) {
            com.google.gson.JsonObject p = ApiServer.obj(fields);
            p.addProperty("user_id", author);
            p.addProperty("content", content);
            st.insert("post", p);
        }
    }

    /**
     * commitNow attaches the tab synchronously, so its views exist before findViewById runs; the
     * wait compares data rows exactly, e.g. an adapter count of 4 with one header and one footer
     * gives 2, so too many rows keeps the wait going just as too few does.
     */
    private ListView show(Fragment tab, final int posts) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        final ListView list = ((PullToRefreshListView) host.findViewById(R.id.comment_pull_to_refreshview))
                .getRefreshableView();
        Wait.until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == posts);
        return list;
    }

    /**
     * Skips the header rows, so row 0 is the first post, and reads the news text of that LZExplore
     * item.
     */
    private static String text(ListView list, int row) {
        return ((LZExplore) list.getAdapter().getItem(list.getHeaderViewsCount() + row)).getLzNews().getText();
    }

    @Test
    public void recommendTabListsTheSelectedPostsOnly() {
        // The posts are inserted in the order first pick, plain post, second pick; a newest-first
        // list of the jingxuan posts therefore gives 精选二 at row 0 and 精选一 at row 1.
        post("精选一", "jingxuan", true);
        post("普通", "tab", "动漫");
        post("精选二", "jingxuan", true);

        // The tab is built with its no-argument constructor and 2 expected rows, so the
        // non-jingxuan post must be filtered out.
        ListView list = show(new FragRecommend(), 2);
        assertEquals("精选二", text(list, 0));
        assertEquals("精选一", text(list, 1));
    }

    @Test
    public void gameTabShowsFourGamesAboveItsOwnPosts() {
        Store st = api.server().store;
        synchronized (st) {
            // The games are inserted 1 to 5, so newest first the four header slots get games 5, 4,
            // 3 and 2: desc_1 reads 说明5, desc_4 reads 说明2, and game 1 does not appear.
            for (int i = 1; i <= 5; i++) {
                st.insert("game", ApiServer.obj("app_name", "游戏" + i, "description", "说明" + i));
            }
        }
        post("游戏帖", "tab", "游戏");
        post("动漫帖", "tab", "动漫");

        // Only the post tagged 游戏 may count as a row; the 动漫 post must be excluded.
        ListView list = show(new FragGame(), 1);
        assertEquals("游戏帖", text(list, 0));
        // The header takes the first four of the newest-first game list.
        assertEquals("说明5", ((TextView) list.findViewById(R.id.desc_1)).getText().toString());
        assertEquals("说明2", ((TextView) list.findViewById(R.id.desc_4)).getText().toString());
    }

    @Test
    public void gameDownloadServiceDropsItsCancelReceiverWhenDestroyed() {
        Store st = api.server().store;
        synchronized (st) {
            // The game has an android_link, so the header's first download button has a link to
            // pass when it starts DownloadService.
            st.insert("game", ApiServer.obj("app_name", "游戏", "android_link", "http://127.0.0.1:9/game.apk"));
        }
        // No posts are seeded, so the wait ends once the adapter exists with zero data rows.
        ListView list = show(new FragGame(), 0);
        // The listener is only present once the games have loaded, so a click made earlier would
        // do nothing.
        Wait.until(() -> list.findViewById(R.id.download_1).hasOnClickListeners());
        list.findViewById(R.id.download_1).performClick();
        // Robolectric records started services instead of running them, so the test builds the
        // service itself from the recorded intent and runs it through create and destroy.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, started).create().destroy();
        // After destroy, no receiver may remain registered for the "cancle" action.
        assertTrue("cancel receiver outlives the service",
                shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("cancle")).isEmpty());
    }
}
