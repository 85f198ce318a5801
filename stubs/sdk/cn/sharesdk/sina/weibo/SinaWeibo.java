// Stand-in for ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo), written for this build: only the
// platform's name, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
