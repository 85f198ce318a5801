// Stand-in for the Tencent GDT ads SDK's AbstractBannerADListener (com.qq.e.ads.banner), written
// for this build. The app overrides either form of onNoAD; the stand-in banner calls both.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {
    public abstract void onADReceiv();

    public void onNoAD(AdError error) {
    }

    public void onNoAD(int errorCode) {
    }
}
