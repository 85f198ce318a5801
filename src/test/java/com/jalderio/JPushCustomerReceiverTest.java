package com.jalderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melrerex.erciyuan.base.LycheeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 60: a tapped push, in the push SDK's broadcast form, opens the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class JPushCustomerReceiverTest {

    private static Intent opened(String extra) {
        return new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .addCategory("com.melrerex.erciyuan")
                .putExtra("cn.jpush.android.EXTRA", extra);
    }

    @Test
    public void inTheBackgroundItStartsTheMainScreenOnTheMessagesTab() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(opened("{\"type\":\"comment\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the receiver opened nothing", started);
        assertEquals(LycheeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("comment", started.getStringExtra("toMessageFragmentForPushType"));

        LycheeActivity main = Robolectric.buildActivity(LycheeActivity.class, started).setup().get();
        assertEquals(LycheeActivity.PAGE_MESSAGE, main.getPageIndex());
    }

    @Test
    public void aPushWithoutTypeOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(opened("{\"pid\":\"3\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
