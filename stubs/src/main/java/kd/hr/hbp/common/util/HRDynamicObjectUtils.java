// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Data entity helpers.
 */
public final class HRDynamicObjectUtils {

    /**
     * Copies the values of the source's properties onto the target, except the ignored names.
     * Entries are copied row by row, replacing the target's rows.
     */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            names.add(property.getName());
        }
        for (String name : names) {
            if (ignoreKeys != null && ignoreKeys.contains(name)) {
                continue;
            }
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection targetRows = target.getDynamicObjectCollection(name);
                List<DynamicObject> sourceRows = new ArrayList<>((DynamicObjectCollection) value);
                targetRows.clear();
                for (DynamicObject sourceRow : sourceRows) {
                    copy(sourceRow, targetRows.addNew(), Collections.emptySet());
                }
            } else {
                target.set(name, value);
            }
        }
    }
}
