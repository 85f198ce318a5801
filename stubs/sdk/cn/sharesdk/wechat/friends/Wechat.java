// Stand-in for ShareSDK's Wechat platform (cn.sharesdk.wechat.friends), written for this build: only the
// platform's name, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
