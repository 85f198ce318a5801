/*
 * Opens ColumnActivity for column 7 with no signed-in user. It checks that the list holds only
 * that column's posts and that the title bar shows the column name passed in the intent.
 */
package com.melrerex.news;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServerRule;
import apistub.Store;

/** A column lists the posts the server filed under it (visitors may read it). */
@RunWith(RobolectricTestRunner.class)
public class ColumnActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void listsTheColumnsPosts() {
        Store st = api.server().store;
        synchronized (st) {
            long author = st.createUser(null, "13800000021", "pw", "编辑").get("id").getAsLong();
            // Two posts are filed under column 7 and one under column 8, so column 7 should list
            // 2.
            for (String column : new String[] {"7", "7", "8"}) {
                JsonObject post = new JsonObject();
                post.addProperty("user_id", author);
                post.addProperty("content", "专栏" + column);
                post.addProperty("column_id", column);
                st.insert("post", post);
            }
        }
        // ColumnActivity takes the column id and name from the columnId and columnName extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColumnActivity.class)
                .putExtra("columnId", "7").putExtra("columnName", "周末推荐");
        ColumnActivity activity = Robolectric.buildActivity(ColumnActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.column_news_listview)).getRefreshableView();
        // Header and footer rows are taken off the adapter count, and the wait lets the column
        // request answer first.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The title bar's view with tag 0 holds the title text.
        assertEquals("周末推荐", ((android.widget.TextView) activity.findViewById(R.id.title_bar_view).findViewWithTag(0)).getText().toString());
    }
}
