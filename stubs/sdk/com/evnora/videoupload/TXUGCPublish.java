// Stand-in for the Tencent UGC short-video publish module's TXUGCPublish (kept in the app under
// com.evnora.videoupload), written for this build. There is no video storage service here: each
// publish reports, on the main thread, a failed result (retCode -1 with the reason in descMsg) to
// the listener; nothing is uploaded.
package com.evnora.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TXUGCPublish {
    public static final int RESULT_NO_SERVICE = -1;

    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;

    public TXUGCPublish(Context context) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
                result.retCode = RESULT_NO_SERVICE;
                result.descMsg = "no video upload service is reachable";
                listener.onPublishComplete(result);
            }
        });
        return 0;
    }
}
