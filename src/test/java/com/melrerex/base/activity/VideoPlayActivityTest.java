/*
 * Tests the video player. ActivityLauncher puts the address in the "url" extra of the intent it
 * starts, and a VideoPlayActivity built from that intent shows its play control and finishes when
 * its back button is clicked. The second case makes Robolectric's ShadowMediaPlayer throw for one
 * address, drives MediaPlayerHelper through initialize and surfaceCreated, and polls until its
 * PlayerCallback reports completion.
 */
package com.melrerex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.SurfaceView;
import android.widget.Button;

import com.melrerex.erciyuan.R;
import com.melrerex.helper.MediaPlayerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Play a video post: ActivityLauncher opens the player with the post's video address; the player
 * shows its controls and the back button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    /**
     * The launcher's start is read from the host's shadow and reused as the player's launch
     * intent, so the extra is checked on both sides.
     */
    @Test
    public void opensWithTheVideoAndClosesOnBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startToVideoPlayActivity(host, "http://127.0.0.1:1/v.mp4");
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/v.mp4", started.getStringExtra("url"));

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        // The play control must be visible right after setup, before any playback.
        assertEquals(View.VISIBLE, player.findViewById(R.id.play).getVisibility());
        ((Button) player.findViewById(R.id.back)).performClick();
        assertTrue(player.isFinishing());
    }

    /** The video cannot be prepared (the address does not answer): the player's callback hears it ended. */
    @Test
    public void aVideoThatCannotBePreparedEndsForTheCallback() throws Exception {
        String url = "http://127.0.0.1:1/gone.mp4";
        // Registers an IOException for this data source, so setting it on a shadow media player
        // throws instead of preparing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new java.io.IOException("connection refused"));
        // Built with no launch intent, the activity only supplies a real SurfaceView; the helper
        // under test is created separately with its own url.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.mSurfaceView);
        MediaPlayerHelper helper = new MediaPlayerHelper(url, surface);
        final int[] ended = {0};
        helper.setPlayerCallback(new MediaPlayerHelper.PlayerCallback() {
            public void onClick() {
            }

            public void onStart() {
            }

            public void onPause() {
            }

            public void onCompletion() {
                ended[0]++;
            }
        });
        // initialize comes first; surfaceCreated is then called directly with the view's holder
        // instead of waiting for a surface callback.
        helper.initialize();
        helper.surfaceCreated(surface.getHolder());
        // Up to 100 rounds of 20 ms, about 2 s in all. Each round idles the main looper to run
        // posted callbacks, and the loop stops as soon as ended is non-zero.
        for (int i = 0; i < 100 && ended[0] == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Exactly 1: the failed prepare must reach onCompletion once, not zero or several times.
        assertEquals(1, ended[0]);
    }
}
