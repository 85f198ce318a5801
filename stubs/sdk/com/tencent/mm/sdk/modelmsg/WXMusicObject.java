// Stand-in for the old WeChat SDK's WXMusicObject (com.tencent.mm.sdk.modelmsg), written for this
// build: a music link to share.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
}
