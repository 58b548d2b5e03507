package com.neusoft.snap.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone. A null value
     * fails on unboxing.
     */
    public static String fomateTime(Long notifyTime) {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return dateformat.format(new Date(notifyTime));
    }

    /**
     * 根据日期，构造时间格式
     * 
     * @param notifyTime
     * @param dateFormat
     * @return
     */
    public static String fomateTime(Long notifyTime, final SimpleDateFormat dateFormat) {
        // SimpleDateFormat is not thread-safe, so a shared instance needs outside locking.
        return dateFormat.format(new Date(notifyTime));
    }

    /**
     * Returns the same full date-time string as fomateTime(Long). No comparison with today is
     * made.
     */
    public static String formatFullTime(Long notifyTime) {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return dateformat.format(new Date(notifyTime));
    }
}
