// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.common.util;

/**
 * Array checks.
 */
public final class HRArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
