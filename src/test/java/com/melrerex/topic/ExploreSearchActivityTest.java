/*
 * Robolectric tests of the explore search screen, run against the stub API server. Each test seeds
 * a signed-in user and topics, types into the search box and idles the main looper 200 ms. It then
 * polls the count of data rows through the rows helper. The first test checks topic results, the
 * empty tip and the user tab; the second makes every user search fail, pulls up on that tab and
 * checks that the screen stays open.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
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

/** Typing a keyword in the search box lists the matching topics; a keyword with none shows the tip;
 * the user tab searches users with the same keyword. */
@RunWith(RobolectricTestRunner.class)
public class ExploreSearchActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void typedKeywordListsMatchingTopics() {
        Store st = api.server().store;
        synchronized (st) {
            long me = st.createUser("86", "13800000461", "pw", "我").get("id").getAsLong();
            // This user's name holds the second keyword; they can be found only through the user
            // tab.
            st.createUser("86", "13800000462", "pw", "跳舞的猫");
            for (String title : new String[]{"画画部", "唱歌部", "画画交流"}) {
                JsonObject t = new JsonObject();
                t.addProperty("title", title);
                t.addProperty("manager_id", me);
                t.add("core_members", new JsonArray());
                st.insert("topic", t);
            }
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }

        // The screen is opened through ActivityLauncher from a blank host activity, and the intent
        // it started is reused, so the test covers whatever extras that helper sets.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityLauncher.startToExploreSearchTwoPointZeroActivity(host);
        android.content.Intent intent = shadowOf(host).getNextStartedActivity();
        ExploreSearchActivity screen = Robolectric.buildActivity(ExploreSearchActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.serach_listview)).getRefreshableView();
        EditText box = (EditText) screen.findViewById(R.id.et_search_key);

        box.setText("画画");
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // Two of the three seeded titles contain the first keyword, so two rows; the first of them
        // must start with it.
        Wait.until(() -> rows(list) == 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.serach_listview).getVisibility());
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(true, ((TextView) first.findViewById(R.id.tv_title)).getText().toString().startsWith("画画"));

        box.setText("跳舞");
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // No topic title matches the second keyword, so the list empties and the no-topic tip
        // becomes visible with its message.
        Wait.until(() -> rows(list) == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_tips).getVisibility());
        assertEquals("没有找到该次元哦", ((TextView) screen.findViewById(R.id.tv_tips)).getText().toString());

        // the user tab runs the same keyword against users
        screen.findViewById(R.id.rl_search_user).performClick();
        // The tab switch reruns the kept keyword against users: one user matches, and the tip
        // becomes INVISIBLE rather than GONE.
        Wait.until(() -> rows(list) == 1);
        View user = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("跳舞的猫", ((TextView) user.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_tips).getVisibility());
    }

    @Test
    public void pullingUpOnTheUserTabAfterItsSearchFailedKeepsTheScreen() {
        Store st = api.server().store;
        synchronized (st) {
            long me = st.createUser("86", "13800000463", "pw", "我").get("id").getAsLong();
            // Twenty-one matching topics are one more than the first page of 20 that the test
            // waits for, so the topic tab has more to load.
            for (int i = 0; i < 21; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("title", "画画" + i);
                t.addProperty("manager_id", me);
                t.add("core_members", new JsonArray());
                st.insert("topic", t);
            }
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        // Every request to the user search route now fails with a server error, so the user tab's
        // first search fails.
        api.server().route("/account/search", req -> {
            throw new ApiServer.ApiError(Store.ERR_SERVER, "server error");
        });

        ExploreSearchActivity screen = Robolectric.buildActivity(ExploreSearchActivity.class).setup().get();
        final PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.serach_listview);
        ((EditText) screen.findViewById(R.id.et_search_key)).setText("画画");
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // a first page of topics, with more to pull up
        Wait.until(() -> rows(ptr.getRefreshableView()) == 20);

        screen.findViewById(R.id.rl_search_user).performClick();
        // Waiting until refreshing stops lets the failed user search end before the pull-up is
        // made.
        Wait.until(() -> !ptr.isRefreshing());
        // The pull-up callback is invoked directly on the user tab after its failed search;
        // afterwards the activity must not be finishing.
        screen.onPullUpToLoadMore(ptr);
        Wait.until(() -> !ptr.isRefreshing());
        assertEquals(false, screen.isFinishing());
    }

    /**
     * Counts data rows only, the adapter count minus header and footer views.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
