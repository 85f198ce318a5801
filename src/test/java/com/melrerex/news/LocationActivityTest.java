package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The place of a new post: the picker asks the location service (its stand-in never
 * gets a fix), says it could not locate, and offers no place to pick.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Test
    public void noFixShowsFailureAndNoPlaces() {
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView state = (TextView) activity.findViewById(R.id.tv_location_state);
        assertEquals(activity.getString(R.string.fail_get_location), state.getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_location)).getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }
}
