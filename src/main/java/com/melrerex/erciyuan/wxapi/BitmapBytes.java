package com.melrerex.erciyuan.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The bytes of a bitmap as a share request's thumbnail carries them (PNG).
 */
public class BitmapBytes {

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
