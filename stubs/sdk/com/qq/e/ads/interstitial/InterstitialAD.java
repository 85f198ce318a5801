// Stand-in for the Tencent GDT ads SDK's InterstitialAD (com.qq.e.ads.interstitial), written for
// this build: no ad service is reachable, so loadAD() reports "no ad" on the main thread and show()
// shows nothing.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        final AbstractInterstitialADListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onNoAD(new AdError(AdError.NO_AD, "no ad to serve"));
            }
        });
    }

    public void show() {
    }
}
