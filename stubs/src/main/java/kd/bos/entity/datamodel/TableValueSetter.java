// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Values of new entry rows, column by column (addField) or row by row (addRow, in field order). */
public class TableValueSetter {
    private final Map<String, List<Object>> columns = new LinkedHashMap<>();

    /** Adds the field (if new) and appends the values to its column. */
    public TableValueSetter addField(String field, Object... values) {
        List<Object> column = columns.computeIfAbsent(field, k -> new ArrayList<>());
        if (values == null) {
            column.add(null);
        } else {
            for (Object value : values) {
                column.add(value);
            }
        }
        return this;
    }

    /** Appends one row: the values go to the fields in the order the fields were added. */
    public TableValueSetter addRow(Object... values) {
        int row = getCount();
        int i = 0;
        for (List<Object> column : columns.values()) {
            while (column.size() < row) {
                column.add(null);
            }
            column.add(values != null && i < values.length ? values[i] : null);
            i++;
        }
        return this;
    }

    /** Number of rows: the length of the longest column. */
    public int getCount() {
        int count = 0;
        for (List<Object> column : columns.values()) {
            count = Math.max(count, column.size());
        }
        return count;
    }

    public Map<String, List<Object>> getColumns() {
        return columns;
    }
}
