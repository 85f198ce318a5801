package com.melrerex.erciyuan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helper: runs the main looper (server answers arrive on it) until a condition holds. */
public final class Wait {

    private Wait() {
    }

    public static void until(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 600; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Gives the device an id (Settings.Secure.ANDROID_ID), as every phone has; requests send it. */
    public static void deviceId() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /** The last toast's text: the app's toasts carry it in their own view (toast_msg), plain toasts in ShadowToast; null before any toast. */
    public static String toastText() {
        if (org.robolectric.shadows.ShadowToast.getLatestToast() == null) {
            return null;
        }
        android.view.View view = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        return view != null ? ((android.widget.TextView) view.findViewById(R.id.toast_msg)).getText().toString()
                : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Lets the screens' timers run for the given time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
