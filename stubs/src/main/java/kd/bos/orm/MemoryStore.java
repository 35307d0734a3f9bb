// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.orm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;

/**
 * The in-memory database: rows by entity and id. Rows are stored as copies; a referenced row that is itself
 * stored is kept as a {@link Ref} and looked up again when read, so reads see its current values.
 * Reads hand out copies too, so a caller's changes reach the store only when saved.
 */
public final class MemoryStore {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();

    /** Empties the whole store. */
    public static synchronized void clear() {
        TABLES.clear();
    }

    /** Copies of all rows of the entity, in the order they were first saved. */
    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            rows.add(copy(row));
        }
        return rows;
    }

    /** A copy of the row with that id, or null. */
    public static synchronized DynamicObject load(String entity, Object id) {
        DynamicObject row = table(entity).get(toId(id));
        return row == null ? null : copy(row);
    }

    /**
     * Saves the row: gives it (and its entry rows) ids from {@link ID} where they have none, then stores a
     * copy. The values it holds replace the stored ones; values it doesn't hold are kept.
     */
    public static synchronized Object save(String entity, DynamicObject row) {
        if (toId(row.getPkValue()) == null) {
            row.set("id", ID.genLongId());
        }
        DynamicObject stored = (DynamicObject) normalise(row, true);
        Object id = toId(row.getPkValue());
        DynamicObject old = table(entity).get(id);
        if (old == null) {
            table(entity).put(id, stored);
        } else {
            old.values().putAll(stored.values());
        }
        return row.getPkValue();
    }

    public static synchronized boolean delete(String entity, Object id) {
        return table(entity).remove(toId(id)) != null;
    }

    /** A copy of the row: its entries copied row by row, its referenced rows copied or kept as refs. */
    public static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        row.values().forEach((name, value) -> copy.values().put(name, copyValue(value)));
        return copy;
    }

    /** The value as a store key: a Long for numbers and numeric texts, null for empty ids (0, ""). */
    public static Object toId(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            long id = ((Number) value).longValue();
            return id == 0L ? null : Long.valueOf(id);
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        String text = value.toString().trim();
        return text.matches("-?\\d{1,18}") ? toId(Long.valueOf(text)) : text;
    }

    /** The rows of the entity; a form that shows another entity's data (metadata "entity") shares its rows. */
    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(EntityMetadataCache.getDataEntityType(entity).getName(), key -> new LinkedHashMap<>());
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
            rows.forEach(row -> copy.add(copy(row)));
            return copy;
        }
        return value instanceof DynamicObject ? copy((DynamicObject) value) : value;
    }

    /** The form a value is stored in: stored referenced rows become refs, entry rows get ids. */
    private static Object normalise(Object value, boolean top) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
            for (DynamicObject row : rows) {
                if (toId(row.getPkValue()) == null) {
                    row.set("id", ID.genLongId());
                }
                copy.add((DynamicObject) normalise(row, true));
            }
            return copy;
        }
        if (!(value instanceof DynamicObject)) {
            return value;
        }
        DynamicObject row = (DynamicObject) value;
        String entity = row.getDataEntityType().getName();
        Object id = toId(row.getPkValue());
        if (!top && id != null && TABLES.containsKey(entity) && TABLES.get(entity).containsKey(id)) {
            return new Ref(entity, id);
        }
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        row.values().forEach((name, item) -> copy.values().put(name, normalise(item, false)));
        return copy;
    }

    /** A reference to a row of an entity by its id, looked up when read. */
    public static final class Ref implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String entity;

        private final Object id;

        public Ref(String entity, Object id) {
            this.entity = entity;
            this.id = id;
        }

        /** A copy of the referenced row, or null when the store doesn't hold it. */
        public DynamicObject load() {
            return MemoryStore.load(entity, id);
        }

        /** A row of the entity that holds only the id. */
        public DynamicObject stub() {
            DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
            row.set("id", id);
            return row;
        }

        @Override
        public String toString() {
            return entity + "#" + id;
        }
    }
}
