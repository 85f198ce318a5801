package com.melrerex.util;

import com.melrerex.model.LZSchedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the app shows them. Timestamps from the server are in seconds; a value
 * that is too large for seconds is taken as milliseconds.
 */
public class DateUtil {

    /** The format of schedule times as the server sends them. */
    public static final String SCHEDULE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static long toMillis(long timestamp) {
        return timestamp < 100000000000L ? timestamp * 1000 : timestamp;
    }

    public static String timestampToStr(long timestamp, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(toMillis(timestamp)));
    }

    /** The time in milliseconds of a date string in the format (as the schedule views read it); 0 when it does not parse. */
    public static long stringToTimeStamp(String time, String format) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** How long ago the time was: "刚刚", "n分钟前", "n小时前", "n天前", else the date. */
    public static String timeDistanceString(long timestamp) {
        long millis = toMillis(timestamp);
        long distance = (System.currentTimeMillis() - millis) / 1000;
        if (distance < 60) {
            return "\u521a\u521a";
        } else if (distance < 3600) {
            return distance / 60 + "\u5206\u949f\u524d";
        } else if (distance < 86400) {
            return distance / 3600 + "\u5c0f\u65f6\u524d";
        } else if (distance < 86400 * 7) {
            return distance / 86400 + "\u5929\u524d";
        }
        return timestampToStr(millis, "yyyy-MM-dd");
    }

    public static String timeDistanceString(Long timestamp) {
        return timeDistanceString(timestamp == null ? 0L : timestamp.longValue());
    }

    /** As timeDistanceString; older times of this year without the year, of other years with it. */
    public static String timeDistanceStringForSpeCialYear(long timestamp) {
        long millis = toMillis(timestamp);
        if ((System.currentTimeMillis() - millis) / 1000 < 86400) {
            return timeDistanceString(millis);
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return timestampToStr(millis, "MM-dd HH:mm");
        }
        return timestampToStr(millis, "yyyy-MM-dd HH:mm");
    }

    /** Whether the second time is more than the distance (seconds) after the first. */
    public static boolean isGreaterThan(long first, long second, int distance) {
        return Math.abs(toMillis(second) - toMillis(first)) / 1000 > distance;
    }

    /** A duration in milliseconds as "hh:mm:ss". */
    public static String formatLongToTimeStr(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** A date as a schedule time string. */
    public static String getScheduleTimeByDate(Date date) {
        return new SimpleDateFormat(SCHEDULE_FORMAT, Locale.getDefault()).format(date);
    }

    /** A schedule time string shown in the format. */
    public static String getTimeStringByScheduleStringAndTimeFormat(String scheduleTime, String format) {
        long seconds = stringToTimeStamp(scheduleTime, SCHEDULE_FORMAT);
        if (seconds == 0) {
            return scheduleTime == null ? "" : scheduleTime;
        }
        return timestampToStr(seconds, format);
    }

    /** A schedule time (seconds) shown in the format. */
    public static String getTimeStringByScheduleStringAndTimeFormat(long scheduleTime, String format) {
        return timestampToStr(scheduleTime, format);
    }

    /** A schedule time (seconds) as shown in a list: "MM-dd HH:mm". */
    public static String getTimeStringByScheuleString(long scheduleTime) {
        return timestampToStr(scheduleTime, "MM-dd HH:mm");
    }

    /** A schedule time that is already a timestamp (seconds) stays as it is. */
    public static long stringToTimeStamp(long time, String format) {
        return time;
    }

    /** A schedule time string as shown in a list: "MM-dd HH:mm". */
    public static String getTimeStringByScheuleString(String scheduleTime) {
        return getTimeStringByScheduleStringAndTimeFormat(scheduleTime, "MM-dd HH:mm");
    }

    /** "" before the start, "活动进行中" or "活动结束", from the schedule's start and end. */
    public static String getScheduleTipsByStartTimeAndEndTime(LZSchedule schedule) {
        if (schedule == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        long start = stringToTimeStamp(schedule.getStartTime(), SCHEDULE_FORMAT);
        long end = stringToTimeStamp(schedule.getEndTime(), SCHEDULE_FORMAT);
        if (now < start) {
            return "";
        } else if (end == 0 || now <= end) {
            return "\u6d3b\u52a8\u8fdb\u884c\u4e2d";
        }
        return "\u6d3b\u52a8\u7ed3\u675f";
    }
}
