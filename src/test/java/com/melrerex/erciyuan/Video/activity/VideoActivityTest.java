/*
 * Robolectric tests that seed a stub API server's store and then follow a short-video post across
 * several screens. They cover the home list row, the video page with its player, and the comments
 * sheet with its list and send box. Other tests reach the video page from the poster's videos tab,
 * where closing the page sends a play-stop record. The remaining tests cover the feed cursor when
 * a next page comes back empty, and a pull-up on the comments of a deleted post. Rows are seeded
 * while holding the store's lock, and ShadowMediaPlayer is given media info for the clip so the
 * player can reach the playing state. Helpers find a post row, find a playing player in a view
 * tree, and give pending requests time to settle.
 */
package com.melrerex.erciyuan.Video.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.News.fragment.HomeListFragment;
import com.melrerex.erciyuan.User.activity.UserInfoListActivity;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForList;
import com.melrerex.erciyuan.Video.videoplayer.JZVideoPlayer;
import com.melrerex.erciyuan.Wait;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.LoginUserDataSource;

import apistub.ApiServer;
import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The comment button of a video post in the home list opens the post's video page, which
 * plays the post's video, and its comments sheet: the post's comments from the server; a comment
 * written there is stored for the post and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * Gives each test its own stub server, whose store backs every request the screens make.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The loopback URL has port 1, and ShadowMediaPlayer is given media info for it, so the player
     * can prepare it as a 15-second clip.
     */
    private static final String CLIP = "http://127.0.0.1:1/dance.mp4";

    @Test
    public void videoPostPlaysAndItsCommentsSheetTakesAComment() {
        Wait.deviceId();
        final Store st = api.server().store;
        long me;
        final long pid;
        // Holding the store's monitor keeps the users, post, comments and token being seeded apart
        // from any other code that locks the store.
        synchronized (st) {
            long author = st.createUser(null, "13800000321", "pw", "舞者").get("id").getAsLong();
            me = st.createUser(null, "13800000322", "pw", "观众").get("id").getAsLong();
            // The post is a short_video marked jingxuan, and its annotation gives a 720 by 1280
            // cover.
            pid = st.insert("post", ApiServer.obj("user_id", author, "content", "新学的舞", "type", "short_video",
                    "video_url", CLIP, "jingxuan", true, "annotation", ApiServer.obj("video_cover", "http://127.0.0.1:1/c.jpg",
                            "video_cover_width", 720, "video_cover_height", 1280))).get("id").getAsLong();
            // Seeds two comments, so the sheet must list exactly two before the new comment is
            // sent.
            for (String text : new String[]{"好看", "再来一个"}) {
                st.insert("comment", ApiServer.obj("post_id", pid, "user_id", author, "content", text));
            }
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        LZUser self = new LZUser();
        self.setId(me);
        self.setNickName("观众");
        // Saves the signed-in viewer as the cached login user, with the same id and nickname as
        // the server row.
        LoginUserDataSource.getInstance().saveCacheToDisk(self);
        // MediaInfo(15000, 0) gives a duration of 15000 ms and no preparation delay, so playback
        // can start without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(15000, 0));

        // the home list's row of the video post: its comment button
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeListFragment home = new HomeListFragment();
        // commitNow attaches the fragment right away, so getView() is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        final ListView rows = ((PullToRefreshListView) home.getView().findViewById(R.id.common_pull_to_refreshview))
                .getRefreshableView();
        // The home list loads asynchronously, so the test polls until a row of post type appears.
        Wait.until(() -> postRow(rows) != null);
        View row = postRow(rows);
        assertEquals("新学的舞", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        row.findViewById(R.id.view_comment).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());

        // the video page plays the post's video
        VideoActivity page = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        final View pager = page.findViewById(R.id.viewpager);
        // Searches the pager's view tree until one of its players reaches the playing state.
        Wait.until(() -> playing(pager) != null);
        assertEquals(pid, playing(pager).getNews().getId());
        assertEquals(CLIP, playing(pager).url);
        assertEquals("新学的舞", playing(pager).getNews().getText());

        // and opens the post's comments over it
        Intent sheetIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoCommentsActivity.class.getName(), sheetIntent.getComponent().getClassName());
        VideoCommentsActivity sheet = Robolectric.buildActivity(VideoCommentsActivity.class, sheetIntent).setup().get();
        final ListView list = ((PullToRefreshListView) sheet.findViewById(R.id.video_dialog__listview)).getRefreshableView();
        // The count leaves out header views: 2 is the seeded comments, and it becomes 3 after the
        // send.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        assertEquals("2", ((TextView) sheet.findViewById(R.id.comment_counts)).getText().toString());

        ((EditText) sheet.findViewById(R.id.et_comment)).setText("学会了");
        sheet.findViewById(R.id.iv_send).performClick();
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 3);
        synchronized (st) {
            // newestFirst puts the newest row at index 0, which must be the comment just sent, by
            // the viewer, on this post.
            JsonObject last = st.newestFirst("comment").get(0);
            assertEquals("学会了", last.get("content").getAsString());
            assertEquals(pid, last.get("post_id").getAsLong());
            assertEquals(me, last.get("user_id").getAsLong());
        }
    }

    /**
     * The video poster's page: its video row shows the cover, its videos tab a tile of the video; the tile
     * opens the video page, and closing that page sends one play-stop record.
     */
    @Test
    public void videoPlaysFromItsPostersVideosTab() throws InterruptedException {
        Wait.deviceId();
        final Store st = api.server().store;
        long author;
        synchronized (st) {
            author = st.createUser(null, "13800000323", "pw", "阿拍").get("id").getAsLong();
            long me = st.createUser(null, "13800000324", "pw", "观众").get("id").getAsLong();
            st.insert("post", ApiServer.obj("user_id", author, "content", "一段舞", "type", "short_video",
                    "video_url", CLIP, "annotation", ApiServer.obj("video_cover", "http://127.0.0.1:1/c.jpg",
                            "video_cover_width", 720, "video_cover_height", 1280)));
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(15000, 0));

        // The poster's page is opened by the uid extra, set here to the author of the short video.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoListActivity.class).putExtra("uid", author);
        UserInfoListActivity poster = Robolectric.buildActivity(UserInfoListActivity.class, intent).setup().get();
        final ListView rows = ((PullToRefreshListView) poster.findViewById(R.id.timeline_listview)).getRefreshableView();
        // a poster of short videos: the page opens on the videos tab
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        // Switches to the posts tab, where the first row after the headers is the video post with
        // its video cover shown.
        poster.findViewById(R.id.my_topic_layout).performClick();
        Wait.idleFor(100);
        // getView with a null convertView builds a new view for the first position after the
        // headers.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_video).getVisibility());

        poster.findViewById(R.id.my_video_layout).performClick();
        // On the videos tab, one row after the headers holds the tile for the single video.
        Wait.until(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1);
        View tiles = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // The seeded post has no likes, so the tile shows "0".
        assertEquals("0", ((TextView) tiles.findViewById(R.id.first_likecuonts)).getText().toString());
        tiles.findViewById(R.id.first_video_item).performClick();
        Intent open = shadowOf(poster).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());

        // Keeps the controller so the page can later be paused, stopped and destroyed.
        org.robolectric.android.controller.ActivityController<VideoActivity> page =
                Robolectric.buildActivity(VideoActivity.class, open).setup();
        final View pager = page.get().findViewById(R.id.viewpager);
        // Waits for playback and for at least one video_play record, then settles so that requests
        // under way land before the count is taken.
        Wait.until(() -> playing(pager) != null && !st.newestFirst("video_play").isEmpty());
        settle();
        final int before = st.newestFirst("video_play").size();
        // Closing the page should add exactly one video_play record, and the second settle lets
        // any extra record arrive before the count is checked.
        page.pause().stop().destroy();
        Wait.until(() -> st.newestFirst("video_play").size() > before);
        settle();
        assertEquals(before + 1, st.newestFirst("video_play").size());
    }

    /** The video page's next page comes back with no video: the feed's cursor moves one past its next cursor. */
    @Test
    public void emptyNextPageMovesTheCursorOnByOne() {
        Wait.deviceId();
        // The post has no user_id and is opened directly by its id through the topicid extra.
        long pid = api.server().store.insert("post", ApiServer.obj("content", "舞", "type", "short_video", "video_url", CLIP))
                .get("id").getAsLong();
        // Overrides the recommendations route so the next page has no posts and a next_cursor of
        // "20".
        api.server().route("/ugsv/video/recs/part1", req -> ApiServer.obj("posts", new com.google.gson.JsonArray(), "next_cursor", "20"));
        // VideoBean is a singleton that keeps its cursor across tests, so it is reset before the
        // page opens.
        com.melrerex.erciyuan.Video.bean.VideoBean.getInstance().setCurrsor(null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("topicid", pid);
        org.robolectric.android.controller.ActivityController<VideoActivity> page =
                Robolectric.buildActivity(VideoActivity.class, intent).setup();
        // Worked case: the empty page with next_cursor "20" leaves the cursor at "21", one past
        // it, and the wait ends once the cursor starts with "2".
        Wait.until(() -> com.melrerex.erciyuan.Video.bean.VideoBean.getInstance().getCurrsor().startsWith("2"));
        assertEquals("21", com.melrerex.erciyuan.Video.bean.VideoBean.getInstance().getCurrsor());
        page.pause().stop().destroy();
    }

    /** Lets the requests under way reach the server and their answers come back. */
    private static void settle() throws InterruptedException {
        // Runs 20 rounds of 50 ms main-looper idling plus a 25 ms sleep, about 1.5 s in all, so
        // background requests and their callbacks both get to run.
        for (int i = 0; i < 20; i++) {
            Wait.idleFor(50);
            Thread.sleep(25);
        }
    }

    /** The list's row of a post (item type 1: the post holder's view), or null. */
    private static View postRow(ListView rows) {
        // The adapter is checked for null on every pass, so a list that has no adapter yet gives
        // null.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            // Item view type 1 is the post holder's row, and the first such row is returned.
            if (rows.getAdapter().getItemViewType(i) == 1) {
                return rows.getAdapter().getView(i, null, rows);
            }
        }
        return null;
    }

    /** The page's player that plays a video, or null. */
    private static MyJZVideoPlayerStandardForList playing(View view) {
        // Searches depth first, and a player counts only while its currentState is
        // CURRENT_STATE_PLAYING.
        if (view instanceof MyJZVideoPlayerStandardForList
                && ((MyJZVideoPlayerStandardForList) view).currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
            return (MyJZVideoPlayerStandardForList) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Checks each child in order and returns the first playing player found in any
                // subtree.
                MyJZVideoPlayerStandardForList found = playing(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The comments sheet of a post deleted meanwhile: a pull up at the list's end just closes, the sheet stays. */
    @Test
    public void commentsSheetOfADeletedPostTakesAPullUp() {
        Wait.deviceId();
        final Store st = api.server().store;
        long pid;
        synchronized (st) {
            long me = st.createUser(null, "13800000331", "pw", "观众").get("id").getAsLong();
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, 3600);
            // The post is stored with deleted set to true, so the sheet's loads are made for a
            // deleted post.
            pid = st.insert("post", ApiServer.obj("user_id", me, "content", "舞", "deleted", true)).get("id").getAsLong();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCommentsActivity.class).putExtra("pid", pid);
        VideoCommentsActivity sheet = Robolectric.buildActivity(VideoCommentsActivity.class, intent).setup().get();
        // Gives the sheet's first load time to finish before the pull begins.
        Wait.idleFor(500);
        PullToRefreshListView pull = (PullToRefreshListView) sheet.findViewById(R.id.video_dialog__listview);
        // setRefreshing starts a pull like a user's, and afterwards the refresh must have ended
        // while the sheet has not been finished.
        pull.setRefreshing();
        Wait.idleFor(300);
        org.junit.Assert.assertFalse(pull.isRefreshing());
        org.junit.Assert.assertFalse(sheet.isFinishing());
    }
}
