// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * The type of a dynamic object: its name (the entity key, or the entry key for entry rows) and its properties.
 * A name that is not registered becomes a plain property when it is first set on an object of the type.
 */
public class DynamicObjectType implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String extendName;

    private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /** Builds a type from the metadata form: refs (field -> entity) and entries (key -> {"refs": ...}). */
    @SuppressWarnings("unchecked")
    public void registerMeta(Map<String, Object> refs, Map<String, Object> entries) {
        if (refs != null) {
            refs.forEach((field, entity) -> registerProperty(new DynamicProperty(field, String.valueOf(entity), null)));
        }
        if (entries != null) {
            entries.forEach((key, value) -> {
                DynamicObjectType itemType = new DynamicObjectType(key);
                Map<String, Object> itemRefs = value instanceof Map ? (Map<String, Object>) ((Map<String, Object>) value).get("refs") : null;
                itemType.registerMeta(itemRefs, null);
                registerProperty(itemRefs != null && "bd_attachment".equals(itemRefs.get("fbasedataid"))
                    ? new kd.bos.entity.property.AttachmentProp(key, itemType) : new DynamicProperty(key, null, itemType));
            });
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtendName() {
        return extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    /** Adds the property, replacing one of the same name. */
    public void registerProperty(DynamicProperty property) {
        IDataEntityProperty old = properties.get(property.getName());
        if (old != null) {
            properties.remove(old);
        }
        properties.add(property);
    }

    public void registerCollectionProperty(DynamicProperty property) {
        registerProperty(property);
    }

    /** The property of that name, registered as a plain one when the type doesn't have it yet. */
    public DynamicProperty getOrAddProperty(String name) {
        DynamicProperty property = getProperty(name);
        if (property == null) {
            property = new DynamicProperty(name, null, null);
            properties.add(property);
        }
        return property;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new DataEntityPropertyCollection();
        for (IDataEntityProperty property : properties) {
            copy.properties.add((IDataEntityProperty) ((DynamicProperty) property).clone());
        }
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}
