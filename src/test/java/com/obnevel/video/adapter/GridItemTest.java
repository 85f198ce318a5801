/*
 * Builds a GridItem on a Robolectric activity and checks that its check mark becomes visible when
 * the cell is checked and gone after a toggle.
 */
package com.obnevel.video.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A checkable grid cell shows its check mark while checked and hides it otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class GridItemTest {

    @Test
    public void checkMarkFollowsTheCheck() {
        GridItem cell = new GridItem(Robolectric.buildActivity(Activity.class).setup().get());
        cell.setChecked(true);
        // The test takes the cell's first child as the check mark, so changing the order of
        // GridItem's children breaks this lookup.
        View mark = cell.getChildAt(0);
        assertTrue(cell.isChecked());
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Toggling from checked must uncheck, so the mark is expected to be GONE, not merely
        // INVISIBLE.
        cell.toggle();
        assertEquals(View.GONE, mark.getVisibility());
    }
}
