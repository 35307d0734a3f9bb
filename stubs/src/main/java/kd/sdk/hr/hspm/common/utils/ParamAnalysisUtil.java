// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the layout parameter of a drawn form: {"groups": [{"fields": [{...}, ...]}, ...]}.
 */
public final class ParamAnalysisUtil {

    /** The layout's groups; empty when there are none. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getGroups(Map<String, Object> tab) {
        Object groups = tab == null ? null : tab.get("groups");
        return groups == null ? new ArrayList<>() : (List<Map<String, Object>>) groups;
    }

    /** A group's fields; empty when there are none. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getFields(Map<String, Object> group) {
        Object fields = group == null ? null : group.get("fields");
        return fields == null ? new ArrayList<>() : (List<Map<String, Object>>) fields;
    }
}
