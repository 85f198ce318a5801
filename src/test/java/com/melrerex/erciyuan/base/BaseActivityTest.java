package com.melrerex.erciyuan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melrerex.erciyuan.R;
import com.melrerex.view.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The base screen's broadcasts: a signed-out user ("reLogin", sent when the server refuses the
 * login) is sent from the screen in front to the login screen and every screen closes; after a
 * new login ("closeBaseActivityAction") the screens left behind close and the one in front stays.
 * The title bar's back button closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void signedOutUserIsSentToLogin() {
        ActivityController<BaseActivity> back = Robolectric.buildActivity(BaseActivity.class).setup().pause().stop();
        BaseActivity front = Robolectric.buildActivity(BaseActivity.class).setup().get();

        front.getApplicationContext().sendBroadcast(new Intent(BaseActivity.ACTION_RELOGIN));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(front).getNextStartedActivity();
        assertEquals(BaseActivity.LOGIN_ACTIVITY, started.getComponent().getClassName());
        assertTrue(front.isFinishing());
        assertTrue(back.get().isFinishing());
        assertNull(shadowOf(back.get()).getNextStartedActivity());
    }

    @Test
    public void newLoginClosesScreensLeftBehind() {
        ActivityController<BaseActivity> back = Robolectric.buildActivity(BaseActivity.class).setup().pause().stop();
        BaseActivity front = Robolectric.buildActivity(BaseActivity.class).setup().get();

        front.getApplicationContext().sendBroadcast(new Intent(BaseActivity.ACTION_CLOSE_BASE_ACTIVITY));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(back.get().isFinishing());
        assertFalse(front.isFinishing());
    }

    @Test
    public void titleBarBackButtonClosesTheScreen() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TitleBarView bar = new TitleBarView(activity);
        bar.setId(R.id.title_bar_view);
        activity.setContentView(bar);

        assertEquals(bar, activity.titleBar);
        // The left button is the bar's view with id 1, the right one id 2 (see TitleBarView).
        activity.findViewById(2).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(1).performClick();
        assertTrue(activity.isFinishing());
    }
}
