/*
 * Robolectric test that the hot post list shows posts in the order the stub server ranks them.
 * Three posts by one author are seeded and only the second gets likes. The activity starts from a
 * plain intent, and once three rows load the test builds the first two row views through the
 * adapter and reads their text.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * Hot posts (CiyuanHotPostView opens ExploreHotPostListActivity with a plain intent): the
 * list shows the server's posts, the most liked and commented first.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreHotPostListActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void listsPostsHottestFirst() {
        Store st = api.server().store;
        Wait.deviceId();
        // Seeding under the store's monitor keeps any code that also synchronizes on the store
        // from reading these rows half-written.
        synchronized (st) {
            long author = st.createUser(null, "13800000051", "pw", "作者").get("id").getAsLong();
            long fan = st.createUser(null, "13800000052", "pw", "粉丝").get("id").getAsLong();
            long[] ids = new long[3];
            String[] texts = {"冷门帖", "热门帖", "新帖"};
            for (int i = 0; i < 3; i++) {
                JsonObject post = new JsonObject();
                post.addProperty("user_id", author);
                post.addProperty("content", texts[i]);
                ids[i] = st.insert("post", post).get("id").getAsLong();
            }
            // Two likes make the second post the hottest. The other two have none, and between
            // them the expected order puts the one inserted last first.
            st.link("like_post", fan, ids[1]);
            st.link("like_post", author, ids[1]);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExploreHotPostListActivity.class);
        ExploreHotPostListActivity activity = Robolectric.buildActivity(ExploreHotPostListActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.hot_post_listview)).getRefreshableView();
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);

        // Adapter positions start with the header views, so the first data row sits at position
        // getHeaderViewsCount().
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("热门帖", ((TextView) first.findViewById(R.id.tv_desc)).getText().toString());
        View second = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("新帖", ((TextView) second.findViewById(R.id.tv_desc)).getText().toString());
    }
}
