/*
 * Seeds a stub API server with two users, a post by alice that bob comments on and a post by bob
 * that names alice, then signs in as alice by saving a token. Each test opens the activity with a
 * loadType extra, polls the visible text until its expected entry appears, then checks that the
 * other kind of entry is absent.
 */
package com.melrerex.notification.merge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.Wait;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The grouped notifications: comments on my posts, and the posts that name me. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyNotificationActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Server ids of the two users, set by seed() and used as the author ids of the seeded rows.
     */
    private long alice;
    private long bob;

    private void seed() {
        Store st = api.server().store;
        alice = st.createUser("86", "13800000001", "pw", "alice").get("id").getAsLong();
        bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        JsonObject mine = new JsonObject();
        mine.addProperty("user_id", alice);
        mine.addProperty("content", "my first post");
        mine.addProperty("type", 0);
        // The new post's id links bob's comment to alice's post, which makes it a comment on her
        // post.
        long pid = st.insert("post", mine).get("id").getAsLong();
        JsonObject comment = new JsonObject();
        comment.addProperty("post_id", pid);
        comment.addProperty("user_id", bob);
        comment.addProperty("content", "nice picture");
        st.insert("comment", comment);
        JsonObject naming = new JsonObject();
        naming.addProperty("user_id", bob);
        naming.addProperty("content", "drawn with @alice today");
        naming.addProperty("type", 0);
        st.insert("post", naming);
        Wait.deviceId();
        // The last argument works out to 2,592,000, thirty days counted in seconds; the 30L keeps
        // the product in long arithmetic.
        AppSettings.saveUserSigninInfo(st.issueToken(alice), alice, 30L * 24 * 3600);
    }

    @Test
    public void commentsListShowsOnlyComments() {
        seed();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassifyNotificationActivity.class)
                .putExtra("loadType", ClassifyNotificationActivity.COMMENT_TYPE);
        final ClassifyNotificationActivity activity = Robolectric.buildActivity(ClassifyNotificationActivity.class, intent).setup().get();
        // The list loads asynchronously, so the test polls the visible text until the comment
        // shows instead of asserting at once.
        Wait.until(() -> texts(activity.getWindow().getDecorView()).contains("nice picture"));
        List<String> shown = texts(activity.getWindow().getDecorView());
        // List.contains needs a whole TextView's text to match exactly, including the two spaces
        // after the name.
        assertTrue(shown.toString(), shown.contains("bob  评论了你"));
        assertFalse(shown.toString(), shown.contains("drawn with @alice today"));
    }

    @Test
    public void atMeListShowsThePostNamingMe() {
        seed();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassifyNotificationActivity.class)
                .putExtra("loadType", ClassifyNotificationActivity.AT_ME_TYPE);
        final ClassifyNotificationActivity activity = Robolectric.buildActivity(ClassifyNotificationActivity.class, intent).setup().get();
        // Searches the string form of the whole list, so the post text matches even as part of a
        // longer TextView text.
        Wait.until(() -> texts(activity.getWindow().getDecorView()).toString().contains("drawn with @alice today"));
        assertFalse(texts(activity.getWindow().getDecorView()).contains("nice picture"));
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // isShown excludes views that are hidden themselves or sit under a hidden parent, so only
        // text on screen is collected.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        // Walks children depth-first, so texts come out in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
