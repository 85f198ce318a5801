package com.obnevel.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnevel.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When a live room ends, the room opens the end screen with "isLiveEnd" = "1" and the number of
 * watchers: the end panel shows that number in place of the top back button, and its back text
 * closes the screen. Any other state keeps the normal screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStateActivityTest {

    private LiveStateActivity open(String isLiveEnd, String watchers) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStateActivity.class);
        intent.putExtra("isLiveEnd", isLiveEnd);
        intent.putExtra("isLiveEndNum", watchers);
        return Robolectric.buildActivity(LiveStateActivity.class, intent).setup().get();
    }

    @Test
    public void endedRoomShowsTheWatcherCountAndGoesBack() {
        LiveStateActivity screen = open("1", "128");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEndView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.flBack).getVisibility());
        assertEquals("128", ((TextView) screen.findViewById(R.id.tvWatcherNum)).getText().toString());
        screen.findViewById(R.id.tvEndBackMain).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void liveRoomKeepsTheNormalScreen() {
        LiveStateActivity screen = open("0", "128");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.flBack).getVisibility());
        assertTrue(screen.findViewById(R.id.llEndView).getVisibility() != View.VISIBLE);
    }
}
