// Stand-in for the Tencent LiteAV SDK's TXLog (com.tencent.rtmp), written for this build: writes to
// the Android log.
package com.tencent.rtmp;

import android.util.Log;

public class TXLog {
    private TXLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
