/*
 * Tests the post actions in the popup and blocking from a profile, against a store seeded by seed
 * with a topic run by one manager and a post by a member who follows the topic. signIn stores a
 * token directly instead of calling the sign-in API. openDetail opens NewsDetailActivity on the
 * post and returns its bound row, and openPopup is shared with CiyuanNewsSharePopupHelperTest.
 * Popup items are found by numeric view ids, as the tests use them: 17 report, 18 stick, 19
 * announce, 102 copy link. Results are checked by polling the store, the latest toast or the
 * latest dialog, and every store read happens under the store's lock.
 */
package com.melrerex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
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
import com.melrerex.user.UserInfoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The post actions that CiyuanNewsSharePopupHelperTest leaves: the topic's manager sticks,
 * unsticks and announces a member's post; a reader reports it, copies its link, and blocks its author
 * (this build offers blocking on the author's profile, opened from the post's avatar). Each starts from
 * the post's row on the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CiyuanNewsManagerActionsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Store of the current rule's server, cached by seed for the helpers and the polling lambdas.
     */
    private Store st;
    /**
     * Ids of the topic's manager and of the member who writes the post; each test signs in as one
     * of them.
     */
    private long manager;
    private long author;
    private long postId;

    @Before
    public void seed() {
        st = api.server().store;
        Wait.deviceId();
        AppSettings.clearAllPreference();
        synchronized (st) {
            manager = st.createUser("86", "13800000051", "pw", "领主").get("id").getAsLong();
            author = st.createUser("86", "13800000052", "pw", "成员").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "漫展组");
            topic.addProperty("manager_id", manager);
            // core_members is empty, so the author is only a follower; the manager_id field alone
            // gives the manager the stick and announce items.
            topic.add("core_members", new JsonArray());
            long tid = st.insert("topic", topic).get("id").getAsLong();
            st.link("topic_follow", author, tid);
            JsonObject post = new JsonObject();
            post.addProperty("user_id", author);
            post.addProperty("topic_id", tid);
            post.addProperty("title", "周末漫展");
            post.addProperty("content", "有人一起去吗");
            postId = st.insert("post", post).get("id").getAsLong();
        }
    }

    @Test
    public void managerSticksThenUnsticks() {
        signIn(manager);
        View row = openDetail();
        PopupWindow popup = CiyuanNewsSharePopupHelperTest.openPopup(row);
        // While the post is not stuck, item 18 is titled 置顶.
        assertEquals("置顶", itemTitle(popup, 18));
        popup.getContentView().findViewById(18).performClick();
        // Confirming the dialog sends the request; the wait then polls the stored post until
        // sticky is true.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Wait.until(() -> {
            synchronized (st) {
                // The seeded post has no sticky field, so has is checked first; get on a missing
                // member returns null.
                return st.get("post", postId).has("sticky") && st.get("post", postId).get("sticky").getAsBoolean();
            }
        });

        // opened again, the post comes back stuck and the popup offers to unstick it
        popup = CiyuanNewsSharePopupHelperTest.openPopup(openDetail());
        // After a reload the same item carries the stick_cancel string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stick_cancel), itemTitle(popup, 18));
        popup.getContentView().findViewById(18).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Wait.until(() -> {
            synchronized (st) {
                // sticky exists after the first step, so this check reads it without has.
                return !st.get("post", postId).get("sticky").getAsBoolean();
            }
        });
    }

    @Test
    public void managerAnnouncesThePost() {
        signIn(manager);
        PopupWindow popup = CiyuanNewsSharePopupHelperTest.openPopup(openDetail());
        // Item 19 announces; the wait only needs the field to appear, and its value is asserted
        // afterwards.
        popup.getContentView().findViewById(19).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Wait.until(() -> {
            synchronized (st) {
                return st.get("post", postId).has("announced");
            }
        });
        synchronized (st) {
            assertTrue(st.get("post", postId).get("announced").getAsBoolean());
        }
    }

    @Test
    public void readerReportsThePost() {
        // The reader here is the post's author, which is the user the report row must name.
        signIn(author);
        PopupWindow popup = CiyuanNewsSharePopupHelperTest.openPopup(openDetail());
        popup.getContentView().findViewById(17).performClick();
        Wait.until(() -> "举报成功".equals(Wait.toastText()));
        synchronized (st) {
            // newestFirst puts the most recent report first; only one report is written in this
            // test.
            JsonObject report = st.newestFirst("report").get(0);
            assertEquals("post", report.get("kind").getAsString());
            assertEquals(postId, report.get("target_id").getAsLong());
            assertEquals(author, report.get("user_id").getAsLong());
        }
    }

    @Test
    public void copyLinkPutsThePostsLinkOnTheClipboard() {
        signIn(author);
        PopupWindow popup = CiyuanNewsSharePopupHelperTest.openPopup(openDetail());
        // Item 102 copies the link; the expected clip text is built from the seeded postId.
        popup.getContentView().findViewById(102).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://app.example/posts/" + postId + "/share", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_copy_success), Wait.toastText());
        Wait.until(() -> !popup.isShowing()); // the popup closes after its exit animation
    }

    @Test
    public void readerBlocksThePostsAuthorFromTheirProfile() {
        // The manager signs in and blocks the author from the author's profile.
        signIn(manager);
        View row = openDetail();
        row.findViewById(R.id.riv_avator).performClick();
        // The row's context is the detail activity, so that activity's recorded intents hold the
        // profile launch.
        Intent profile = shadowOf((android.app.Activity) row.getContext()).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The default of -1 makes a missing uid extra fail against the author's id.
        assertEquals(author, profile.getLongExtra("uid", -1));
        // Robolectric records the launch without starting it, so the profile activity is built
        // from that intent.
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        final View more = screen.findViewById(R.id.iv_more);
        // iv_more becomes visible only after the profile has loaded.
        Wait.until(() -> more.getVisibility() == View.VISIBLE);

        // The previous popup is kept so the identity check below cannot accept a leftover popup.
        final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != before && popup.isShowing());
        assertEquals("拉黑", ((TextView) popup.getContentView().findViewById(R.id.tv_black_or_un_black)).getText().toString());
        popup.getContentView().findViewById(R.id.ll_black).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Polls the dialog text until the result dialog is showing.
        Wait.until(() -> "拉黑成功".equals(dialogMessage()));
        synchronized (st) {
            assertTrue(st.linked("block", manager, author));
        }
    }

    /**
     * Returns null when there is no dialog, when it is not showing, or when it has no tv_message
     * view, so it can be polled before the result dialog appears without throwing.
     */
    private static String dialogMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        View message = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_message);
        return message == null ? null : ((TextView) message).getText().toString();
    }

    /**
     * Issues a token for uid under the store lock and saves it with Store.TOKEN_LIFETIME, so the
     * app treats that user as signed in.
     */
    private void signIn(long uid) {
        synchronized (st) {
            AppSettings.saveUserSigninInfo(st.issueToken(uid), uid, Store.TOKEN_LIFETIME);
        }
    }

    /** Opens the post as the post rows do and returns its row once the share button is bound. */
    private View openDetail() {
        // The detail screen gets the post through the "pid" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("pid", postId);
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.news_detail_listview)).getRefreshableView();
        // Polls until the first data row has an ll_share view, then builds the returned row with a
        // second getView call.
        Wait.until(() -> list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_share) != null);
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    /**
     * Finds the item by its view id inside the popup and reads the text of that item's title
     * child.
     */
    private static String itemTitle(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id).findViewById(R.id.title)).getText().toString();
    }
}
