/*
 * Checks the favourite-posts screen against a stub server store that is seeded under its lock
 * before the activity is built. One test favourites the first and third of three posts and expects
 * two rows, with the post linked later first in the adapter's data. The other favourites a post
 * that has a reply from a user whose name holds a full-width colon, and looks for the whole reply
 * line in the post's comment slots.
 */
package com.melrerex.news.favourite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZNews;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServerRule;
import apistub.Store;

/** The favourite posts list shows the posts the user favourited, newest favourite first. */
@RunWith(RobolectricTestRunner.class)
public class FavouritePostActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void listsFavouritedPosts() {
        Store st = api.server().store;
        synchronized (st) {
            long me = st.createUser(null, "13800000003", "pw", "收藏者").get("id").getAsLong();
            long[] ids = new long[3];
            for (int i = 0; i < 3; i++) {
                JsonObject post = new JsonObject();
                post.addProperty("user_id", me);
                post.addProperty("content", "帖子" + i);
                ids[i] = st.insert("post", post).get("id").getAsLong();
            }
            // Only posts 0 and 2 are linked, 2 last, so the data should read 帖子2 then 帖子0, and 帖子1
            // must not appear.
            st.link("favorite_post", me, ids[0]);
            st.link("favorite_post", me, ids[2]);
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        FavouritePostActivity activity = Robolectric.buildActivity(FavouritePostActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        // Counts data rows only. Example: 4 adapter entries with one header and one footer give 2.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // newest favourite first
        android.widget.ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter when it has headers or footers;
        // unwrapping reaches NormalNewsAdapter and its data list.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        assertEquals("帖子2", ((com.melrerex.news.NormalNewsAdapter) adapter).getData().get(0).getText());
    }

    @Test
    public void replyByANameWithAFullWidthColonIsShownUnderThePost() {
        Store st = api.server().store;
        synchronized (st) {
            long me = st.createUser(null, "13800000004", "pw", "收藏者").get("id").getAsLong();
            // The name holds the same full-width colon the reply line uses before the reply text,
            // so the line must keep the whole name intact.
            long replier = st.createUser(null, "13800000005", "pw", "乙：丙").get("id").getAsLong();
            long post = st.insert("post", apistub.ApiServer.obj("user_id", me, "content", "帖子")).get("id").getAsLong();
            long first = st.insert("comment", apistub.ApiServer.obj("post_id", post, "user_id", me, "content", "好")).get("id").getAsLong();
            // replyed_id points at the first comment, which makes this a reply to the post owner's
            // comment.
            st.insert("comment", apistub.ApiServer.obj("post_id", post, "user_id", replier, "content", "是", "replyed_id", first));
            st.link("favorite_post", me, post);
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        FavouritePostActivity activity = Robolectric.buildActivity(FavouritePostActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // Position getHeaderViewsCount() is the first data row after the headers.
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        String shown = "";
        // The reply may fill either comment slot, so both texts are joined with newlines and
        // searched; the joined text also serves as the failure message.
        for (int id : new int[] {R.id.tv_first_comment, R.id.tv_second_comment}) {
            shown += ((android.widget.TextView) row.findViewById(id)).getText() + "\n";
        }
        assertTrue(shown, shown.contains("乙：丙 回复收藏者：是"));
    }
}
