// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.MemoryStore;

/**
 * A data row of a dynamic type. Values are read and written by property name, or by a dotted path through
 * reference fields ("org.name"). A reference field holds the referenced row; set to an id, it is looked up in
 * the store when read. "&lt;ref&gt;_id" reads and writes the id of a reference field. A name the type doesn't know
 * becomes a plain property of the type when it is first set.
 */
public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The values set on this row, by property name (for the store). */
    public Map<String, Object> values() {
        return values;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            Object value = values.get(name);
            if (value instanceof MemoryStore.Ref) {
                DynamicObject ref = ((MemoryStore.Ref) value).load();
                if (ref == null) {
                    return ((MemoryStore.Ref) value).stub();
                }
                values.put(name, ref);
                return ref;
            }
            return value;
        }
        DynamicProperty property = type.getProperty(name);
        if (property != null) {
            if (property.getItemType() == null) {
                return null;
            }
            DynamicObjectCollection rows = new DynamicObjectCollection(property.getItemType(), this);
            values.put(name, rows);
            return rows;
        }
        DynamicProperty refProperty = idOfRef(name);
        if (refProperty != null) {
            Object ref = get(refProperty.getName());
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : 0L;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            if (head != null && !(head instanceof DynamicObjectCollection) && "id".equals(rest)) {
                return head;
            }
        }
        // A name the type lacks gives null in this stub; the platform's DynamicObject throws for a
        // property its type doesn't have.
        return null;
    }

    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            DynamicProperty refProperty = idOfRef(name);
            if (refProperty != null) {
                set(refProperty.getName(), value);
                return;
            }
            int dot = name.indexOf('.');
            if (dot > 0 && containsProperty(name.substring(0, dot))) {
                Object head = get(name.substring(0, dot));
                if (head instanceof DynamicObject) {
                    ((DynamicObject) head).set(name.substring(dot + 1), value);
                    return;
                }
            }
            // The platform throws for an unknown property instead of adding it to the type as this
            // stub does.
            property = type.getOrAddProperty(name);
        }
        Object stored = value;
        if ("id".equals(name) && value instanceof Number) {
            stored = ((Number) value).longValue();
        } else if (property.getRefEntity() != null && value != null && !(value instanceof DynamicObject)) {
            Object id = MemoryStore.toId(value);
            stored = id == null ? null : new MemoryStore.Ref(property.getRefEntity(), id);
        }
        values.put(name, stored);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null || idOfRef(name) != null;
    }

    /** The "id" value, 0 when not set. */
    public Object getPkValue() {
        Object id = get("id");
        return id == null ? Long.valueOf(0L) : id;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        return toNumber(get(name)).longValue();
    }

    public int getInt(String name) {
        return toNumber(get(name)).intValue();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Date ? (Date) value : null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /** The rows of an entry; a name the type doesn't know becomes an entry of its own row type. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null && !containsProperty(name)) {
            // The platform throws for an entry its type doesn't have; this stub registers a new
            // entry type here instead.
            type.registerCollectionProperty(new DynamicProperty(name, null, new DynamicObjectType(name)));
            value = get(name);
        }
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }

    private DynamicProperty idOfRef(String name) {
        if (!name.endsWith("_id")) {
            return null;
        }
        DynamicProperty property = type.getProperty(name.substring(0, name.length() - 3));
        return property != null && property.getRefEntity() != null ? property : null;
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(type.getName()).append('{');
        values.forEach((name, value) -> {
            text.append(text.charAt(text.length() - 1) == '{' ? "" : ", ").append(name).append('=');
            text.append(value instanceof DynamicObject ? "#" + ((DynamicObject) value).getPkValue() : value);
        });
        return text.append('}').toString();
    }
}
