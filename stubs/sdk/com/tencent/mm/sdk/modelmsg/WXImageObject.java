// Stand-in for the old WeChat SDK's WXImageObject (com.tencent.mm.sdk.modelmsg), written for this
// build: an image to share, as bytes, a file path or a URL.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;
    public String imageUrl;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
