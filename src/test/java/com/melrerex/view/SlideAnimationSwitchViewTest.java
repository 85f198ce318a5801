/*
 * Builds the switch in a bare activity and checks it through its child tree. Child 0 holds the
 * slider and child 1 holds the row of items, where each item is a group whose first child takes
 * the click. Titles must be set before initItems, which builds the children, and a second
 * initItems after setSelectedIndex rebuilds them. The layOut helper gives the view a fixed 600 by
 * 80 size and drains the main looper before any positions are read.
 */
package com.melrerex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The switch made in code: with one title it shows only its background; with the one-argument
 * constructor its items are built and its dp setters scale; an item's icon is shown by index; a
 * rebuild keeps the slider under the selected item.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideAnimationSwitchViewTest {

    @Test
    public void singleTitleShowsNoRows() {
        SlideAnimationSwitchView view = new SlideAnimationSwitchView(
                Robolectric.buildActivity(Activity.class).setup().get(), null);
        // With a single title, initItems adds no children at all, so the count stays 0.
        view.setItemTitles(new String[] {"全部"});
        view.initItems();
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void oneArgumentSwitchBuildsItsItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideAnimationSwitchView view = new SlideAnimationSwitchView(activity);
        final List<Integer> switched = new ArrayList<Integer>();
        view.setOnSwitchListener(new SlideAnimationSwitchView.OnSwitchListener() {
            @Override
            public void doSwitch(int index) {
                switched.add(index);
            }
        });
        // Padding is given in dp, so the expected left padding is 20 times the display density,
        // truncated to int; that is 20 at density 1.0 or 30 at 1.5.
        view.setItemHorizontalPadding(20);
        view.setItemTitles(new String[] {"热门", "最新"});
        view.initItems();

        // Child 1 is the row of items, and its second entry wraps the second item, whose first
        // child receives the click.
        ViewGroup top = (ViewGroup) view.getChildAt(1);
        View second = ((ViewGroup) top.getChildAt(1)).getChildAt(0);
        assertEquals((int) (20 * activity.getResources().getDisplayMetrics().density), second.getPaddingLeft());
        second.performClick();
        // The listener is given the clicked item's index, 1 for the second title.
        assertEquals(1, switched.get(0).intValue());
    }

    @Test
    public void firstItemIconShows() {
        SlideAnimationSwitchView view = new SlideAnimationSwitchView(
                Robolectric.buildActivity(Activity.class).setup().get(), null);
        view.setItemTitles(new String[] {"热门", "最新"});
        view.initItems();
        view.setItemIcon(0, View.VISIBLE);
        // The icon is looked up by the tag "0", the string form of the item index passed to
        // setItemIcon.
        assertEquals(View.VISIBLE, view.findViewWithTag("0").getVisibility());
    }

    @Test
    public void rebuildKeepsSliderUnderSelectedItem() {
        SlideAnimationSwitchView view = new SlideAnimationSwitchView(
                Robolectric.buildActivity(Activity.class).setup().get(), null);
        view.setItemTitles(new String[] {"热门", "最新", "关注"});
        view.initItems();
        // The first layout has to run before the selection changes, so that the rebuild starts
        // from items that already have positions.
        layOut(view);
        view.setSelectedIndex(2);
        view.initItems();
        layOut(view);

        View item = ((ViewGroup) view.getChildAt(1)).getChildAt(2);
        View slider = ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        // A non-zero x shows the third item sits away from the left edge, so the slider's equal x
        // is a real match and not both views resting at 0.
        assertNotEquals(0f, item.getX(), 0f);
        assertEquals(item.getX(), slider.getX(), 0f);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 80);
        // Idling the main looper runs any work posted during layout before the test reads
        // positions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
