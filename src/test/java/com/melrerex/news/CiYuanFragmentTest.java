/*
 * Drives the main screen's home tab against the server held by the rule. Each test clears
 * preferences, seeds users with follows and posts or topics in the store, and signs in through
 * UserManager. Only then does it build LycheeActivity and find the home fragment by its PAGE_HOME
 * tag. The tests cover the newest switch's followed-users timeline, opening a tapped post, the
 * camera button's path to the composer, and the topic search bar.
 */
package com.melrerex.news;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServerRule;
import apistub.Store;

/** The home tab's "newest" switch shows the followed users' posts. */
@RunWith(RobolectricTestRunner.class)
public class CiYuanFragmentTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void newestTabShowsFollowedUsersPosts() {
        Store st = api.server().store;
        Wait.deviceId();
        AppSettings.clearAllPreference();
        synchronized (st) {
            long me = st.createUser(null, "13800000004", "pw", "我").get("id").getAsLong();
            long friend = st.createUser(null, "13800000005", "pw", "好友").get("id").getAsLong();
            long stranger = st.createUser(null, "13800000006", "pw", "路人").get("id").getAsLong();
            // Only the friend is followed, so two of the three posts should reach the timeline.
            st.link("follow", me, friend);
            for (long author : new long[] {friend, stranger, friend}) {
                JsonObject post = new JsonObject();
                post.addProperty("user_id", author);
                post.addProperty("content", "来自" + author);
                st.insert("post", post);
            }
        }
        // the main screen opens for a signed-in user, whom signing in also keeps (as LycheeActivityTest)
        final boolean[] done = new boolean[1];
        // The callback only marks that an answer came; the sign-in result is not checked here.
        com.melrerex.manager.UserManager.getInstance().signInByPhone("13800000004", "pw", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(LycheeActivity.PAGE_HOME));
        ViewGroup switcher = (ViewGroup) home.getView().findViewById(R.id.switcher_view);
        ((ViewGroup) switcher.getChildAt(1)).getChildAt(0).performClick(); // each item sits in a container with its dot
        // The timeline list appears only after the switch is tapped, so the test waits for it
        // before reading.
        Wait.until(() -> home.getView().findViewById(R.id.timeline_listview) != null);
        // getRefreshableView gives the inner ListView, whose adapter count includes header and
        // footer rows. That is why the waits subtract them.
        final ListView list = ((PullToRefreshListView) home.getView().findViewById(R.id.timeline_listview)).getRefreshableView();
        // the friend's two posts (the stranger's post stays out), under the list's header
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
    }

    /** A post tapped further down the followed users' timeline opens that post. */
    @Test
    public void tappedTimelinePostOpensThatPost() {
        Store st = api.server().store;
        Wait.deviceId();
        AppSettings.clearAllPreference();
        synchronized (st) {
            long me = st.createUser(null, "13800000034", "pw", "看帖").get("id").getAsLong();
            long friend = st.createUser(null, "13800000035", "pw", "发帖").get("id").getAsLong();
            st.link("follow", me, friend);
            for (String title : new String[] {"帖一", "帖二", "帖三"}) {
                JsonObject post = new JsonObject();
                post.addProperty("user_id", friend);
                post.addProperty("title", title);
                post.addProperty("content", "内容");
                st.insert("post", post);
            }
        }
        final boolean[] done = new boolean[1];
        com.melrerex.manager.UserManager.getInstance().signInByPhone("13800000034", "pw", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(LycheeActivity.PAGE_HOME));
        ViewGroup switcher = (ViewGroup) home.getView().findViewById(R.id.switcher_view);
        ((ViewGroup) switcher.getChildAt(1)).getChildAt(0).performClick();
        Wait.until(() -> home.getView().findViewById(R.id.timeline_listview) != null);
        final ListView list = ((PullToRefreshListView) home.getView().findViewById(R.id.timeline_listview)).getRefreshableView();
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);

        // the third post
        int position = list.getHeaderViewsCount() + 2;
        // Worked case: with one header, the third post sits at position 3. The row is built from
        // the adapter to read the title it shows, and clicking that position must start
        // NewsDetailActivity with the same post in the news extra.
        android.view.View row = list.getAdapter().getView(position, null, list);
        String shown = ((android.widget.TextView) row.findViewById(R.id.tv_title)).getText().toString();
        list.performItemClick(row, position, 0);
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(shown, ((com.melrerex.model.LZNews) started.getSerializableExtra("news")).getTitle());
    }

    /**
     * From the home tab: the camera button takes a photo first (TakePhotoActivity); the photo goes through
     * the pin-up screen, whose 完成 opens the composer with it. The followed-topics page hides its empty tip once a
     * topic is listed.
     */
    @Test
    public void homeCameraTakesAPhotoThenOpensTheComposer() throws Exception {
        Store st = api.server().store;
        Wait.deviceId();
        AppSettings.clearAllPreference();
        synchronized (st) {
            long me = st.createUser(null, "13800000014", "pw", "拍照人").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "摄影");
            topic.addProperty("manager_id", me);
            topic.add("core_members", new com.google.gson.JsonArray());
            long tid = st.insert("topic", topic).get("id").getAsLong();
            // The user follows and favourites the topic, which must fill the followed-topics list
            // and hide ll_no_ciyuan_tips.
            st.link("topic_follow", me, tid);
            st.link("topic_favorite", me, tid);
        }
        final boolean[] done = new boolean[1];
        com.melrerex.manager.UserManager.getInstance().signInByPhone("13800000014", "pw", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(LycheeActivity.PAGE_HOME));
        Wait.until(() -> home.getView().findViewById(R.id.ll_no_ciyuan_tips).getVisibility() == android.view.View.GONE
                && ((PullToRefreshPinnedSectionListView) home.getView().findViewById(R.id.follow_topic_listview)).getRefreshableView().getCount() > 0);

        // The camera button must start TakePhotoActivity. That activity is not run, and the photo
        // it would hand on is written by hand below.
        home.getView().findViewById(R.id.iv_send_news).performClick();
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), started.getComponent().getClassName());

        // the camera's photo, as TakePhotoActivity hands it to the pin-up screen
        java.io.File photo = new java.io.File(com.melrerex.erciyuan.ErCiYuanApp.getInstance().getPicPath() + "photo0.jpg");
        // Parent directories are created because the picture directory may not exist yet.
        photo.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The pin-up screen is started as TakePhotoActivity would start it, with the file's
        // absolute path in the path extra.
        android.content.Intent pin = new android.content.Intent(activity, PinupPictureActivity.class).putExtra("path", photo.getAbsolutePath());
        PinupPictureActivity pinup = Robolectric.buildActivity(PinupPictureActivity.class, pin).setup().visible().get();
        Wait.idleFor(100);
        // The title bar's buttons are found by tag, and tag 2 is 完成.
        pinup.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick(); // 完成
        android.content.Intent compose = shadowOf(pinup).getNextStartedActivity();
        assertEquals(SendNewsActivity.class.getName(), compose.getComponent().getClassName());
        SendNewsActivity composer = Robolectric.buildActivity(SendNewsActivity.class, compose).setup().get();
        // The composer, built from the pin-up screen's intent, must show the photo in
        // iv_btn_photo.
        assertNotNull(((android.widget.ImageView) composer.findViewById(R.id.iv_btn_photo)).getDrawable());
    }

    /** The followed-topics page's search bar shows its label; a tap opens the box, and a key finds the topic. */
    @Test
    public void searchBarOpensTheBoxAndFindsTopics() {
        Store st = api.server().store;
        Wait.deviceId();
        AppSettings.clearAllPreference();
        synchronized (st) {
            long me = st.createUser(null, "13800000024", "pw", "找找").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "书法");
            topic.addProperty("manager_id", me);
            topic.add("core_members", new com.google.gson.JsonArray());
            st.link("topic_follow", me, st.insert("topic", topic).get("id").getAsLong());
        }
        final boolean[] done = new boolean[1];
        com.melrerex.manager.UserManager.getInstance().signInByPhone("13800000024", "pw", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        // visible() attaches the window so the list lays out the rows that the title scan below
        // reads.
        LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class).setup().visible().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(LycheeActivity.PAGE_HOME));
        final ListView list = ((PullToRefreshPinnedSectionListView) home.getView().findViewById(R.id.follow_topic_listview)).getRefreshableView();
        Wait.until(() -> list.getCount() > 0);
        // tv_layer is the label over the hidden search box, and tapping it must reveal
        // et_search_key.
        android.widget.TextView layer = (android.widget.TextView) home.getView().findViewById(R.id.tv_layer);
        android.widget.EditText box = (android.widget.EditText) home.getView().findViewById(R.id.et_search_key);
        assertEquals("搜索", layer.getText().toString());
        assertEquals(android.view.View.GONE, box.getVisibility());
        layer.performClick();
        assertEquals(android.view.View.VISIBLE, box.getVisibility());
        box.setText("书");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Wait.idleFor(100); // the bar searches 50 ms after the key
        // Scans the laid-out rows for a tv_topic_title reading 书法.
        Wait.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                android.view.View title = list.getChildAt(i).findViewById(R.id.tv_topic_title);
                if (title != null && "书法".equals(((android.widget.TextView) title).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }
}
