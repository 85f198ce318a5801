/*
 * Checks searching within one topic through its screens and the shared stub server. Each test
 * first seeds the server's store under its lock, signs a user in and opens the search screen. It
 * then types a keyword into the search box, lets the main looper run and waits for the list to
 * reach the expected row count. The first test reaches the screen by tapping a topic header's
 * search bar. The other two build the screen from an intent and use pull-up refreshes to check
 * that results arrive in pages of 20.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import apistub.ApiServer;
import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Posts in a topic: the topic header's search bar opens the search of the topic's posts;
 * a keyword lists only that topic's posts holding it (not other topics' posts), one that matches
 * nothing leaves the list empty. A visitor's tap opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPostInTopicActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void searchBarListsMatchingPostsOfTheTopicOnly() {
        Wait.deviceId();
        Store st = api.server().store;
        long me;
        long tid;
        // Seeding holds the store's monitor, so code that synchronizes on the same store sees all
        // of these rows together.
        synchronized (st) {
            me = st.createUser("86", "13800000445", "pw", "画手").get("id").getAsLong();
            tid = topic(st, me, "画画次元");
            long other = topic(st, me, "唱歌次元");
            st.insert("post", ApiServer.obj("user_id", me, "topic_id", tid, "content", "画画入门"));
            st.insert("post", ApiServer.obj("user_id", me, "topic_id", tid, "content", "今天不画"));
            // The keyword used below occurs in the first post and in this other topic's post, but
            // not in the second post, which holds the character only once; a correct search
            // therefore gives exactly one row.
            st.insert("post", ApiServer.obj("user_id", me, "topic_id", other, "content", "边唱歌边画画"));
        }
        LZTopic topic = new LZTopic();
        topic.setId(tid);
        topic.setTitle("画画次元");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CiyuanSimpleTopicView header = new CiyuanSimpleTopicView(host);
        header.setTopic(topic);

        // a visitor is asked to sign in first
        AppSettings.clearUserSigninInfo();
        header.findViewById(R.id.rl_search_bar).performClick();
        // With no one signed in, the tap must record no started activity on the host.
        assertNull(shadowOf(host).getNextStartedActivity());

        AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        header.findViewById(R.id.rl_search_bar).performClick();
        // The search screen is built from the very intent the header sent, so it searches whatever
        // topic the header passed along.
        Intent intent = shadowOf(host).getNextStartedActivity();
        SearchPostInTopicActivity screen = Robolectric.buildActivity(SearchPostInTopicActivity.class, intent)
                .setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.post_listview)).getRefreshableView();
        EditText box = (EditText) screen.findViewById(R.id.et_search_key);

        box.setText("画画");
        // Runs the main-looper tasks due within the next 200 ms, so any delayed work the text
        // change posted gets its turn before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Wait.until(() -> rows(list) == 1);
        // Position getHeaderViewsCount() is the first data row, past any header views.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("画画入门", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        box.setText("跳舞");
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // A keyword found in no post must bring the count to zero, so a new search replaces the
        // old rows rather than adding to them.
        Wait.until(() -> rows(list) == 0);
    }

    @Test
    public void pullingUpLoadsTheNextPageOfResults() {
        SearchPostInTopicActivity screen = searchOfTopicWithPosts("13800000446", 45);
        PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.post_listview);
        final ListView list = ptr.getRefreshableView();

        ((EditText) screen.findViewById(R.id.et_search_key)).setText("画画");
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // 45 matching posts give a first page of 20, then 40 after one pull and 45 after the next;
        // the pull mode must already point at the end.
        Wait.until(() -> rows(list) == 20);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ptr.getMode());

        // each pull from the end asks for the next page of the same search
        ptr.setRefreshing();
        Wait.until(() -> rows(list) == 40);
        ptr.setRefreshing();
        Wait.until(() -> rows(list) == 45);
    }

    @Test
    public void pullingUpAfterClearingTheBoxLoadsMoreOfTheLastSearch() {
        SearchPostInTopicActivity screen = searchOfTopicWithPosts("13800000447", 25);
        PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.post_listview);
        final ListView list = ptr.getRefreshableView();
        EditText box = (EditText) screen.findViewById(R.id.et_search_key);

        box.setText("画画");
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Wait.until(() -> rows(list) == 20);
        // The box is cleared before the pull, yet 25 rows are expected: the earlier 20 stay and
        // the pull fetches the last 5 for the last keyword, not for the empty box.
        box.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);

        ptr.setRefreshing();
        Wait.until(() -> rows(list) == 25);
    }

    /** The search screen of a new topic "画画次元" whose manager, signed in, wrote that many posts "画画第i张". */
    private SearchPostInTopicActivity searchOfTopicWithPosts(String phone, int posts) {
        Wait.deviceId();
        Store st = api.server().store;
        long me;
        long tid;
        synchronized (st) {
            me = st.createUser("86", phone, "pw", "画手").get("id").getAsLong();
            tid = topic(st, me, "画画次元");
            for (int i = 0; i < posts; i++) {
                st.insert("post", ApiServer.obj("user_id", me, "topic_id", tid, "content", "画画第" + i + "张"));
            }
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        LZTopic topic = new LZTopic();
        topic.setId(tid);
        topic.setTitle("画画次元");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPostInTopicActivity.class);
        intent.putExtra("topic", topic);
        return Robolectric.buildActivity(SearchPostInTopicActivity.class, intent).setup().get();
    }

    /**
     * The id comes from the record insert returns, and manager_id and an empty core_members list
     * are filled in alongside the title.
     */
    private static long topic(Store st, long manager, String title) {
        JsonObject t = new JsonObject();
        t.addProperty("title", title);
        t.addProperty("manager_id", manager);
        t.add("core_members", new JsonArray());
        return st.insert("topic", t).get("id").getAsLong();
    }

    /**
     * Counts only data rows; for example, an adapter count of 23 with 1 header and 2 footers gives
     * 20.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
