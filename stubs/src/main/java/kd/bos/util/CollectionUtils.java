// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.util;

import java.util.Collection;

/**
 * Collection checks.
 */
public final class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
