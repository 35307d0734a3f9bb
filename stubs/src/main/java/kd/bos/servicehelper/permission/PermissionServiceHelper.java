// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.permission.api.HasPermOrgResult;

/**
 * Function and org permissions, held in memory. Nothing is granted by default; tests and the
 * example grant with {@link #grant}, {@link #grantOrgs}, {@link #grantAllOrgs} and drop every
 * grant with {@link #clear}. A grant is for a user, a form (entity number) and a permission item;
 * the application is not part of it, since form numbers are unique across applications.
 */
public final class PermissionServiceHelper {

    private static final Set<String> FUNCTION_GRANTS = ConcurrentHashMap.newKeySet();

    private static final Map<String, Set<Long>> ORG_GRANTS = new ConcurrentHashMap<>();

    private static final Set<String> ALL_ORG_GRANTS = ConcurrentHashMap.newKeySet();

    /** Grants the user the permission item on the form. */
    public static void grant(long userId, String entity, String permItemId) {
        FUNCTION_GRANTS.add(key(userId, entity, permItemId));
    }

    /** Grants the user the permission item on the form's data of these orgs. */
    public static void grantOrgs(long userId, String entity, String permItemId, Long... orgIds) {
        ORG_GRANTS.computeIfAbsent(key(userId, entity, permItemId), k -> ConcurrentHashMap.newKeySet())
                .addAll(Arrays.asList(orgIds));
    }

    /** Grants the user the permission item on the form's data of every org. */
    public static void grantAllOrgs(long userId, String entity, String permItemId) {
        ALL_ORG_GRANTS.add(key(userId, entity, permItemId));
    }

    /** Drops every grant. */
    public static void clear() {
        FUNCTION_GRANTS.clear();
        ORG_GRANTS.clear();
        ALL_ORG_GRANTS.clear();
    }

    /** True when the user holds the permission item on the form. */
    public static boolean checkPermission(long userId, String appId, String entity, String permItemId) {
        return FUNCTION_GRANTS.contains(key(userId, entity, permItemId));
    }

    /** The orgs in which the user holds the permission item on the form. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entity, String permItemId) {
        String key = key(userId, entity, permItemId);
        if (ALL_ORG_GRANTS.contains(key)) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        return new HasPermOrgResult(false, new ArrayList<>(ORG_GRANTS.getOrDefault(key, new HashSet<>())));
    }

    /** As {@link #getAllPermOrgs(long, String, String, String)}; the org view type is not distinguished. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity, String permItemId) {
        return getAllPermOrgs(userId, appId, entity, permItemId);
    }

    private static String key(long userId, String entity, String permItemId) {
        return userId + "|" + entity + "|" + permItemId;
    }
}
