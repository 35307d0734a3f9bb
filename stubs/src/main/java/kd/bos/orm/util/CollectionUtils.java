// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.orm.util;

import java.util.Collection;
import java.util.Map;

/** Collection checks. */
public final class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
