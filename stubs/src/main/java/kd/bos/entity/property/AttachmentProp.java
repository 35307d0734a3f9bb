// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * An attachment field: a collection of rows whose "fbasedataid" refers to bd_attachment. In the metadata files
 * it is an entry whose refs map "fbasedataid" to "bd_attachment".
 */
public class AttachmentProp extends DynamicProperty {

    private static final long serialVersionUID = 1L;

    private String extendName;

    public AttachmentProp(String name, DynamicObjectType itemType) {
        super(name, null, itemType);
    }

    /** The file extensions accepted, comma separated. */
    public String getExtendName() {
        return extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return getItemType();
    }
}
