// Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone), written for this build: only the
// platform's name, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";

    private QZone() {
    }
}
