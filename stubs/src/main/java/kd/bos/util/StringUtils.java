// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.util;

/**
 * String checks.
 */
public final class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
