// Stand-in for the Tencent GDT ads SDK's AbstractInterstitialADListener (com.qq.e.ads.interstitial),
// written for this build.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public abstract void onADReceive();

    public abstract void onNoAD(AdError error);
}
