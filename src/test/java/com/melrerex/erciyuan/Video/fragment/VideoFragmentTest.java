/*
 * Drives VideoFragment inside a bare FragmentActivity against the stubbed API server, which each
 * test fills with users and posts before the fragment is added. Playback goes through
 * Robolectric's ShadowMediaPlayer, and each test registers media info for NEW_VIDEO, the one video
 * expected to reach the playing state. Each test runs the main looper through Wait.until, then
 * finds either the first player that has a URL, by walking the view tree, or a page fragment, by
 * its position argument. The VideoBean singleton keeps its state between tests, so three tests
 * remove their fragment at the end and the last one resets the cursor before it starts.
 */
package com.melrerex.erciyuan.Video.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Video.bean.VideoBean;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForList;
import com.melrerex.erciyuan.Video.videoplayer.JZVideoPlayer;
import com.melrerex.erciyuan.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import apistub.ApiServer;
import apistub.ApiServerRule;

/**
 * Watch the vertical short-video feed: the feed's first page asks the server for the recommended
 * videos and plays the newest video post (posts without a video are not in the feed).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    /**
     * The rule supplies api.server(); the helpers below write users and posts into its store, and
     * the server answers the fragment's feed requests from that store.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The URLs point at port 1 on the loopback address. Whether a player reaches the playing state
     * depends on the media info registered with ShadowMediaPlayer, and only NEW_VIDEO gets any.
     */
    private static final String OLD_VIDEO = "http://127.0.0.1:1/old.mp4";
    private static final String NEW_VIDEO = "http://127.0.0.1:1/new.mp4";
    private static final String OLDEST_VIDEO = "http://127.0.0.1:1/oldest.mp4";

    /**
     * Inserts one post row for the user. A null videoUrl makes a text-only post, which the first
     * test expects the feed to leave out. The annotation gives an empty cover URL with a 720 by
     * 1280 cover size.
     */
    private void post(long uid, String content, String videoUrl) {
        api.server().store.insert("post", ApiServer.obj("user_id", uid, "content", content, "video_url", videoUrl,
                "annotation", ApiServer.obj("video_cover", "", "video_cover_width", 720, "video_cover_height", 1280)));
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order, and
     * returns the first list player whose url is set. Players whose url is null are passed over,
     * and the result is null when no player has a URL yet.
     */
    private static MyJZVideoPlayerStandardForList playerWithVideo(View view) {
        if (view instanceof MyJZVideoPlayerStandardForList && ((MyJZVideoPlayerStandardForList) view).url != null) {
            return (MyJZVideoPlayerStandardForList) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MyJZVideoPlayerStandardForList found = playerWithVideo(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstPagePlaysTheNewestVideo() {
        // Requests carry the device id, so it is set before anything talks to the server.
        Wait.deviceId();
        // createUser returns the stored user row. Its id becomes the author of every post below.
        long uid = api.server().store.createUser("86", "13800000000", "secret", "Ann").get("id").getAsLong();
        post(uid, "first clip", OLD_VIDEO);
        post(uid, "just text", null);
        // This post is inserted last, so it is the newest. The first page must play it, not
        // OLD_VIDEO or the text post between them.
        post(uid, "second clip", NEW_VIDEO);
        // MediaInfo(15000, 0) gives a 15000 ms duration and no preparation delay, so the shadow
        // player can prepare and start without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NEW_VIDEO), new ShadowMediaPlayer.MediaInfo(15000, 0));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction synchronously, so R.id.viewpager already exists in the
        // activity when it is looked up on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoFragment()).commitNow();
        final View pager = host.findViewById(R.id.viewpager);
        assertNotNull(pager);

        // Each check walks the tree afresh, because the pages are only filled once the server's
        // answer has been handled on the main looper.
        Wait.until(() -> playerWithVideo(pager) != null
                && playerWithVideo(pager).currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
        MyJZVideoPlayerStandardForList player = playerWithVideo(pager);
        // Both the player's own URL and the post bound to it must be the newest video.
        assertEquals(NEW_VIDEO, player.url);
        assertEquals(NEW_VIDEO, player.getNews().getVideoUrl());
    }

    @Test
    public void feedPlaysAgainWhenItsViewComesBack() {
        Wait.deviceId();
        long uid = api.server().store.createUser("86", "13800000000", "secret", "Ann").get("id").getAsLong();
        post(uid, "clip", NEW_VIDEO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NEW_VIDEO), new ShadowMediaPlayer.MediaInfo(15000, 0));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoFragment feed = new VideoFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        // the feed's view goes away and comes back while the fragment itself stays
        host.getSupportFragmentManager().beginTransaction().detach(feed).commitNow();
        // Reattaching makes the fragment build a new view, so the pager is looked up only after
        // this. A reference taken before the detach would point at the view that was torn down.
        host.getSupportFragmentManager().beginTransaction().attach(feed).commitNow();

        final View pager = host.findViewById(R.id.viewpager);
        assertNotNull(pager);
        // This is the same playing-state wait as in the first test, but it runs on the rebuilt
        // view.
        Wait.until(() -> playerWithVideo(pager) != null
                && playerWithVideo(pager).currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
        assertEquals(NEW_VIDEO, playerWithVideo(pager).url);
        // leaving the feed clears the shared feed that the other case starts from
        host.getSupportFragmentManager().beginTransaction().remove(feed).commitNow();
    }

    @Test
    public void pagesAnsweringOutOfOrderKeepTheirPlaces() {
        Wait.deviceId();
        long uid = api.server().store.createUser("86", "13800000000", "secret", "Ann").get("id").getAsLong();
        // Three video posts, inserted newest last. The assertions below expect NEW_VIDEO on page 0
        // and OLD_VIDEO on page 1.
        post(uid, "oldest clip", OLDEST_VIDEO);
        post(uid, "first clip", OLD_VIDEO);
        post(uid, "second clip", NEW_VIDEO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NEW_VIDEO), new ShadowMediaPlayer.MediaInfo(15000, 0));
        // the first page's answer is late: it comes after the second page's has arrived
        final boolean[] secondArrived = new boolean[1];
        // The server's private exact-route map is read by reflection to keep the feed path's
        // original handler. The wrapper below can then delay a request and delegate to it.
        Map<String, ApiServer.Handler> routes = ReflectionHelpers.getField(api.server(), "exact");
        final ApiServer.Handler feed = routes.get("/ugsv/video/recs/part1");
        // While a request has cursor 0 (a missing cursor counts as 0) and the flag is unset, the
        // handler waits on the store's monitor in 50 ms slices. Requests for any other cursor go
        // straight to the original handler.
        api.server().route("/ugsv/video/recs/part1", req -> {
            while (req.num("cursor", 0) == 0 && !secondArrived[0]) {
                try {
                    // A timed wait is used because nothing ever calls notify: the flag is
                    // re-checked every 50 ms. Each wait releases the store's monitor, which lets
                    // the synchronized block below get in and set the flag.
                    api.server().store.wait(50);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Once released, the first page gets the ordinary answer, which now arrives after the
            // second page's answer.
            return feed.handle(req);
        });

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoFragment videos = new VideoFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();
        // Page 1 must already be bound to OLD_VIDEO while page 0 is still held. Only then is page
        // 0 released, so the two answers really arrive out of order.
        Wait.until(() -> page(videos, 1) != null && page(videos, 1).getVideoPlayer() != null
                && OLD_VIDEO.equals(page(videos, 1).getVideoPlayer().url));
        // The flag is written under the same monitor the handler waits on, so the waiting request
        // sees it on its next 50 ms check.
        synchronized (api.server().store) {
            secondArrived[0] = true;
        }
        // Page 0 is looked up again on every check. It must end up playing NEW_VIDEO even though
        // its data came last.
        Wait.until(() -> page(videos, 0).getVideoPlayer().currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
        assertEquals(NEW_VIDEO, page(videos, 0).getVideoPlayer().url);

        // each page is kept at its own place, and the next page is fetched from after the second
        assertEquals(NEW_VIDEO, VideoBean.getInstance().getNewDataList().get(0).getNewsList().get(0).getVideoUrl());
        assertEquals(OLD_VIDEO, VideoBean.getInstance().getNewDataList().get(1).getNewsList().get(0).getVideoUrl());
        // The cursor is "2", the position after the second page, even though the cursor-0 page
        // answered last.
        assertEquals("2", VideoBean.getInstance().getCurrsor());
        host.getSupportFragmentManager().beginTransaction().remove(videos).commitNow();
    }

    /** A page comes back with no video: the next page is fetched from one past its next cursor. */
    @Test
    public void emptyPageMovesTheCursorOnByOne() {
        Wait.deviceId();
        // Every feed request gets an empty post list and next_cursor "20". The fragment is
        // expected to move on to 21 rather than repeat 20.
        api.server().route("/ugsv/video/recs/part1", req -> ApiServer.obj("posts", new com.google.gson.JsonArray(), "next_cursor", "20"));
        // the shared feed keeps its cursor when left; this feed starts from the first page
        VideoBean.getInstance().setCurrsor(null);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoFragment videos = new VideoFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();
        // The wait stops on any cursor starting with "2". A cursor of "20" would also end the
        // wait, and would then fail the exact check below.
        Wait.until(() -> VideoBean.getInstance().getCurrsor() != null && VideoBean.getInstance().getCurrsor().startsWith("2"));
        // The server's next_cursor of 20, plus one, gives 21.
        assertEquals("21", VideoBean.getInstance().getCurrsor());
        host.getSupportFragmentManager().beginTransaction().remove(videos).commitNow();
    }

    /**
     * Scans the child fragments for a FragmentInnerForHome whose "position" argument matches.
     * Returns null until that page exists.
     */
    private static FragmentInnerForHome page(VideoFragment videos, int position) {
        for (Fragment f : videos.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentInnerForHome && f.getArguments().getInt("position") == position) {
                return (FragmentInnerForHome) f;
            }
        }
        return null;
    }
}
