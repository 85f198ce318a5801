package com.evnora.videoupload;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device identity sent with the short-video play reports (VideoApi.reportStopPlay's uuid).
 */
public class VideoUploadUtils {

    /** The device's Android id, or "" when the system has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A UUID made from the device's Android id, the same for every call on one device. */
    public static String getDeviceInfo(Context context) {
        return UUID.nameUUIDFromBytes(getDeviceId(context).getBytes()).toString();
    }
}
