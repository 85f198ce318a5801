// Stand-in for the Tencent GDT ads SDK's BannerView (com.qq.e.ads.banner), written for this build:
// an empty view. No ad service is reachable, so loadAD() reports "no ad" to the listener on the
// main thread and nothing is ever shown.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;
    private int refreshSeconds;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public BannerView(Context context, ADSize size, String appId, String posId) {
        super(context);
    }

    public void setRefresh(int seconds) {
        this.refreshSeconds = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        final AbstractBannerADListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onNoAD(new AdError(AdError.NO_AD, "no ad to serve"));
                target.onNoAD(AdError.NO_AD);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
