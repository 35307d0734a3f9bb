// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Calls services of other HR applications by (app, service, method). The services called by
 * the project have small stand-ins here:
 * <ul>
 * <li>hrcs / IHRCSDataPermissionService: data rules, held in memory per user and entity (none by
 * default, meaning no restriction). Tests set them with {@link #setDataRule} and
 * {@link #setBdPropDataRule} and drop them with {@link #clearDataRules}.
 * getDataRule(userId, appId, entity, permItem, Map) and
 * getDataRuleForBdProp(userId, appId, entity, propKey, permItem, Map) give the rule, or null when
 * none is set; matchDataRule(userId, appId, entity, permItem, QFilter[], Map) gives, for each
 * record of the entity passing the filters, whether it also passes the user's rule.</li>
 * <li>hbpm / IStandardPositionQueryService.queryStandardPositionByOrg(List&lt;Long&gt; orgIds):
 * the standard positions of the store entity "hbpm_stposition" whose "adminorg" is one of the
 * orgs, as {code: 200, data: [{adminOrgId, standardPositions: List&lt;DynamicObject&gt;}]}, one
 * data entry per org in the given order.</li>
 * </ul>
 * Any other call fails with UnsupportedOperationException.
 */
public final class HRMServiceHelper {

    private static final Map<String, QFilter> DATA_RULES = new ConcurrentHashMap<>();

    /** Sets the data rule of the user on the entity's records (null removes it). */
    public static void setDataRule(long userId, String entity, QFilter rule) {
        putRule(userId + "|" + entity, rule);
    }

    /** Sets the data rule of the user on what a base-data field of the entity may reference (null removes it). */
    public static void setBdPropDataRule(long userId, String entity, String propKey, QFilter rule) {
        putRule(userId + "|" + entity + "|" + propKey, rule);
    }

    public static void clearDataRules() {
        DATA_RULES.clear();
    }

    /** Calls a service of the HR master-data platform. */
    public static Object invokeHRMPService(String app, String service, String method, Object... params) {
        return invoke(app, service, method, params);
    }

    /** Calls a service of an application of a cloud. */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... params) {
        return invoke(app, service, method, params);
    }

    private static Object invoke(String app, String service, String method, Object[] params) {
        String call = app + "." + service + "." + method;
        switch (call) {
            case "hrcs.IHRCSDataPermissionService.getDataRule":
                return DATA_RULES.get(toLong(params[0]) + "|" + params[2]);
            case "hrcs.IHRCSDataPermissionService.getDataRuleForBdProp":
                return DATA_RULES.get(toLong(params[0]) + "|" + params[2] + "|" + params[3]);
            case "hrcs.IHRCSDataPermissionService.matchDataRule":
                return matchDataRule(toLong(params[0]), (String) params[2], (QFilter[]) params[4]);
            case "hbpm.IStandardPositionQueryService.queryStandardPositionByOrg":
                return queryStandardPositionByOrg((Collection<?>) params[0]);
            default:
                throw new UnsupportedOperationException("no stand-in for the service call " + call);
        }
    }

    private static Map<Long, Boolean> matchDataRule(long userId, String entity, QFilter[] filters) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        QFilter rule = DATA_RULES.get(userId + "|" + entity);
        Map<Long, Boolean> result = new LinkedHashMap<>();
        for (DynamicObject row : helper.query("id", filters)) {
            result.put(row.getLong("id"), rule == null);
        }
        if (rule != null && !result.isEmpty()) {
            List<QFilter> withRule = new ArrayList<>(Arrays.asList(filters));
            withRule.add(rule);
            for (DynamicObject row : helper.query("id", withRule.toArray(new QFilter[0]))) {
                result.put(row.getLong("id"), true);
            }
        }
        return result;
    }

    private static Map<String, Object> queryStandardPositionByOrg(Collection<?> orgIds) {
        List<Long> ids = new ArrayList<>();
        for (Object orgId : orgIds) {
            ids.add(toLong(orgId));
        }
        Map<Long, List<DynamicObject>> byOrg = new LinkedHashMap<>();
        ids.forEach(id -> byOrg.put(id, new ArrayList<>()));
        DynamicObject[] positions = new HRBaseServiceHelper("hbpm_stposition").query("id,number,name,boid,adminorg",
                new QFilter[]{new QFilter("adminorg.id", "in", ids)});
        for (DynamicObject position : positions) {
            byOrg.get(position.getLong("adminorg.id")).add(position);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        byOrg.forEach((orgId, list) -> {
            Map<String, Object> entry = new HashMap<>(4);
            entry.put("adminOrgId", orgId);
            entry.put("standardPositions", list);
            data.add(entry);
        });
        Map<String, Object> result = new HashMap<>(4);
        result.put("code", 200);
        result.put("data", data);
        return result;
    }

    private static void putRule(String key, QFilter rule) {
        if (rule == null) {
            DATA_RULES.remove(key);
        } else {
            DATA_RULES.put(key, rule);
        }
    }

    private static long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }
}
