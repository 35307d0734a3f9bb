// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Reads and writes the rows of one entity in the in-memory store ({@link MemoryStore}). Queries return copies
 * holding the selected fields (comma separated; a dotted field such as "org.name" selects the reference field
 * "org", read back by the same dotted name; empty or "*" selects all). Loads return copies holding all fields.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    /** A new row of the entity, without id until saved. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return query(selectFields, filters, orderBy, -1);
    }

    /** The rows meeting all filters, ordered by "field [asc|desc], ..." and cut to top rows when top &gt;= 0. */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = find(filters, orderBy);
        if (top >= 0 && rows.size() > top) {
            rows = rows.subList(0, top);
        }
        Set<String> heads = heads(selectFields);
        return rows.stream().map(row -> heads == null ? row : select(row, heads)).toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, filter.toArray());
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(selectFields, byPk(pk));
    }

    /** The row with that id, all fields; null when there is none. */
    public DynamicObject queryOne(Object pk) {
        return queryOne(null, byPk(pk));
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(null, filter.toArray());
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query(null, new QFilter("id", "in", pks).toArray());
    }

    /** Saves the rows (new ids from kd.bos.id.ID for rows and entry rows without one); returns their ids. */
    public Object[] save(DynamicObject[] rows) {
        return Arrays.stream(rows).map(this::saveOne).toArray();
    }

    public Object saveOne(DynamicObject row) {
        return MemoryStore.save(entityName, row);
    }

    public void updateOne(DynamicObject row) {
        saveOne(row);
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : find(filters, null)) {
            MemoryStore.delete(entityName, row.getPkValue());
        }
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            MemoryStore.delete(entityName, pk);
        }
    }

    public boolean isExists(QFilter[] filters) {
        return !find(filters, null).isEmpty();
    }

    public boolean isExists(QFilter filter) {
        return isExists(filter.toArray());
    }

    public int count(QFilter[] filters) {
        return find(filters, null).size();
    }

    private List<DynamicObject> find(QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : MemoryStore.rows(entityName)) {
            if (QFilter.matchesAll(filters, row)) {
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(order(orderBy));
        }
        return rows;
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.trim().split("\\s*,\\s*")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> byField = (a, b) ->
                QFilter.compare(QFilter.valuesAt(a, words[0]).get(0), QFilter.valuesAt(b, words[0]).get(0));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                byField = byField.reversed();
            }
            order = order == null ? byField : order.thenComparing(byField);
        }
        return order;
    }

    private static QFilter[] byPk(Object pk) {
        return new QFilter("id", "=", MemoryStore.toId(pk)).toArray();
    }

    /** The first part of each selected field, with "id"; null when all fields are selected. */
    private static Set<String> heads(String selectFields) {
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            return null;
        }
        Set<String> heads = new LinkedHashSet<>();
        heads.add("id");
        for (String field : selectFields.split(",")) {
            String name = field.trim();
            heads.add(name.contains(".") ? name.substring(0, name.indexOf('.')) : name);
        }
        return heads;
    }

    private static DynamicObject select(DynamicObject row, Set<String> heads) {
        DynamicObject selected = new DynamicObject(row.getDataEntityType());
        for (String head : heads) {
            if (row.values().containsKey(head)) {
                selected.values().put(head, row.values().get(head));
            }
        }
        return selected;
    }
}
