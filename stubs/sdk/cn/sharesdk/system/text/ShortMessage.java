// Stand-in for ShareSDK's ShortMessage platform (cn.sharesdk.system.text), written for this build: only the
// platform's name, for ShareSDK.getPlatform and OnekeyShare.setPlatform.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";

    private ShortMessage() {
    }
}
