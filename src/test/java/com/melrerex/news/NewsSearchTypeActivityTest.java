/*
 * Checks that a search's post list, opened the way the router opens it for type 2, lists only
 * posts whose text holds the keyword and searches again when the keyword box changes. The test
 * seeds posts in the stub server's store, routes from a bare host activity to capture the started
 * intent, and builds the search screen from that intent. Row counts and titles are read through
 * the list adapter, with the pull-to-refresh header and footer rows left out.
 */
package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.api.router.ActionRouter;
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

import java.util.concurrent.TimeUnit;

/**
 * Posts: "more posts" of a search (type 2, as the search screen's post section opens it)
 * lists only the posts whose text holds the keyword; a new keyword typed in the box searches again,
 * and one that matches nothing leaves the list empty.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchTypeActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void morePostsListsOnlyMatchingPosts() {
        Wait.deviceId();
        Store st = api.server().store;
        synchronized (st) {
            long author = st.createUser("86", "13800000441", "pw", "画手").get("id").getAsLong();
            // Two of the three texts hold "画画", so the first search should list two rows and the
            // third post should be left out.
            for (String text : new String[]{"画画入门", "今天唱歌", "周末一起画画"}) {
                st.insert("post", ApiServer.obj("user_id", author, "content", text));
            }
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.openSearchResult(host, "画画", 2, 2);
        // Robolectric records a started activity instead of launching it, so the test takes the
        // router's intent and builds the screen from it by hand.
        Intent intent = shadowOf(host).getNextStartedActivity();
        NewsSearchTypeActivity screen = Robolectric.buildActivity(NewsSearchTypeActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.topic_listview)).getRefreshableView();

        // The post inserted later is expected first, so the list is not in insertion order.
        Wait.until(() -> rows(list) == 2);
        assertEquals("周末一起画画", title(list, 0));
        assertEquals("画画入门", title(list, 1));

        ((EditText) screen.findViewById(R.id.et_search_key)).setText("跳舞");
        // Advances the main looper clock so that work the text change posts with a delay runs
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // No seeded post holds "跳舞", so the list has to drop to zero rows.
        Wait.until(() -> rows(list) == 0);

        ((EditText) screen.findViewById(R.id.et_search_key)).setText("唱歌");
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Wait.until(() -> rows(list) == 1);
        assertTrue(title(list, 0).contains("唱歌"));
    }

    /**
     * Adapter positions count header rows first, so data row 0 sits at position
     * getHeaderViewsCount().
     */
    private static String title(ListView list, int row) {
        View v = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        return ((TextView) v.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Only data rows are counted: for example, an adapter count of 4 with one header and one
     * footer gives 2.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
