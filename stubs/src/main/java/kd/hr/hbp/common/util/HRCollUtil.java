// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.common.util;

import java.util.Collection;

/**
 * Collection checks.
 */
public final class HRCollUtil {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
