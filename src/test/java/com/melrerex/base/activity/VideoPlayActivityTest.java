package com.melrerex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.melrerex.erciyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Play a video post: ActivityLauncher opens the player with the post's video address; the player
 * shows its controls and the back button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void opensWithTheVideoAndClosesOnBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startToVideoPlayActivity(host, "http://127.0.0.1:1/v.mp4");
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/v.mp4", started.getStringExtra("url"));

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.play).getVisibility());
        ((Button) player.findViewById(R.id.back)).performClick();
        assertTrue(player.isFinishing());
    }
}
