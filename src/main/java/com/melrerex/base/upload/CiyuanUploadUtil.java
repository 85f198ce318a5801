/*
 * Static factories for single-image and multi-image upload options; the private constructor blocks
 * instantiation.
 */
package com.melrerex.base.upload;

import android.content.Context;

public class CiyuanUploadUtil {

    private CiyuanUploadUtil() {
    }

    /**
     * 单图上传
     */
    public static SingleUploadOption singleMode(Context context) {
        return new SingleUploadOption(context);
    }

    /**
     * 多图上传
     */
    public static MultiUploadOption multiMode(Context context) {
        return new MultiUploadOption(context);
    }

}
