// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.dataentity.utils;

/** String checks. */
public final class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
