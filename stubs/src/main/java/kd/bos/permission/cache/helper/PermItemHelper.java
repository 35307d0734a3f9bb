// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.permission.cache.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names of permission items. The table holds the item the project's code checks,
 * "47150e89000000ac" (查询, query).
 */
public final class PermItemHelper {

    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();

    static {
        NAMES.put("47150e89000000ac", "查询");
    }

    /** The item's name; an unknown id gives the id itself. */
    public static String getPermItemNameById(String permItemId) {
        return NAMES.getOrDefault(permItemId, permItemId);
    }
}
