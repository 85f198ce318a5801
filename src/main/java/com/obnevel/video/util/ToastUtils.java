package com.obnevel.video.util;

import android.content.Context;
import android.widget.Toast;

/** Short notices of the live room. */
public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
