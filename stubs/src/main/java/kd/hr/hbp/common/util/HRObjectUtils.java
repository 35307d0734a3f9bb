// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * Object checks.
 */
public final class HRObjectUtils {

    /** True for null, an empty text, an empty collection, map or array. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(value) == 0;
        }
        return false;
    }
}
