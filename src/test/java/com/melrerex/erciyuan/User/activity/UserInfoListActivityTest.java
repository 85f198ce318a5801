/*
 * Checks UserInfoListActivity and the related profile screens against the stub server, signed in
 * as one user who views another. It covers the header name and follow state, following from a
 * profile left under another one, and a post row's like area and like. It also covers a post
 * leaving the list after a delete broadcast, and UserInfoActivity opening the post list below its
 * bar. signIn seeds both users and stores the viewer's token before each test. Each test opens the
 * screen with the other user's id in the "uid" extra, then polls the screen or the Store with
 * Wait.until.
 */
package com.melrerex.erciyuan.User.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import apistub.ApiServerRule;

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

/**
 * View a user's profile and follow them (ActivityLauncher.startToUserInfoListActivity: extra "uid"):
 * the header shows what the server holds of the user; the follow button stores the follow and
 * hides itself, and the followed mark shows only once she is followed.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoListActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Ids the stub gave the signed-in viewer and the profile's owner; signIn sets them anew before
     * every test.
     */
    private long me;
    private long other;

    @Before
    public void signIn() {
        Wait.deviceId();
        // Clears preferences kept from earlier tests in the JVM before the new sign-in is saved.
        AppSettings.clearAllPreference();
        me = api.server().store.createUser("86", "13800000011", "pw", "看客").get("id").getAsLong();
        other = api.server().store.createUser("86", "13800000012", "pw", "画师").get("id").getAsLong();
        // Stores a token the stub issued for me, so the app's requests act as that user.
        AppSettings.saveUserSigninInfo(api.server().store.issueToken(me), me, 3600);
    }

    @Test
    public void profileShowsUserAndFollowIsStored() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoListActivity.class);
        intent.putExtra("uid", other);
        final UserInfoListActivity activity = Robolectric.buildActivity(UserInfoListActivity.class, intent).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.title_name);
        // The header name arriving shows that the profile request has answered.
        Wait.until(() -> "画师".equals(title.getText().toString()));
        // not followed yet: the header offers + 关注, the followed mark stays hidden
        final View followed = activity.findViewById(R.id.isfollowed);
        // The follow area is shown only once the follow state is known, so the hidden mark is
        // checked after it appears.
        Wait.until(() -> activity.findViewById(R.id.layout_follow).isShown());
        assertEquals(View.GONE, followed.getVisibility());

        final View follow = activity.findViewById(R.id.tv_follow2);
        follow.performClick();
        // Each wait covers one effect of the click in turn: the follow stored, the button hidden,
        // then the mark shown.
        Wait.until(() -> api.server().store.linked("follow", me, other));
        Wait.until(() -> follow.getVisibility() == View.GONE);
        Wait.until(() -> followed.getVisibility() == View.VISIBLE);
        assertTrue(api.server().store.linked("follow", me, other));
        // One follower in all shows that the click stored a single follow.
        assertEquals(1, api.server().store.sources("follow", other).size());
    }

    /** A profile opened from this one, then left: this profile's follow button still follows its own user. */
    @Test
    public void followAfterAnotherProfileFollowsThisProfilesUser() {
        // A third user, whose profile is opened over the first one and then finished.
        long third = api.server().store.createUser("86", "13800000013", "pw", "读者").get("id").getAsLong();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoListActivity.class);
        intent.putExtra("uid", other);
        final UserInfoListActivity first = Robolectric.buildActivity(UserInfoListActivity.class, intent).setup().get();
        Wait.until(() -> "画师".equals(((TextView) first.findViewById(R.id.title_name)).getText().toString()));
        intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoListActivity.class);
        intent.putExtra("uid", third);
        final UserInfoListActivity second = Robolectric.buildActivity(UserInfoListActivity.class, intent).setup().get();
        Wait.until(() -> "读者".equals(((TextView) second.findViewById(R.id.title_name)).getText().toString()));
        second.finish();

        first.findViewById(R.id.layout_follow).performClick();
        // Waits for exactly one follow of either user, so a follow stored for the third user would
        // also end the wait and then fail the check below.
        Wait.until(() -> api.server().store.sources("follow", other).size() + api.server().store.sources("follow", third).size() == 1);
        assertTrue(api.server().store.linked("follow", me, other));
    }

    /** The user's posts are listed; a row's like area (icon and count) has a size and stores the like. */
    @Test
    public void postRowShowsItsAreasAndLikeIsStored() {
        com.google.gson.JsonObject post = new com.google.gson.JsonObject();
        post.addProperty("user_id", other);
        post.addProperty("content", "新画");
        final long pid = api.server().store.insert("post", post).get("id").getAsLong();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoListActivity.class);
        intent.putExtra("uid", other);
        // visible() attaches the window, so rows are laid out with real sizes.
        final UserInfoListActivity activity = Robolectric.buildActivity(UserInfoListActivity.class, intent).setup().visible().get();
        final android.widget.ListView list = ((com.melrerex.pulltorefresh.PullToRefreshListView) activity.findViewById(R.id.timeline_listview)).getRefreshableView();
        Wait.until(() -> row(list) != null);
        // A short idle after the row appears lets its layout finish before the sizes are read.
        Wait.idleFor(100);
        View row = row(list);
        View like = row.findViewById(R.id.ll_like);
        assertTrue(like.getWidth() > 0 && like.getHeight() > 0);
        assertTrue(row.findViewById(R.id.ll_comment).getWidth() > 0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_more).getVisibility());
        like.performClick();
        Wait.until(() -> api.server().store.linked("like_post", me, pid));
        // The like count on the row reads 1 once the like is stored.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_like)).getText().toString());
    }

    /** A post deleted elsewhere (the delete broadcasts refresh_user_list) leaves the profile's list. */
    @Test
    public void postDeletedElsewhereLeavesTheList() {
        api.server().store.insert("post", apistub.ApiServer.obj("user_id", other, "content", "一"));
        final long pid = api.server().store.insert("post", apistub.ApiServer.obj("user_id", other, "content", "二")).get("id").getAsLong();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoListActivity.class);
        intent.putExtra("uid", other);
        UserInfoListActivity activity = Robolectric.buildActivity(UserInfoListActivity.class, intent).setup().visible().get();
        final android.widget.ListView list = ((com.melrerex.pulltorefresh.PullToRefreshListView) activity.findViewById(R.id.timeline_listview)).getRefreshableView();
        Wait.until(() -> rows(list) == 2);
        // Marks the post deleted in the store; the broadcast then makes the screen load its list
        // again.
        api.server().store.get("post", pid).addProperty("deleted", true);
        com.melrerex.util.BroadCastUtil.sendBroadCastRefreshUserListActivity(activity);
        Wait.until(() -> rows(list) == 1);
        assertEquals(1, rows(list));
    }

    private static int rows(android.widget.ListView list) {
        // Counts data rows only, leaving out header and footer rows; gives 0 while the list has no
        // adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The other profile screen (user.UserInfoActivity, "uid"): its 帖子 row lists the posts under the bar "Ta的帖子". */
    @Test
    public void otherProfilesPostsRowListsThePosts() {
        api.server().store.insert("post", apistub.ApiServer.obj("user_id", other, "content", "草图"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.melrerex.user.UserInfoActivity.class)
                .putExtra("uid", other);
        android.app.Activity profile = Robolectric.buildActivity(com.melrerex.user.UserInfoActivity.class, intent).setup().get();
        // The tap only starts the post list screen; the test takes its intent from the shadow and
        // builds that screen by hand.
        profile.findViewById(R.id.rl_whole_post).performClick();
        Intent opened = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity();
        android.app.Activity posts = Robolectric.buildActivity(com.melrerex.user.CiyuanListUserPostActivity.class, opened)
                .setup().visible().get();
        assertTrue(posts.findViewById(R.id.title_bar_view).isShown());
        final android.widget.ListView list = ((com.melrerex.pulltorefresh.PullToRefreshListView) posts
                .findViewById(R.id.timeline_listview)).getRefreshableView();
        // The user has one post, so there is one data row beyond the headers and footers.
        Wait.until(() -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        // the list starts below the bar
        assertTrue(posts.findViewById(R.id.timeline_listview).getTop() >= posts.findViewById(R.id.title_bar_view).getBottom());
    }

    /**
     * Returns the first attached child that is a post row view, or null; rows scrolled off or not
     * yet laid out are not found.
     */
    private static View row(android.widget.ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof com.melrerex.erciyuan.News.view.MyTopicsItemView) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
