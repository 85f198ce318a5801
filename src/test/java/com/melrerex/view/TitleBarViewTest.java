package com.melrerex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The title bar's width callback, registered before the bar is first laid out, is told the bar's
 * width less room for the wider side button on each side.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleBarViewTest {

    @Test
    public void titleMaxWidthLeavesRoomForTheButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TitleBarView bar = new TitleBarView(activity);
        final int[] told = {-1};
        bar.setCalTitleMaxWidthCallback(new TitleBarView.TitleMaxWidthCallback() {
            @Override
            public void onMaxWidthCalculated(int width) {
                told[0] = width;
            }
        });
        activity.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();

        int side = Math.max(bar.findViewById(1).getWidth(), bar.findViewById(2).getWidth());
        assertTrue(side > 0);
        assertEquals(bar.getWidth() - 2 * side, told[0]);
    }
}
