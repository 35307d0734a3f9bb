// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.common.util;

/**
 * String helpers.
 */
public final class HRStringUtils {

    /** True when both are null or both hold the same text. */
    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /** Joins the elements' texts with the separator; null gives null. */
    public static String arrayToString(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                text.append(separator);
            }
            text.append(array[i]);
        }
        return text.toString();
    }
}
