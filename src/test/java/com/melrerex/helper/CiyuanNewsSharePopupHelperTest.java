/*
 * Seeds a topic run by another user and a post by the signed-in author, who only follows that
 * topic, then exercises the post's action popup on the detail screen. The test opens the popup
 * twice from the same bound row. The first time it favourites the post and checks the
 * favorite_post link in the store. The second time it checks that item 21 now offers removal, then
 * deletes the post through the confirm dialog and checks the deleted flag. openPopup is static and
 * package-visible so that CiyuanNewsManagerActionsTest opens the popup the same way.
 */
package com.melrerex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import apistub.ApiServerRule;
import apistub.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.news.NewsDetailActivity;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The post's share button on the detail screen opens the action popup (via
 * CiyuanSharePopupHelper); its author favourites the post (stored on the server) and deletes it.
 * The author follows the post's topic without managing it, so sticking and announcing are not offered.
 */
@RunWith(RobolectricTestRunner.class)
public class CiyuanNewsSharePopupHelperTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Store, signed-in author id and post id, set in seed for each test.
     */
    private Store st;
    private long me;
    private long postId;

    @Before
    public void seed() {
        st = api.server().store;
        Wait.deviceId();
        AppSettings.clearAllPreference();
        synchronized (st) {
            // The topic's manager is a separate user, so the signed-in author is not its manager,
            // which is why item 18 is missing.
            long owner = st.createUser("86", "13800000041", "pw", "领主").get("id").getAsLong();
            me = st.createUser("86", "13800000042", "pw", "作者").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "漫展组");
            topic.addProperty("manager_id", owner);
            topic.add("core_members", new JsonArray());
            long tid = st.insert("topic", topic).get("id").getAsLong();
            // The author follows the topic through a topic_follow link instead of being a core
            // member.
            st.link("topic_follow", me, tid);
            JsonObject post = new JsonObject();
            post.addProperty("user_id", me);
            post.addProperty("topic_id", tid);
            post.addProperty("title", "周末漫展");
            post.addProperty("content", "有人一起去吗");
            postId = st.insert("post", post).get("id").getAsLong();
            // Saving the token directly signs the author in without a network call.
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
    }

    @Test
    public void authorFavouritesThenDeletesThePost() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("pid", postId);
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.news_detail_listview)).getRefreshableView();
        // row 0 is the post view from the start; its share button shows once the post is bound
        Wait.until(() -> list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_share) != null);
        // The row is built again after the wait and used for both popup openings.
        View postRow = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);

        PopupWindow popup = openPopup(postRow);
        assertNotNull(popup.getContentView().findViewById(20));   // the author may delete
        assertNull(popup.getContentView().findViewById(18));      // but not stick: no manager
        // Item 21 favourites the post; the toast marks completion before the store is checked.
        popup.getContentView().findViewById(21).performClick();
        Wait.until(() -> "收藏成功".equals(Wait.toastText()));
        synchronized (st) {
            // The favourite is stored as a favorite_post link from the author to the post.
            assertTrue(st.linked("favorite_post", me, postId));
        }

        popup = openPopup(postRow);
        // Once the post is favourited, item 21 shows the delete_collect string.
        assertEquals(activity.getString(R.string.delete_collect),
                ((TextView) popup.getContentView().findViewById(21).findViewById(R.id.title)).getText().toString());
        popup.getContentView().findViewById(20).performClick();
        // Deleting needs the confirm dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Wait.until(() -> activity.getString(R.string.toast_delete_success).equals(Wait.toastText()));
        synchronized (st) {
            // The post row stays in the store with deleted set to true.
            assertTrue(st.get("post", postId).get("deleted").getAsBoolean());
        }
    }

    /** Taps the post's share button and waits for the popup that the topic's member fetch opens. */
    static PopupWindow openPopup(View postRow) {
        // The popup present before the tap, so the wait only accepts a new one.
        final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        postRow.findViewById(R.id.ll_share).performClick();
        Wait.until(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The wait needs a popup that exists, differs from the previous one and is showing.
            return p != null && p != before && p.isShowing();
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
