/*
 * Hosts a PullToRefreshListView with three rows in a bare activity and records each refresh
 * callback, in order, in calls. layout() gives the view a fixed 480x800 size so touch handling has
 * real bounds, and drag() plays a finger gesture through dispatchTouchEvent. Tests set the mode,
 * re-lay out, then drag or call setRefreshing, checking calls, isRefreshing and the state.
 */
package com.melrerex.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rule the list screens rest on: a pull down (or setRefreshing) asks the screen to refresh,
 * a pull up from the last row asks it to load more, onRefreshComplete ends either, and the mode
 * decides which ends may be pulled.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView ptr;
    /**
     * Callbacks append "refresh" or "more", so both their order and count can be checked.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ptr = new PullToRefreshListView(activity);
        activity.setContentView(ptr);
        ptr.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("refresh");
            }

            @Override
            public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
                calls.add("more");
            }
        });
        // Lays the view out before any test, so touches fall inside real bounds.
        layout();
    }

    private void layout() {
        // EXACTLY fixes the size at 480 by 800 whatever the content wants.
        ptr.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ptr.layout(0, 0, 480, 800);
    }

    /**
     * One gesture at x = 200: a down, ten evenly spaced moves 10 ms apart, then an up at the final
     * y after 200 ms.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        float y = fromY;
        for (int i = 1; i <= 10; i++) {
            // For drag(600, 100) the moves land at 550, 500 and so on down to 100; the 10f keeps
            // the steps fractional.
            y = fromY + (toY - fromY) * i / 10f;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        // The up uses the last move's y, so the gesture ends where it stopped.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, y, 0));
    }

    @Test
    public void setRefreshingRefreshesUntilComplete() {
        ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptr.setRefreshing();
        assertEquals(Arrays.asList("refresh"), calls);
        assertTrue(ptr.isRefreshing());
        // A second request while refreshing starts nothing.
        ptr.setRefreshing();
        assertEquals(1, calls.size());

        ptr.onRefreshComplete();
        assertFalse(ptr.isRefreshing());
        // Completing returns the view to RESET, the state it also keeps after a pull too short to
        // trigger a refresh.
        assertEquals(PullToRefreshBase.State.RESET, ptr.getState());
    }

    @Test
    public void pullUpLoadsMoreOnlyWhenModeAllowsIt() {
        ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        layout();
        // A drag from 600 up to 100 is a pull up from the end; with only three rows the list
        // already shows its last row.
        drag(600, 100);
        assertTrue(calls.isEmpty());
        assertFalse(ptr.isRefreshing());

        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        layout();
        // The same pull under BOTH now asks for more rows.
        drag(600, 100);
        assertEquals(Arrays.asList("more"), calls);
        assertTrue(ptr.isRefreshing());
        // Must end the load first; while refreshing, a further pull would start nothing.
        ptr.onRefreshComplete();

        // Pulling down from the first row refreshes.
        drag(100, 700);
        assertEquals(Arrays.asList("more", "refresh"), calls);
    }

    @Test
    public void shortPullIsNotARefresh() {
        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        layout();
        // A 12-pixel drag moves 1.2 pixels per step, too little to start a refresh.
        drag(100, 112);
        assertTrue(calls.isEmpty());
        assertEquals(PullToRefreshBase.State.RESET, ptr.getState());
    }
}
