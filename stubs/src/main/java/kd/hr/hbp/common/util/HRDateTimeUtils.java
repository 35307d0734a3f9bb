// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Date helpers. Comparisons by day ignore the time of day.
 */
public final class HRDateTimeUtils {

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static int getYear(Date date) {
        return toLocalDate(date).getYear();
    }

    /** True when the first date's day comes after the second's. */
    public static boolean dayAfter(Date first, Date second) {
        return toLocalDate(first).isAfter(toLocalDate(second));
    }

    /** True when the first date's day comes before the second's. */
    public static boolean dayBefore(Date first, Date second) {
        return toLocalDate(first).isBefore(toLocalDate(second));
    }

    /**
     * Whole units from start to end: "yyyy" years, "MM" months, anything else days. A year counts
     * once its anniversary is reached, so it gives a person's age.
     */
    public static long dateDiff(String unit, Date start, Date end) {
        LocalDate from = toLocalDate(start);
        LocalDate to = toLocalDate(end);
        if ("yyyy".equals(unit)) {
            return ChronoUnit.YEARS.between(from, to);
        }
        if ("MM".equals(unit)) {
            return ChronoUnit.MONTHS.between(from, to);
        }
        return ChronoUnit.DAYS.between(from, to);
    }

    private static LocalDate toLocalDate(Date date) {
        return new Date(date.getTime()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
