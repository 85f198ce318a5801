package com.obnevel.video.util;

import java.util.Date;

/** The time the live room compares a ban's end (milliseconds) with. */
public class TimeUtils {

    public static Date getCurrentTime() {
        return new Date();
    }

    public static long toMillis(Date time) {
        return time.getTime();
    }
}
