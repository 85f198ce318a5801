// Stand-in for the old (6.x) qiniu Android SDK's IO (com.qiniu.io), written for this build. There
// is no qiniu storage service here: every upload reports onFailure on the main thread and nothing
// is sent.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.JSONObjectRet;

import java.io.IOException;

public class IO {
    private IO() {
    }

    public static void putFile(Context context, String token, String key, Uri uri, PutExtra extra,
                               final JSONObjectRet ret) {
        if (ret == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ret.onFailure(new IOException("no qiniu storage service is reachable"));
            }
        });
    }
}
