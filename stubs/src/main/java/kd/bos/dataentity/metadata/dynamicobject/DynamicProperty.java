// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A property of a dynamic type: a plain value, a reference to a row of another entity (refEntity set),
 * or an entry, a collection of rows of its item type (itemType set).
 */
public class DynamicProperty implements IDataEntityProperty, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String refEntity;

    private DynamicObjectType itemType;

    public DynamicProperty(String name, String refEntity, DynamicObjectType itemType) {
        this.name = name;
        this.refEntity = refEntity;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The entity a reference field points to, or null. */
    public String getRefEntity() {
        return refEntity;
    }

    /** The row type of an entry, or null when this is not an entry. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicProperty copy = (DynamicProperty) super.clone();
        if (itemType != null) {
            copy.itemType = (DynamicObjectType) itemType.clone();
        }
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}
