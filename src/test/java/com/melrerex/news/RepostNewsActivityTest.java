/*
 * Robolectric tests of reposting a post written by another user, checked against the post table of
 * the API server rule. The first test goes the full way: the post detail screen's repost button
 * starts RepostNewsActivity, whose send action stores a post with reposted_id and then starts the
 * success screen. The other two open ShareToLycheeActivity directly through
 * shareScreenWithWordsTyped, which seeds the users and the post, signs in the reader and types the
 * words. Sending then either closes the screen after storing the repost or, with the post marked
 * deleted, shows a toast and leaves the screen open.
 */
package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZNews;
import com.melrerex.news.sendnews.RepostOrCreateNewsSuccessActivity;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServerRule;
import apistub.Store;

/** The repost button of a post row opens the repost screen; the words sent become a repost of the post. */
@RunWith(RobolectricTestRunner.class)
public class RepostNewsActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void repostIsStoredAsARepostOfThePost() {
        Store st = api.server().store;
        Wait.deviceId();
        long me;
        long postId;
        synchronized (st) {
            // The author owns the topic (manager_id) and writes the post; the reader, signed in
            // below, is the one who reposts.
            long author = st.createUser("86", "13800000261", "pw", "作者").get("id").getAsLong();
            me = st.createUser("86", "13800000262", "pw", "读者").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "漫展组");
            topic.addProperty("manager_id", author);
            topic.add("core_members", new JsonArray());
            long tid = st.insert("topic", topic).get("id").getAsLong();
            JsonObject post = new JsonObject();
            post.addProperty("user_id", author);
            post.addProperty("topic_id", tid);
            post.addProperty("content", "有人一起去吗");
            postId = st.insert("post", post).get("id").getAsLong();
            // Only the reader is signed in, so the repost is stored under me and not under the
            // author.
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("pid", postId);
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.news_detail_listview)).getRefreshableView();
        // Rows are rebuilt on each check until the first row after the headers has a repost
        // button, which happens once the post has loaded into the list.
        Wait.until(() -> list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_repost) != null);
        // The row is built again for the click, since the one built inside the wait was not kept.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.ll_repost).performClick();

        // getNextStartedActivity returns the intent the click started, and it is handed unchanged
        // to the repost screen so that screen receives the same extras.
        Intent repost = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepostNewsActivity.class.getName(), repost.getComponent().getClassName());
        RepostNewsActivity screen = Robolectric.buildActivity(RepostNewsActivity.class, repost).setup().get();
        ((EditText) screen.findViewById(R.id.et_repost)).setText("一起去");
        // In the title bar, the view tagged 2 is the send action on this screen.
        screen.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        // The screen finishing marks that the server has answered; only then is the store read.
        Wait.until(screen::isFinishing);

        synchronized (st) {
            // newestFirst puts the just-stored repost at index 0, ahead of the original post.
            JsonObject stored = st.newestFirst("post").get(0);
            assertEquals(postId, stored.get("reposted_id").getAsLong());
            assertEquals(me, stored.get("user_id").getAsLong());
            assertEquals("一起去", stored.get("content").getAsString());
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RepostOrCreateNewsSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The success screen receives the original post (its id is postId), not the new repost.
        assertEquals(postId, ((LZNews) next.getSerializableExtra("repostOrCreateNews")).getId());
    }

    /** The post another user wrote, which the signed-in reader shares below. */
    private long postId;

    /** The reader on the share screen for that post, as SharePopupHelper.shareToLychee opens it, "一起去" typed. */
    private ShareToLycheeActivity shareScreenWithWordsTyped() {
        // Phone numbers 263/264 differ from the first test's 261/262 within this file.
        Store st = api.server().store;
        Wait.deviceId();
        synchronized (st) {
            long author = st.createUser("86", "13800000263", "pw", "作者").get("id").getAsLong();
            long me = st.createUser("86", "13800000264", "pw", "读者").get("id").getAsLong();
            JsonObject post = new JsonObject();
            post.addProperty("user_id", author);
            // Unlike the first test's post, this one has no topic.
            post.addProperty("content", "有人一起去吗");
            postId = st.insert("post", post).get("id").getAsLong();
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        // the extras SharePopupHelper.shareToLychee puts in
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareToLycheeActivity.class)
                .putExtra("title", "").putExtra("content", "有人一起去吗").putExtra("newsId", postId);
        ShareToLycheeActivity screen = Robolectric.buildActivity(ShareToLycheeActivity.class, share).setup().get();
        ((EditText) screen.findViewById(R.id.et_content)).setText("一起去");
        return screen;
    }

    @Test
    public void shareToLycheeClosesOnceTheRepostIsSent() {
        Store st = api.server().store;
        ShareToLycheeActivity screen = shareScreenWithWordsTyped();
        // Sends with the title-bar view tagged 2, as on the repost screen.
        screen.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        Wait.until(screen::isFinishing);

        synchronized (st) {
            JsonObject stored = st.newestFirst("post").get(0);
            // The newest stored post must be a repost of postId that carries the typed words.
            assertEquals(postId, stored.get("reposted_id").getAsLong());
            assertEquals("一起去", stored.get("content").getAsString());
        }
    }

    @Test
    public void shareToLycheeSaysSoWhenTheRepostFails() {
        Store st = api.server().store;
        ShareToLycheeActivity screen = shareScreenWithWordsTyped();
        // the author deletes the post meanwhile
        synchronized (st) {
            // Marking the stored post deleted after the screen is open makes the server refuse the
            // repost.
            st.get("post", postId).addProperty("deleted", true);
        }
        screen.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        // The failure shows only as the toast "转发失败", so the test waits for that text.
        Wait.until(() -> "转发失败".equals(Wait.toastText()));
        // The screen stays open on failure, unlike the success case above, where it finishes.
        assertTrue(!screen.isFinishing());
    }
}
