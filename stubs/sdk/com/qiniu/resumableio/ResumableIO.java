// Stand-in for the old (6.x) qiniu Android SDK's ResumableIO (com.qiniu.resumableio), written for
// this build. There is no qiniu storage service here: every upload gets a task id and then reports
// onFailure on the main thread; nothing is sent, and stop() has nothing left to stop.
package com.qiniu.resumableio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.JSONObjectRet;

import java.io.IOException;

public class ResumableIO {
    private static int nextTaskId;

    private ResumableIO() {
    }

    public static synchronized int putFile(Context context, String token, String key, Uri uri, PutExtra extra,
                                           final JSONObjectRet ret) {
        int taskId = nextTaskId++;
        if (ret != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ret.onFailure(new IOException("no qiniu storage service is reachable"));
                }
            });
        }
        return taskId;
    }

    public static void stop(int taskId) {
    }
}
