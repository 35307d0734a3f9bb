// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.common.util;

/**
 * Helpers for values that come through JSON.
 */
public final class HRJSONUtils {

    /**
     * A custom parameter as a Long: numbers and numeric texts are converted, null and empty
     * texts give null.
     */
    public static Long getLongValOfCustomParam(Object param) {
        if (param == null) {
            return null;
        }
        if (param instanceof Number) {
            return ((Number) param).longValue();
        }
        String text = param.toString().trim();
        return text.isEmpty() ? null : Long.valueOf(text);
    }
}
