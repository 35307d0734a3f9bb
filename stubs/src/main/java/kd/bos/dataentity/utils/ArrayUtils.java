// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.dataentity.utils;

/** Array checks. */
public final class ArrayUtils {

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
