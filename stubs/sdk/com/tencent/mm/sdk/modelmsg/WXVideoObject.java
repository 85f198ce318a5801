// Stand-in for the old WeChat SDK's WXVideoObject (com.tencent.mm.sdk.modelmsg), written for this
// build: a video link to share.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
