// Stand-in for the old WeChat SDK's WXEmojiObject (com.tencent.mm.sdk.modelmsg), written for this
// build: an emoji file to share.
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;
}
