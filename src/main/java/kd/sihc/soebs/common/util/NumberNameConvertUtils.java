/*
 * Builds a lookup from record id to a "name（number）" label, used to prefix messages about each
 * record.
 */
package kd.sihc.soebs.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>Title:工号姓名转换</p>
 */
public final class NumberNameConvertUtils {

    private NumberNameConvertUtils() {
    }

    /**
     * Maps each object's id to "name（number）" of its person (the "person" reference when it has
     * one, else the object itself), for prefixing messages about it.
     */
    public static Map<Long, String> getNumberNameMap(DynamicObject[] dynamicObjects) {
        Map<Long, String> map = new HashMap<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            // A row that has a "person" property takes its label from the referenced person; any
            // other row is read as the person itself.
            DynamicObject person = dynamicObject.containsProperty("person")
                    ? dynamicObject.getDynamicObject("person") : dynamicObject;
            // A row whose person reference is empty gets no entry, so callers must allow for ids
            // missing from the map.
            if (person == null) {
                continue;
            }
            map.put(dynamicObject.getLong("id"), person.getString("name") + "（" + person.getString("number") + "）");
        }
        return map;
    }
}
