// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * A condition "property cp value" over a row, extended by and/or with further filters (its nests). The
 * property may be a dotted path through reference fields and entries ("org.id", "entry.person"); through an
 * entry the condition holds when it holds for one of the entry rows. Each and/or applies to the whole filter
 * built so far: a.or(b).and(c) is (a or b) and c.
 * Compare operators: =, !=, &lt;&gt;, &lt;, &lt;=, &gt;, &gt;=, in, not in, is null, is not null, like, not like, ftlike.
 * As in SQL, an unset value (null) meets neither != nor not in.
 */
public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String AND = "AND";

    private static final String OR = "OR";

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    /** Adds the filter with AND to this one; returns this one. */
    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest(AND, filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Adds the filter with OR to this one; returns this one. */
    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest(OR, filter));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The filters added by and/or; with children true also those added to them, depth first. */
    public List<QFilterNest> getNests(boolean withChildren) {
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            if (withChildren) {
                all.addAll(nest.getFilter().getNests(true));
            }
        }
        return all;
    }

    /** Whether the row meets this filter and its nests. */
    public boolean matches(DynamicObject row) {
        boolean result = test(row);
        for (QFilterNest nest : nests) {
            result = AND.equals(nest.getOp()) ? result && nest.getFilter().matches(row) : result || nest.getFilter().matches(row);
        }
        return result;
    }

    /** Whether the row meets all the filters (null ones are skipped). */
    public static boolean matchesAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The values at the path of the row: one, or one per entry row when the path goes through an entry. */
    public static List<Object> valuesAt(DynamicObject row, String path) {
        if (row == null) {
            return Collections.singletonList(null);
        }
        int dot = path.indexOf('.');
        if (dot < 0 || row.containsProperty(path)) {
            if (!row.containsProperty(path) && path.matches("-?\\d+")) {
                return Collections.singletonList(Long.valueOf(path));
            }
            Object value = row.get(path);
            if (value instanceof DynamicObjectCollection) {
                // An entry compares by its rows (their ids); an entry without rows is null.
                DynamicObjectCollection entryRows = (DynamicObjectCollection) value;
                return entryRows.isEmpty() ? Collections.singletonList(null) : new ArrayList<>(entryRows);
            }
            return Collections.singletonList(value);
        }
        Object head = row.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObjectCollection) {
            List<Object> values = new ArrayList<>();
            for (DynamicObject item : (DynamicObjectCollection) head) {
                values.addAll(valuesAt(item, rest));
            }
            return values.isEmpty() ? Collections.singletonList(null) : values;
        }
        if (head instanceof DynamicObject) {
            return valuesAt((DynamicObject) head, rest);
        }
        return Collections.singletonList(head != null && "id".equals(rest) ? head : null);
    }

    /** Compares two values: numbers by value, dates by time, ids of rows, otherwise as texts; null first. */
    public static int compare(Object left, Object right) {
        Object a = plain(left);
        Object b = plain(right);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private boolean test(DynamicObject row) {
        for (Object actual : valuesAt(row, property)) {
            if (test(actual)) {
                return true;
            }
        }
        return false;
    }

    private boolean test(Object actual) {
        switch (cp) {
            case "=":
            case "==":
                return isNull(value) ? isNull(actual) : !isNull(actual) && compare(actual, value) == 0;
            case "!=":
            case "<>":
                // As in SQL, an unset value (null) is not different from a value.
                return isNull(value) ? !isNull(actual) : actual != null && (isNull(actual) || compare(actual, value) != 0);
            case "<":
                return !isNull(actual) && compare(actual, value) < 0;
            case "<=":
                return !isNull(actual) && compare(actual, value) <= 0;
            case ">":
                return !isNull(actual) && compare(actual, value) > 0;
            case ">=":
                return !isNull(actual) && compare(actual, value) >= 0;
            case "in":
                return in(actual);
            case "not in":
                return actual != null && !in(actual);
            case "is null":
                return isNull(actual);
            case "is not null":
                return !isNull(actual);
            case "like":
                return like(actual);
            case "not like":
                return !like(actual);
            case "ftlike":
                return actual != null && String.valueOf(plain(actual)).contains(String.valueOf(value).replace("%", ""));
            default:
                throw new IllegalArgumentException("Unknown compare operator: " + cp);
        }
    }

    private boolean in(Object actual) {
        for (Object item : items(value)) {
            if (!isNull(actual) && compare(actual, item) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object actual) {
        if (isNull(actual) || value == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : value.toString().toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
            .matcher(String.valueOf(plain(actual))).matches();
    }

    private static List<Object> items(Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else {
            items.add(value);
        }
        return items;
    }

    private static boolean isNull(Object value) {
        Object plain = plain(value);
        return plain == null || plain.toString().isEmpty();
    }

    /** Rows compare by id, booleans as "1"/"0". */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        String text = value.toString().trim();
        return text.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(text) : null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(property).append(' ').append(cp);
        if (!cp.endsWith("null")) {
            text.append(' ').append(value != null && value.getClass().isArray() ? items(value) : value);
        }
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    /** A filter added to another one with AND or OR. */
    public static class QFilterNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String op;

        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
