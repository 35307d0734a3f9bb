/*
 * Parses and formats dates with a pattern given on each call, returning null or "" instead of
 * throwing when there is no value.
 */
package kd.sihc.soebs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Title:日期工具</p>
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Parses the text with the pattern, e.g. ("198503", "yyyyMM"). Returns null when the text is
     * empty or does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict parsing rejects out-of-range parts, so "198513" with "yyyyMM" yields null instead
        // of rolling over into the next year.
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats the date with the pattern in the local time zone, e.g. "2020.05" for "yyyy.MM".
     * Returns "" for null.
     */
    public static String getLocalDateStr(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new formatter is made on every call because SimpleDateFormat holds state and is not
        // thread-safe.
        return new SimpleDateFormat(pattern).format(date);
    }
}
