/*
 * Opens the location picker with no extras and finds the 深圳 city row by scanning the adapter's
 * rows. It taps that row, then reads the result the activity set as it finished.
 */
package com.melrerex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.view.SimpleTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Edit my profile, the place: the screen lists provinces with their cities (asset
 * newlocation.txt); tapping a city hands back "province city".
 */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationActivityTest {

    @Test
    public void tappingCityReturnsProvinceAndCity() {
        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        ListView list = ((PullToRefreshPinnedSectionListView) activity.findViewById(R.id.lv_select_location))
                .getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        View city = null;
        // The loop stops at the first match because its condition also requires city to be null;
        // if no row matches, city stays null and the click below throws, failing the test.
        for (int i = 0; i < adapter.getCount() && city == null; i++) {
            View row = adapter.getView(i, null, list);
            // Only SimpleTextView rows are accepted, so a row of another view type that carries
            // the same text is not taken as the city.
            if (row instanceof SimpleTextView && "深圳".equals(((TextView) row.findViewById(R.id.tv_content)).getText().toString())) {
                city = row;
            }
        }
        city.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result joins the province and the city with one space.
        assertEquals("广东 深圳", shadowOf(activity).getResultIntent().getStringExtra("location"));
    }
}
