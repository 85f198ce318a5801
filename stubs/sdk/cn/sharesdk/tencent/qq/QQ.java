// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq), written for this build: only the
// platform's name, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }
}
