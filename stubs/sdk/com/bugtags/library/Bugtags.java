// Stand-in for the Bugtags bug-reporting SDK's Bugtags class, written for this build: the
// lifecycle and touch hooks the app calls, reporting nothing.
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

public class Bugtags {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
