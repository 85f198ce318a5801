/*
 * Seeds a post and three users who like it in the stub store, signed in as the author. It opens
 * the likers screen with the post id as a String extra named pid, then waits until the list holds
 * exactly three data rows.
 */
package com.melrerex.news.timeline;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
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

/** Who liked: the likers list of a post (opened from the likers' avatars with "pid"). */
@RunWith(RobolectricTestRunner.class)
public class LikerListActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void listsThePostsLikers() {
        Store st = api.server().store;
        long pid;
        synchronized (st) {
            long author = st.createUser(null, "13800000011", "pw", "作者").get("id").getAsLong();
            JsonObject post = new JsonObject();
            post.addProperty("user_id", author);
            post.addProperty("content", "求赞");
            pid = st.insert("post", post).get("id").getAsLong();
            for (int i = 0; i < 3; i++) {
                // Appending the loop index gives each fan a different phone number and name, so
                // three separate users like the post.
                long fan = st.createUser(null, "1390000000" + i, "pw", "粉丝" + i).get("id").getAsLong();
                st.link("like_post", fan, pid);
            }
            AppSettings.saveUserSigninInfo(st.issueToken(author), author, Store.TOKEN_LIFETIME);
        }
        // The screen reads pid as a String, so the long id is converted before it is put in the
        // intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LikerListActivity.class).putExtra("pid", String.valueOf(pid));
        LikerListActivity activity = Robolectric.buildActivity(LikerListActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.liker_listview)).getRefreshableView();
        // Header and footer views are subtracted so that only liker rows are counted.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
