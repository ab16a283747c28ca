/*
 * Parses dates with a pattern the caller gives, finds the start of today, and formats millisecond
 * durations in three ways: Chinese unit text with rounded seconds, the same text without rounding,
 * and a colon clock. The three formatters split the input the same way, into days, hours, minutes
 * and seconds by integer division, each unit taken from what the larger units leave.
 */
package com.seldetec.common.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtils {

    /**
     * Returns 0 for an empty pattern, empty text or text that fails to parse, while an invalid
     * pattern makes SimpleDateFormat throw IllegalArgumentException; the default time zone and
     * locale apply.
     */
    public static long parseTime(String dateFormat, String timeString) {
        long time = 0;
        if (!TextUtils.isEmpty(timeString) && !TextUtils.isEmpty(dateFormat)) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            try {
                time = sdf.parse(timeString).getTime();
            } catch (ParseException e) {
            }
        }
        return time;
    }

    public static Date getTodayStart() {
        Calendar today = Calendar.getInstance();
        // Midnight of the current day in the default time zone, with zero milliseconds.
        GregorianCalendar start = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return start.getTime();
    }

    public static String formatDurationRounded(long rawDuration) {
        int secondsInMillis = 1000;
        int minutesInMillis = secondsInMillis * 60;
        int hoursInMillis = minutesInMillis * 60;
        // daysInMillis is 86,400,000, which fits in an int; multiplying it by the Long parts below
        // is done in long arithmetic.
        int daysInMillis = hoursInMillis * 24;

        // Example: 3,723,000 ms splits into 0 days, 1 hour, 2 minutes and 3 seconds.
        Long days = rawDuration / daysInMillis;
        Long hours = (rawDuration - days * daysInMillis) / hoursInMillis;
        Long minutes = (rawDuration - days * daysInMillis - hours * hoursInMillis) / minutesInMillis;
        Long seconds = (rawDuration - days * daysInMillis - hours * hoursInMillis - minutes * minutesInMillis) / secondsInMillis;

        // 秒向上取整到 5 的倍数
        StringBuilder sb = new StringBuilder();
        // Units of zero are skipped, so input of zero, a negative value, or under one second gives
        // an empty string.
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        // Example: 1 minute 57 seconds rounds to 60 seconds, which carries into minutes and gives
        // "2分".
        if (seconds > 0 && (seconds % 5) != 0) {
            seconds = (seconds / 5 + 1) * 5;
            if (seconds == 60) {
                seconds = 0L;
                minutes++;
            }
        }
        if (minutes > 0) {
            sb.append(minutes).append("分");
        }
        if (seconds > 0) {
            sb.append(seconds).append("秒");
        }
        return sb.toString();
    }

    /**
     * The same split without rounding: 3,723,000 ms gives "1小时2分3秒".
     */
    public static String formatDurationExact(long rawDuration) {
        int secondsInMillis = 1000;
        int minutesInMillis = secondsInMillis * 60;
        int hoursInMillis = minutesInMillis * 60;
        int daysInMillis = hoursInMillis * 24;

        Long days = rawDuration / daysInMillis;
        Long hours = (rawDuration - days * daysInMillis) / hoursInMillis;
        Long minutes = (rawDuration - days * daysInMillis - hours * hoursInMillis) / minutesInMillis;
        Long seconds = (rawDuration - days * daysInMillis - hours * hoursInMillis - minutes * minutesInMillis) / secondsInMillis;

        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (minutes > 0) {
            sb.append(minutes).append("分");
        }
        if (seconds > 0) {
            sb.append(seconds).append("秒");
        }
        return sb.toString();
    }

    /**
     * Pads minutes and seconds to two digits, but prints days and hours unpadded and only when
     * they are positive: 3,723,000 ms gives "1:02:03", 65,000 gives "01:05", and 0 gives "00:00".
     */
    public static String formatClock(long rawDuration) {
        int secondsInMillis = 1000;
        int minutesInMillis = secondsInMillis * 60;
        int hoursInMillis = minutesInMillis * 60;
        int daysInMillis = hoursInMillis * 24;

        Long days = rawDuration / daysInMillis;
        Long hours = (rawDuration - days * daysInMillis) / hoursInMillis;
        Long minutes = (rawDuration - days * daysInMillis - hours * hoursInMillis) / minutesInMillis;
        Long seconds = (rawDuration - days * daysInMillis - hours * hoursInMillis - minutes * minutesInMillis) / secondsInMillis;

        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append(":");
        }
        if (hours > 0) {
            sb.append(hours).append(":");
        }
        if (minutes > 0) {
            if (minutes <= 9) {
                sb.append("0");
            }
            sb.append(minutes).append(":");
        } else {
            sb.append("00").append(":");
        }
        if (seconds > 0) {
            if (seconds <= 9) {
                sb.append("0");
            }
            sb.append(seconds);
        } else {
            sb.append("00");
        }
        return sb.toString();
    }
}
