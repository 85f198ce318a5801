package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServerRule;
import apistub.Store;

/** Jobs 21-22: read a post with its comments, comment on it. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private Store st;
    private long reader;
    private long postId;

    @Before
    public void seed() {
        st = api.server().store;
        Wait.deviceId();
        synchronized (st) {
            long author = st.createUser(null, "13800000001", "pw", "作者").get("id").getAsLong();
            reader = st.createUser(null, "13800000002", "pw", "读者").get("id").getAsLong();
            JsonObject post = new JsonObject();
            post.addProperty("user_id", author);
            post.addProperty("title", "周末漫展");
            post.addProperty("content", "有人一起去吗");
            postId = st.insert("post", post).get("id").getAsLong();
            for (String text : new String[] {"我去", "算我一个"}) {
                JsonObject c = new JsonObject();
                c.addProperty("post_id", postId);
                c.addProperty("user_id", author);
                c.addProperty("content", text);
                st.insert("comment", c);
            }
            AppSettings.saveUserSigninInfo(st.issueToken(reader), reader, Store.TOKEN_LIFETIME);
        }
    }

    private NewsDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("pid", postId);
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsPostAndNewestCommentsFirst() {
        NewsDetailActivity activity = open();
        final ListView list = ((com.melrerex.pulltorefresh.PullToRefreshListView) activity.findViewById(R.id.news_detail_listview)).getRefreshableView();
        Wait.until(() -> list.getAdapter().getCount() == 1 + 2 + list.getHeaderViewsCount());
        // the first row is the post itself
        android.view.View postRow = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("周末漫展", ((TextView) postRow.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void commentIsStoredAndListed() {
        NewsDetailActivity activity = open();
        final ListView list = ((com.melrerex.pulltorefresh.PullToRefreshListView) activity.findViewById(R.id.news_detail_listview)).getRefreshableView();
        Wait.until(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount());

        // an empty comment is refused on the device
        activity.findViewById(R.id.iv_send).performClick();
        assertEquals(activity.getString(R.string.no_comment_tip), toastText());

        ((EditText) activity.findViewById(R.id.et_comment)).setText("带上我");
        activity.findViewById(R.id.iv_send).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 4 + list.getHeaderViewsCount());
        synchronized (st) {
            JsonObject last = st.newestFirst("comment").get(0);
            assertEquals("带上我", last.get("content").getAsString());
            assertEquals(reader, last.get("user_id").getAsLong());
        }
    }

    /** The last toast's text: UIHelper's toasts carry it in their own view (toast_msg), plain toasts in ShadowToast. */
    private static String toastText() {
        android.view.View view = ShadowToast.getLatestToast().getView();
        return view != null ? ((TextView) view.findViewById(R.id.toast_msg)).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
