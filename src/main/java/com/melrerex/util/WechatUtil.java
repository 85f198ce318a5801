package com.melrerex.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Pictures for WeChat share messages: a bitmap as PNG bytes (the message's thumbData).
 */
public final class WechatUtil {

    private WechatUtil() {
    }

    /** The bitmap as PNG bytes; with needRecycle the bitmap is recycled afterwards. */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
