// Stand-in for the Tencent GDT ads SDK's ADSize (com.qq.e.ads.banner), written for this build.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
