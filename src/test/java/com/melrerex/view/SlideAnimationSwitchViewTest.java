package com.melrerex.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The switch made in code: with one title it shows only its background.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideAnimationSwitchViewTest {

    @Test
    public void singleTitleShowsNoRows() {
        SlideAnimationSwitchView view = new SlideAnimationSwitchView(
                Robolectric.buildActivity(Activity.class).setup().get(), null);
        view.setItemTitles(new String[] {"全部"});
        view.initItems();
        assertEquals(0, view.getChildCount());
    }
}
